/*
 * Shows the comments of the item whose id comes in the intent extra "id" and posts either a new
 * comment or a reply to one. The adapter calls back through AnswerListener.answer, which fills the
 * input with a user name and records the reply target id. The send button then checks whether the
 * typed text still starts with that name to choose addResponse or addComment. A new comment is
 * appended to the shared comments list, while a successful reply reloads the whole list from the
 * server.
 */
package kg.connecteasy.nestandroid.ui.comment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.CommentPost
import kg.connecteasy.nestandroid.model.CommentResponsePost
import kg.connecteasy.nestandroid.model.Comments
import kg.connecteasy.nestandroid.noTokenNoView
import kotlinx.android.synthetic.main.activity_comments.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentsActivity : ProgressBarActivity(), AnswerListener {

    /**
     * Called by CommentRVAdapter, which gets this activity as its listener. The cursor is put
     * after the name so the typed text begins with response_name. The name must be non-null, since
     * the !! below throws otherwise.
     */
    override fun answer(id: Int, name: String?, position: Int) {
        edit_comment.setText(name)
        edit_comment.setSelection(name!!.length)
        response_name=name
        positionUpdateResponse=position
        responseId=id
    }


    lateinit var adapter: CommentRVAdapter
    var comments = ArrayList<Comments>()
    var positionUpdateResponse=0
    private var response_name=""
    /**
     * -1 means no reply target, and the send handler requires responseId >= 0 before sending a
     * reply; answer sets it and nothing here resets it.
     */
    var responseId=-1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        home_btn.setOnClickListener { finish() }

        val layout = findViewById<LinearLayout>(R.id.line1)

        noTokenNoView(layout, this)

        setupRv()
        loadComments()

        send_comment_btn.setOnClickListener{
            val mess=edit_comment.text.toString()
            // A reply is sent only when the text still starts with the name of the answered user
            if(mess.length>=response_name.length){
                val prefix=mess.substring(0,response_name.length)
                Log.e("Mess",prefix)
                // Example: with response_name "Aida", the text "Aida thanks" gives prefix "Aida"
                // and is sent as a reply, while an edited "Ada thanks" gives prefix "Ada " and is
                // sent as a plain comment.
                if(responseId>=0&&response_name.isNotEmpty()&&prefix==response_name){
                    addResponse()
                }else{
                    addComment()
                }
            }else{
                addComment()
            }
        }}

    private fun loadComments(){
        App.getClient(this).getComments(intent.getIntExtra("id",1)).enqueue(object:Callback<ArrayList<Comments>>{
            override fun onResponse(call: Call<ArrayList<Comments>>, response: Response<ArrayList<Comments>>) {
                Log.e("KK",response.toString())
                // A null body returns early and leaves the list, the adapter and no_result
                // unchanged.
                comments=response.body() ?: return
                adapter.updateData(comments)
                // The empty-state view is only shown here; addComment hides it again after a
                // successful post.
                if(comments.size==0){
                    no_result.visibility= View.VISIBLE
                }
            }

            override fun onFailure(call: Call<ArrayList<Comments>>, t: Throwable) {
                Log.e("ERROR",t.message)
            }
        })
    }

    private fun setupRv() {
        rv.layoutManager= LinearLayoutManager(this)
        rv.setHasFixedSize(true)
        adapter= CommentRVAdapter(this,this)
        rv.adapter=adapter
    }

    private fun addComment(){
        showProgress()
        val comment=CommentPost(edit_comment.text.toString())
        App.getClient(this).addComment(intent.getIntExtra("id", 0),comment).enqueue(object:Callback<Comments>{
            override fun onResponse(call: Call<Comments>, response: Response<Comments>) {
                if(response.isSuccessful) {
                    Log.e("res",response.toString())
                    // The server's returned comment is appended to the list the adapter was given,
                    // so no reload is needed.
                    comments.add(response.body()!!)
                    adapter.updateData(comments)
                    edit_comment.setText("")
                    no_result.visibility = View.GONE
                }else
                        Log.e("Error",response.errorBody()!!.string())
                hideProgress()

            }

            override fun onFailure(call: Call<Comments>, t: Throwable) {
                hideProgress()

                Log.e("Errordd",t.toString())
            }
        })
    }

    private fun addResponse(){
        val response=CommentResponsePost(edit_comment.text.toString(),responseId)
        showProgress()
        App.getClient(this).addResponse(intent.getIntExtra("id",0),response).enqueue(object :Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.isSuccessful) {
                   edit_comment.setText("")
                    // The reply call returns a raw body rather than a Comments object, so the
                    // whole list is fetched again to show the reply.
                    loadComments()
                }else
                    Log.e("Error",response.errorBody()!!.string())
                hideProgress()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                Log.e("Error",t.toString())
            }
        })
    }


}
