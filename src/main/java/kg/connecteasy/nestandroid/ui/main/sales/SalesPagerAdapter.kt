/*
 * Supplies the four sales tab fragments to the pager in a fixed position order, creating a new
 * instance in each getItem call. Page titles are null, so the tabs carry no text and show only the
 * icons that SalesFragment sets.
 */
package kg.connecteasy.nestandroid.ui.main.sales

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import kg.connecteasy.nestandroid.ui.main.sales.tab.BuilderFragment
import kg.connecteasy.nestandroid.ui.main.sales.tab.HouseFragment
import kg.connecteasy.nestandroid.ui.main.sales.tab.MaterialsFragment
import kg.connecteasy.nestandroid.ui.main.sales.tab.TransportFragment

class SalesPagerAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * This position order must match the icon arrays in SalesFragment.kt. Positions outside 0..3
     * return null.
     */
    override fun getItem(i: Int): Fragment? {
        val fragment: Fragment?
        when (i) {
            0 -> fragment = HouseFragment()
            1 -> fragment = MaterialsFragment()
            2 -> fragment = BuilderFragment()
            3 -> fragment = TransportFragment()
            else -> return null
        }
        return fragment
    }

    override fun getCount(): Int {
        // Fixed at four to match the four getItem cases and the four-entry icon arrays.
        return 4
    }

    override fun getPageTitle(positon: Int): CharSequence? {
        return null
    }

}
