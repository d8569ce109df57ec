/*
 * Lets the user send a discount for the advert whose id arrives in the "id" extra. The button
 * first checks that the text field is not empty. add then wraps the text in a DiscountPost, shows
 * the progress bar and posts it. The screen shows a toast and closes only on a successful answer.
 */
package kg.connecteasy.nestandroid.ui.ads

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.DiscountPost
import kg.connecteasy.nestandroid.toast
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddDiscountActivity : ProgressBarActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_add_discount)
		findViewById<Button>(R.id.add_btn).setOnClickListener {
			val text = findViewById<EditText>(R.id.edit_discount)
			if (text.text.toString().isNotEmpty()) add()
			else {
				toast("заполните")
			}
		}
	}

	fun add() {
		Log.e("Maoo", intent.getIntExtra("id", 0).toString())
		val text = findViewById<EditText>(R.id.edit_discount)
		val s = text.text.toString()
		val d = DiscountPost(s)
		showProgress()
		// A missing "id" extra is sent as 0.
		App.getClient(this).addDiscount(intent.getIntExtra("id", 0), d)
			.enqueue(object : Callback<ResponseBody> {
				override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					hideProgress()
					Log.e("ERROR", t.toString())
					Log.e("ERROR", call.toString())
				}

				override fun onResponse(
					call: Call<ResponseBody>,
					response: Response<ResponseBody>
				) {
					if (response.isSuccessful) {
						toast("Заявка принята")
						finish()
					} else {
						Log.e("Err", response.errorBody()!!.string())
					}
					// Hides the progress bar after both success and error answers; onFailure does
					// the same when the request cannot complete.
					hideProgress()
				}
			})
	}
}
