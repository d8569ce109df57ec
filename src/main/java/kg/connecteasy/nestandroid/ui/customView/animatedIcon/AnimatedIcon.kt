package kg.connecteasy.nestandroid.ui.customView.animatedIcon

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

/**
 * The toolbar's notification icon: shows a drawable and shakes it when news arrives.
 */
class AnimatedIcon(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    fun setAnimatedIcon(drawable: Drawable) {
        setImageDrawable(drawable)
    }

    /**
     * A short shake of the whole view around its centre. This overloads, and does not replace,
     * View.startAnimation(Animation).
     */
    fun startAnimation() {
        ObjectAnimator.ofFloat(this, View.ROTATION, 0f, -20f, 20f, -10f, 10f, 0f)
            .setDuration(500)
            .start()
    }
}
