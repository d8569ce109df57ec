/*
 * Supplies AuthActivity's pager with its two pages, sign-in at position 0 and sign-up at 1, and
 * gives each tab a matching title.
 */
package kg.connecteasy.nestandroid.ui.auth

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class AuthPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){

    override fun getItem(position: Int): Fragment? {
        return when(position) {
            0 -> SignInFragment()
            1 -> SignUpFragment()
            else -> null
        }
    }

    override fun getPageTitle(positon: Int): CharSequence? {
        return when (positon) {
            0 -> "Войти"
            1 -> "Регистрация"
            else -> null
        }
    }

    /**
     * Must match the positions that getItem and getPageTitle handle; a larger count would reach
     * their null branches.
     */
    override fun getCount(): Int {
        return 2
    }
}
