package kg.connecteasy.nestandroid.ui.main

/**
 * Log tag taken from the class name, so it follows renames.
 */
private val TAG = MainActivity::class.java.simpleName
