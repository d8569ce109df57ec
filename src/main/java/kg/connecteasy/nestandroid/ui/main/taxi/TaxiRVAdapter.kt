/*
 * Binds each Taxi to a row that shows its title and charging text, with two icons that hand off to
 * other apps. The phone icon opens the dialer with phone_number filled in. The WhatsApp icon opens
 * a WhatsApp send link for whatsapp_phone_number. Both icons start activities through the context
 * passed to the constructor, not the parent view's context.
 */
package kg.connecteasy.nestandroid.ui.main.taxi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Taxi

class TaxiRVAdapter(private val values: List<Taxi>, val context: Context)
    :RecyclerView.Adapter<TaxiRVAdapter.ViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.taxi_list_item, parent, false)

        return ViewHolder(view)
    }

    /**
     * Looks up its four views once when it is created, so binding only has to set text and
     * listeners.
     */
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        lateinit var name:TextView
        lateinit var pricing:TextView
        lateinit var phone:ImageView
        lateinit var whatsapp:ImageView

        init {
            name=itemView.findViewById(R.id.name_of_taxi)
            pricing=itemView.findViewById(R.id.pricing)
            phone=itemView.findViewById(R.id.phone)
            whatsapp=itemView.findViewById(R.id.whatsapp)
        }
    }
    @SuppressLint("MissingPermission")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val taxi=values[position]
        holder.name.text=taxi.title
        holder.pricing.text=taxi.charging

        holder.phone.setOnClickListener {
            val callIntent= Intent(Intent.ACTION_DIAL).apply {
                // ACTION_DIAL only fills in the dialer, so no call is placed until the user places
                // it. For example, a phone_number of 555 becomes tel:555.
                data= Uri.parse("tel:"+taxi.phone_number)
            }

            context.startActivity(callIntent)
        }

        holder.whatsapp.setOnClickListener {
            val link="https://api.whatsapp.com/send?phone="+taxi.whatsapp_phone_number
            val intent=Intent(Intent.ACTION_VIEW)
            intent.data= Uri.parse(link)

            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = values.size
}
