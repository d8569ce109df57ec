package kg.connecteasy.nestandroid

import android.app.Application
import android.arch.persistence.room.Room
import android.content.Context
import kg.connecteasy.nestandroid.db.AppDatabase
import kg.connecteasy.nestandroid.retrofit.NestAPI
import kg.connecteasy.nestandroid.retrofit.UserToken
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        database = Room.databaseBuilder(this, AppDatabase::class.java, "nest.db")
            .allowMainThreadQueries()
            .build()
    }

    companion object {

        lateinit var database: AppDatabase

        /**
         * Built on first use and kept until deleteClient().
         */
        private var client: NestAPI? = null

        /**
         * The token is read on every request, so a call sent after sign-in or sign-out carries
         * the token saved at that moment.
         */
        @JvmStatic
        fun getClient(context: Context): NestAPI {
            client?.let { return it }
            val appContext = context.applicationContext
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = UserToken.getToken(appContext)
                    val request = if (token.isNullOrEmpty()) chain.request()
                    else chain.request().newBuilder().header("Authorization", "Token $token").build()
                    chain.proceed(request)
                }
                .build()
            val api = Retrofit.Builder()
                .baseUrl(appContext.getString(R.string.base_url))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NestAPI::class.java)
            client = api
            return api
        }

        @JvmStatic
        fun deleteClient() {
            client = null
        }
    }
}
