package kg.connecteasy.nestandroid.ui.newnotifications

/**
 * File-private tag holding the simple class name "NotificationAdapter".
 */
private val TAG: String = NotificationAdapter::class.java.simpleName
