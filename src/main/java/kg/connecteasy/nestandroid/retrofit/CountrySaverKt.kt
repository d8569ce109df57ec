@file:JvmName("CountrySaverKt")

package kg.connecteasy.nestandroid.retrofit

/**
 * Top-level so CountrySaver's log calls can use it. Its value is the simple class name
 * "CountrySaver".
 */
val TAG = CountrySaver::class.java.simpleName
