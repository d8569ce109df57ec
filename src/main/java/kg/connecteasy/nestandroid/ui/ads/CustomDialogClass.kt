/*
 * Shows a dialog of actions for one of the user's own ads, identified by `id`. The discount and
 * edit buttons each open a screen with that id and close the dialog. The delete button first asks
 * for confirmation and then sends an asynchronous delete request. Only a 204 answer closes both
 * the dialog and the `activity` that opened it.
 */
package kg.connecteasy.nestandroid.ui.ads

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Window

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.add_advert.RedactorAdActivity

import kotlinx.android.synthetic.main.item_dialog_my_ad.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomDialogClass(var activity: Activity, var isDiscount:Boolean, var id: Int) : Dialog(activity) {

    var d: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before `setContentView`, or Android throws, so this
        // call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_dialog_my_ad)

        // The same discount button either edits or adds a discount, depending on `isDiscount`;
        // only its label changes, and the click below is the same in both cases.
        if (isDiscount)
        {
            discount.text= "Изменить акцию"
        }
        else{
            discount.text="Добавить акцию"
        }


        discount.setOnClickListener {
            // The ad id travels as the "id" extra, and the dialog is dismissed so it does not stay
            // over the screen that opens.
            activity.startActivity(Intent(activity,AddDiscountActivity::class.java).putExtra("id",id))
            dismiss()
        }
        redactor.setOnClickListener {
            activity.startActivity(Intent(activity,RedactorAdActivity::class.java).putExtra("id",id))
            dismiss()
        }
        delete.setOnClickListener {
           // Deletion runs only from the positive button; the negative button has no listener, so
           // it just closes the confirmation.
           val builder =  AlertDialog.Builder(context)
            builder.setMessage(R.string.dialog_delete_add)
                .setPositiveButton("Удалить"){d,q->
                  deleteAd(id)
                }
                .setNegativeButton("Отменить",null)
            val alertDialog = builder.create()
            alertDialog.show()
        }
    }
    private fun deleteAd(id:Int){
        // `enqueue` returns at once, so the dialog stays open until one of the callbacks below
        // runs.
        App.getClient(context).deleteAd(id).enqueue(object : Callback<Any>{
            override fun onFailure(call: Call<Any>, t: Throwable) {
                context.toast(R.string.error_message_network)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only a 204 counts as deleted. Any other code leaves the dialog and screen open
                // without a message; a failure shows the network message.
                if (response.code()==204){
                    context.toast("публикация успешно удалена")
                    dismiss()
                    // The host activity is closed as well as the dialog.
                    activity.finish()
                }
            }
        })
    }
}
