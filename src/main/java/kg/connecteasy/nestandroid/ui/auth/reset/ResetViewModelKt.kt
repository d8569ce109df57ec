@file:JvmName("ResetViewModelKt")

package kg.connecteasy.nestandroid.ui.auth.reset

internal val TAG = ResetViewModel::class.java.simpleName
