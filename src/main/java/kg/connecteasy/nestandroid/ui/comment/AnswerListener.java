/*
 * Callback that receives a request to reply to a comment.
 */
package kg.connecteasy.nestandroid.ui.comment;

public interface AnswerListener {
    void answer(int id,String name,int position);
}
