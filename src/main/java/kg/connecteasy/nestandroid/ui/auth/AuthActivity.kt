/*
 * Hosts the two-tab sign-in and sign-up screen. The pager gets its pages from AuthPagerAdapter,
 * and the tab strip takes its tabs and titles from that same pager.
 */
package kg.connecteasy.nestandroid.ui.auth

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import kg.connecteasy.nestandroid.R

class AuthActivity : AppCompatActivity() {

    private lateinit var mAuthViewPager: ViewPager
    private lateinit var mAuthPageAdapter: AuthPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        mAuthViewPager = findViewById(R.id.auth_view_pager)
        mAuthPageAdapter = AuthPagerAdapter(supportFragmentManager)
        mAuthViewPager.adapter = mAuthPageAdapter

        val tabLayout: TabLayout = findViewById(R.id.auth_tab_layout)
        // Tabs are built from the adapter's page titles, so the adapter must be set on the pager
        // before this call.
        tabLayout.setupWithViewPager(mAuthViewPager)
    }
}
