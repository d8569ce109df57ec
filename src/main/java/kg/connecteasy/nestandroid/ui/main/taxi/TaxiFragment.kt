/*
 * Fetches the taxi list from the network and shows it as a vertical list with dividers.
 * onCreateView builds the RecyclerView and then starts getTaxi. The Retrofit callback in getTaxi
 * then does one of three things: it installs a TaxiRVAdapter over the returned list, calls
 * visible() on no_result when the list is empty, or shows a toast on failure. The recyclerView
 * field connects the view setup to that later callback, so it must be assigned before getTaxi
 * runs.
 */
package kg.connecteasy.nestandroid.ui.main.taxi

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import java.io.IOException
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Taxi
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaxiFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_taxi, container, false)

        recyclerView=view.findViewById(R.id.taxi_rv)

        recyclerView.layoutManager=LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // The fetch starts here because the fragment is attached during onCreateView, so context!!
        // in getTaxi holds. The list is fetched again each time the view is recreated.
        getTaxi()

        return view
    }
    private fun getTaxi(){
       App.getClient(context!!).getTaxi().enqueue(object: Callback<ArrayList<Taxi>>{
           override fun onFailure(call: Call<ArrayList<Taxi>>, t: Throwable) {
               // An IOException means a transport problem such as no connection. Any other
               // throwable gets the model conversion message instead.
               if (t is IOException) {
                   // no Internet connection
                   context?.let { it.toast(R.string.error_message_network) }
               } else {
                   context?.let { it.toast(R.string.error_message_model_conversion) }
               }
           }

           override fun onResponse(call: Call<ArrayList<Taxi>>, response: Response<ArrayList<Taxi>>) {
               if(response.isSuccessful){
                  if(!response.body()!!.isEmpty()){
                      // The callback can arrive after the fragment is detached or its view is
                      // destroyed, so context and view are null-checked before use.
                      context?.let { recyclerView.adapter=TaxiRVAdapter(response.body()!!,it) }
                  } else {
                      view?.findViewById<RelativeLayout>(R.id.no_result)?.visible()
                  }
               } else {
                   context?.toast(response.errorBody()!!.string())
               }
           }
       })
    }
}
