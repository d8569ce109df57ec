package kg.connecteasy.nestandroid

import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A screen with a centred progress indicator. The indicator sits on the window's decor view, not
 * in the content view, so showProgress works before setContentView too.
 */
open class ProgressBarActivity : AppCompatActivity() {

    private var progressBar: ProgressBar? = null

    fun showProgress() {
        val bar = progressBar ?: ProgressBar(this).also {
            (window.decorView as ViewGroup).addView(
                it,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
            progressBar = it
        }
        bar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar?.visibility = View.GONE
    }
}
