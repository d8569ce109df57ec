/*
 * Holds a notification list whose next, previous and results fields may be null.
 */
package kg.connecteasy.nestandroid.model.notifModel

import java.util.ArrayList

data class Notification(
    val count: Int,
    val next: String?,
    val previous: String?,
    val results: ArrayList<ResultNotif>?
)
