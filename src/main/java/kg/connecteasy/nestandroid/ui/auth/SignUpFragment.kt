package kg.connecteasy.nestandroid.ui.auth

/**
 * Log tag; top-level private is file-scoped, so names don't clash.
 */
private val TAG = SignUpFragment::class.java.simpleName
