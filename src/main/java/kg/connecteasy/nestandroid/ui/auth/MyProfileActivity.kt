package kg.connecteasy.nestandroid.ui.auth

/**
 * Log tag; top-level private is file-scoped, so names don't clash.
 */
private val TAG = MyProfileActivity::class.java.simpleName

private var MULTIPLE_PERMISSION_REQUEST_CODE = 12345
