/*
 * Holds a reply's id, author and text, with no JSON key renaming.
 */
package kg.connecteasy.nestandroid.model.notifModel

data class CommentResponse(
    val id: Int,
    val owner: UserNotif,
    val message: String
)
