/*
 * Main screen that switches bottom-bar tabs as fragments kept in the fragment manager by tag, plus
 * one second-level fragment that pushFragment lays over them and onBackPressed removes. The
 * fragment manager's primary navigation fragment marks the one on screen, and every switch hides
 * it before showing or adding the next. The drawer header and menu are rebuilt from UserToken on
 * each onResume and after sign-out, while getUserInfo refreshes the stored user. The badge count
 * comes from the network on resume and from broadcasts received between onStart and onStop. It is
 * reset when the notifications screen returns RESULT_OK.
 */
package kg.connecteasy.nestandroid.ui.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import com.facebook.FacebookSdk
import com.google.firebase.auth.FirebaseAuth
import com.karumi.dexter.Dexter
import com.squareup.picasso.Picasso

import java.util.Timer

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.model.NotificationCount
import kg.connecteasy.nestandroid.model.User
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.ui.add_advert.AddCategoryActivity
import kg.connecteasy.nestandroid.ui.auth.AuthActivity
import kg.connecteasy.nestandroid.ui.auth.MyProfileActivity
import kg.connecteasy.nestandroid.ui.bookmark.BookmarkActivity
import kg.connecteasy.nestandroid.ui.customView.animatedIcon.drawables.NotificationAlert
import kg.connecteasy.nestandroid.ui.main.maincategory.MainCategoryFragment
import kg.connecteasy.nestandroid.ui.main.maincategory.subcategory.SubCategoryFragment
import kg.connecteasy.nestandroid.ui.main.my_ads.MyAdsFragment
import kg.connecteasy.nestandroid.ui.main.sales.SalesFragment
import kg.connecteasy.nestandroid.ui.main.taxi.TaxiFragment
import kg.connecteasy.nestandroid.ui.newnotifications.NewNotificationsActivity
import kg.connecteasy.nestandroid.ui.search.ResultOfSearchActivity

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val TAG = MainActivity::class.java.simpleName

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var timer: Timer
    private lateinit var toolbarTitle: TextView
    private var user: User? = null
    /**
     * Each tag is a class simple name. loadFragment uses a tag both to find an existing fragment
     * and to choose which class to create, so a new tab needs a tag here and a branch there.
     */
    private val MAIN_CATEGORY_FRAGMENT_TAG = MainCategoryFragment::class.java.simpleName
    private val TAXI_FRAGMENT = TaxiFragment::class.java.simpleName
    private val MY_ADS_FRAGMENT = MyAdsFragment::class.java.simpleName
    private val SALES_FRAGMENT = SalesFragment::class.java.simpleName
    private val SECOND_LVL_FRAGMENT = SubCategoryFragment::class.java.simpleName

    /**
     * Returning true lets the bottom bar mark the tapped item as selected. For add, and for my ads
     * without a stored token, only another activity is started, so the fragment shown before stays
     * under the newly selected item.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                val fragmentTag = MAIN_CATEGORY_FRAGMENT_TAG
                loadFragment(fragmentTag)
                toolbarTitle.text = "CONNECT"
                true
            }
            R.id.navigation_add -> {
                if (!UserToken.hasToken(this@MainActivity)) {
                    startActivity(Intent(this@MainActivity, AuthActivity::class.java))
                    true
                }
                else {
                    startActivity(Intent(this@MainActivity, AddCategoryActivity::class.java))
                    true
                }
            }
            R.id.navigation_my_ads -> {
                if (!UserToken.hasToken(this@MainActivity)) {
                    startActivity(Intent(this@MainActivity, AuthActivity::class.java))
                    return@OnNavigationItemSelectedListener true
                }
                val fragmentTag = MY_ADS_FRAGMENT
                loadFragment(fragmentTag)
                toolbarTitle.text = "Мои объявления"
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_sales -> {
                val fragmentTag = SALES_FRAGMENT
                loadFragment(fragmentTag)
                toolbarTitle.text = "Акции"
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_taxi -> {
                val fragmentTag = TAXI_FRAGMENT
                loadFragment(fragmentTag)
                toolbarTitle.text = "Такси"
                return@OnNavigationItemSelectedListener true
            }
            else -> false
        }
    }
    /**
     * Swapped by menuClick. While mMenuFlag is true, the next menuClick switches to the back icon.
     */
    private lateinit var mMenuDrawable: AnimatedVectorDrawable
    private lateinit var mBackDrawable: AnimatedVectorDrawable
    private var mMenuFlag = true
    /**
     * Drawable behind animatedIcon that holds the badge count; getNotif, the receiver and
     * onActivityResult all write to it.
     */
    private lateinit var notificationDrawer: NotificationAlert

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        FacebookSdk.sdkInitialize(applicationContext)
        setSupportActionBar(toolbar)
        Key.printHashKey(this)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_vector)
        supportActionBar!!.setDisplayOptions(
            ActionBar.DISPLAY_HOME_AS_UP or
                    ActionBar.DISPLAY_SHOW_TITLE
        )
        mMenuDrawable = getDrawable(R.drawable.ic_menu_animatable) as AnimatedVectorDrawable
        mBackDrawable = getDrawable(R.drawable.ic_back_animatable) as AnimatedVectorDrawable

        // Must be assigned before the bottom bar selects home below, because that selection runs
        // the listener, which writes toolbarTitle; reaching this lateinit earlier would throw.
        toolbarTitle = findViewById(R.id.title)

        // asking permissions
        askCameraPermission()

        //btm nav init
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Selecting home runs the listener, which loads MainCategoryFragment. After recreation the
        // fragment manager already holds that fragment under its tag, so it is shown rather than
        // added a second time.
        navigation.setSelectedItemId(R.id.navigation_home)

        // drawer
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close

        )

        drawer_layout.addDrawerListener(toggle)
        // syncState matches the toolbar icon to whether the drawer is open right now; the toggle
        // then opens and closes the drawer from the toolbar.
        toggle.syncState()

        computer.setOnClickListener {
            val uri = Uri.parse("http://shop.example/")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }


        notificationDrawer = NotificationAlert()

        animatedIcon.setAnimatedIcon(notificationDrawer)
        animatedIcon.setOnClickListener {
            // Uses NOTIFICATION_REQUEST_CODE so that onActivityResult can clear the badge when
            // that screen finishes with RESULT_OK.
            startActivityForResult(Intent(this, NewNotificationsActivity::class.java), NOTIFICATION_REQUEST_CODE)
        }

        search_button.setOnClickListener {
            startActivity(Intent(this@MainActivity, ResultOfSearchActivity::class.java))
        }
    }

    /**
     * Refreshes the badge from the server. An unsuccessful response, an empty body or a failure
     * all leave the current count unchanged.
     */
    fun getNotif() {
        App.getClient(this)
            .getNotifCount()
            .enqueue(object : Callback<NotificationCount> {
                override fun onResponse(call: Call<NotificationCount>, response: Response<NotificationCount>) {
                    if (response.isSuccessful) {
                        val c = response.body()
                        if (c != null) {
                            notificationDrawer.notificationCount = c.feedCount
                        }
                    }
                }

                override fun onFailure(call: Call<NotificationCount>, t: Throwable) {

                }
            })
    }
    /**
     * Rebuilding the drawer here picks up sign-in and profile changes made in other activities. It
     * also refetches the count that may have been missed while the receiver was unregistered.
     */
    override fun onResume() {
        super.onResume()
        val navView = findViewById<NavigationView>(R.id.nav_view)
        setupNavView(navView)
        getNotif()
    }

    /**
     * Only getUserInfo's callback passes freshUser. When it is null, this method shows the stored
     * user and starts getUserInfo, whose success calls back here with a non-null user; each call
     * therefore makes at most one request, with no loop.
     */
    private fun setupNavView(navView: NavigationView, freshUser: User? = null) {
        navView.setNavigationItemSelectedListener(this)

        val headerLayout = navView.getHeaderView(0)
        val headerSubTitle = headerLayout
            .findViewById<TextView>(R.id.navHeaderTextView)
        val navHeaderIcon = headerLayout
            .findViewById<ImageView>(R.id.imageView)

        if (UserToken.hasToken(this@MainActivity)) {
            // without a fresh user, show the stored one and request an update
            var u = freshUser
            if (u == null) {
                u = UserToken.getUser(this@MainActivity)
                getUserInfo()
            }

            headerSubTitle.text = u.full_name
            // An IllegalArgumentException from Picasso is swallowed, so the name and click handler
            // are still set while the avatar view keeps what it showed.
            try {
                Picasso.get()
                    .load(u.avatar)
                    .placeholder(R.drawable.ic_avatar)
                    .into(navHeaderIcon)
            }
            catch (e: IllegalArgumentException) {}


            // The click listener is replaced on every call, so after sign-out the same header
            // opens AuthActivity instead of the profile.
            headerSubTitle.setOnClickListener {
                startActivity(
                    Intent(this@MainActivity, MyProfileActivity::class.java)
                )
            }
        }
        else {
            headerSubTitle.text = getString(R.string.nav_header_subtitle)

            headerSubTitle.setOnClickListener {
                val intent = Intent(this@MainActivity, AuthActivity::class.java)
                startActivity(intent)
            }
            Picasso.get()
                .load(R.drawable.ic_avatar)
                .into(navHeaderIcon)
            // Removes every drawer menu item, leaving guests only the header.
            navView.menu.clear()
        }
    }

    /**
     * Shows the back icon when mMenuFlag is true and the menu icon otherwise, starts that icon's
     * animation, then flips the flag so the next call does the opposite.
     */
    private fun menuClick() {
        if (mMenuFlag) {
            supportActionBar!!.setHomeAsUpIndicator(mBackDrawable)
            mBackDrawable.start()
        } else {
            supportActionBar!!.setHomeAsUpIndicator(mMenuDrawable)
            mMenuDrawable.start()
        }
        mMenuFlag = !mMenuFlag
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every item closes the drawer and returns true. Sign-out clears the token, discards the App
     * client and signs out of Firebase, then rebuilds the header; setupNavView picks the guest
     * form because hasToken now fails.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_bookmark -> {
                startActivity(Intent(this, BookmarkActivity::class.java))
            }
            R.id.nav_my_profile -> {
                startActivity(Intent(this, MyProfileActivity::class.java))
            }
            R.id.nav_notification -> {
                startActivityForResult(Intent(this, NewNotificationsActivity::class.java), NOTIFICATION_REQUEST_CODE)
            }
            R.id.nav_shop -> {
                val uri = Uri.parse("http://shop.example/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            R.id.nav_sign_out -> {
                UserToken.clearToken(this@MainActivity)
                App.deleteClient()
                FirebaseAuth.getInstance().signOut()
                val navView = findViewById<NavigationView>(R.id.nav_view)
                setupNavView(navView)
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Hides the current primary fragment, then shows the fragment for fragmentTag, or adds it if
     * missing, and marks it primary. Switching to home does not remove a second-level fragment; if
     * that fragment is primary it is only hidden, like any other current screen.
     */
    private fun loadFragment(fragmentTag: String) {
        // remove the second level fragment unless switching to the main category
        if (fragmentTag != MAIN_CATEGORY_FRAGMENT_TAG) {
            // This removal is committed as its own transaction, before the switch transaction
            // below.
            val transaction = supportFragmentManager.beginTransaction()
            val secondLevelFragment = supportFragmentManager.findFragmentByTag(SECOND_LVL_FRAGMENT)
            if (secondLevelFragment != null && secondLevelFragment.isVisible) {
                transaction.remove(secondLevelFragment).commit()
            }
        }

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // The primary navigation fragment acts as the pointer to the current screen: it is hidden
        // here and replaced by the target at setPrimaryNavigationFragment below.
        val current = fm.primaryNavigationFragment
        if (current != null)
            transaction.hide(current)
        var fragment = fm.findFragmentByTag(fragmentTag)
        // Each tab is added only once and afterwards just hidden and shown, so its views and state
        // survive tab switches.
        if (fragment == null) {
            fragment = if (fragmentTag == MAIN_CATEGORY_FRAGMENT_TAG) {
                MainCategoryFragment()
            }  else if (fragmentTag == TAXI_FRAGMENT) {
                TaxiFragment()
            } else if (fragmentTag == MY_ADS_FRAGMENT) {
                MyAdsFragment()
            } else if (fragmentTag == SALES_FRAGMENT) {
                SalesFragment()
            } else {
                null
            }
            // A tag not in the chain above gives null, and the !! throws NullPointerException;
            // callers must pass one of the four tab tags.
            transaction.add(R.id.fContainer, fragment!!, fragmentTag)
        } else {
            transaction.show(fragment)
        }
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        // Allows the commit even after the activity state has been saved; a change made then is
        // not part of the saved state and can be lost on recreation.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Hides the current screen and adds fragment under the single second-level tag, marking it
     * primary; the hide and the add are two commits run in order. Nothing is put on the back
     * stack, so onBackPressed removes the fragment by tag, and loadFragment drops it when a tab
     * other than home is chosen.
     */
    fun pushFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val current = fm.primaryNavigationFragment
        if (current != null)
            supportFragmentManager.beginTransaction().hide(current).commit()
        supportFragmentManager.beginTransaction()
            .add(R.id.fContainer, fragment, SECOND_LVL_FRAGMENT).setPrimaryNavigationFragment(fragment).commit()
    }

    /**
     * Back first removes a visible second-level fragment and reselects home, then closes an open
     * drawer. Otherwise it moves to the sales tab, and only from sales does the default behaviour
     * run. For example, from taxi, one back goes to sales and a second back reaches super.
     */
    override fun onBackPressed() {
        val secondLevelFragment = supportFragmentManager.findFragmentByTag(SECOND_LVL_FRAGMENT)
        if (secondLevelFragment != null && secondLevelFragment.isVisible) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(secondLevelFragment).commit()
            navigation.setSelectedItemId(R.id.navigation_home)
        } else if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (navigation.selectedItemId != R.id.navigation_sales) {
                navigation.setSelectedItemId(R.id.navigation_sales)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * On success it saves the user and calls setupNavView with that user, which stops a further
     * request. An HTTP error is logged and shown as a toast, the stored user is kept, and a
     * failure is ignored.
     */
    private fun getUserInfo() {
        App.getClient(this@MainActivity).getUserInfo().enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                if (!response.isSuccessful) {
                    val errorMessage = response.errorBody()!!.string()
                    Log.e(TAG, errorMessage)
                    this@MainActivity.toast(errorMessage)
                    return
                }
                val user = response.body()
                if (user != null) {
                    UserToken.saveUser(this@MainActivity, user)
                    val navView = findViewById<NavigationView>(R.id.nav_view)
                    setupNavView(navView, user)
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            Log.e(TAG, "request")
            notificationDrawer.resetCount()
        }
    }

    private fun askCameraPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    companion object {
        val BROADCAST_ACTION = "kg.connecteasy.nestandroid.ui.main.BROADCAST"
        /**
         * Shared by both ways of opening NewNotificationsActivity, so a RESULT_OK return from
         * either clears the badge.
         */
        val NOTIFICATION_REQUEST_CODE = 123
    }

    /**
     * Plays the icon's animation, then stores the new count in the drawable.
     */
    private fun updateNotificationCount(n: Int) {
        animatedIcon.startAnimation()
        notificationDrawer.notificationCount = n
    }

    /**
     * Takes the count from the "feed_count" string extra of BROADCAST_ACTION intents.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(TAG, "receive notif")
            intent?.let {
                val n = it.getStringExtra("feed_count")
                try {
                    // A missing extra or non-numeric text throws here; the catch ignores it, so
                    // the badge keeps its previous count.
                    val notifCount = n.toInt()
                    updateNotificationCount(notifCount)
                } catch (ex: Exception) {

                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Registered only while the activity is started, and paired with the unregister in onStop,
        // so broadcasts sent while stopped are not received.
        registerReceiver(receiver, IntentFilter(BROADCAST_ACTION))
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(receiver)
    }

}
