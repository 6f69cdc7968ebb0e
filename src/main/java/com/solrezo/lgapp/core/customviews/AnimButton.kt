/*
 * Shows one of two drawables read from layout attributes and cross-animates them when its state
 * switches between normal and pressed. The constructor reads the duration and both drawable
 * resources, and only when both are present does it mark the button loaded and show the normal
 * drawable. Assigning state then runs animateDrawables, which on every animator frame stacks two
 * freshly built ScaleDrawables in a LayerDrawable, with their scale and alpha moving in opposite
 * directions.
 */
package com.solrezo.lgapp.core.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.solrezo.lgapp.ViewIds

/**
 * Custom [ImageView] that switches between two drawables with a scaling and fading animation
 */
class AnimButton(context: Context, attrs: AttributeSet): AppCompatImageView(context, attrs){

    companion object {

        private var STATE_NORMAL = 1
        private var STATE_PRESSED = 2

        fun getStateNormal(): Int {
            return STATE_NORMAL
        }

        fun getStatePressed(): Int {
            return STATE_PRESSED
        }


        private fun getMaxScale(button: AnimButton): Float {
            return button.maxScale
        }

        private fun getMaxAlpha(button: AnimButton): Float {
            return button.maxAlpha
        }

        /**
         * The third argument is applied as the drawable's alpha, from 0 to 255, so callers pass an
         * alpha value there.
         */
        fun createScaledDrawable(d: Drawable?, scale: Float, maxClipLevelForScale: Int): Drawable {
            val scaleDrawable = ScaleDrawable(d, Gravity.NO_GRAVITY, scale, scale)
            // A level of 1 applies nearly the whole scale factor
            scaleDrawable.level = 1
            scaleDrawable.alpha = maxClipLevelForScale
            return scaleDrawable
        }
    }

    /**
     * The new value is ignored and not even stored when the drawables failed to load or the value
     * is unchanged. A value other than the two state codes is stored without any animation.
     */
    var state = STATE_NORMAL
        set(state) {
            if (resourcesLoaded && field != state) {
                if (state == STATE_NORMAL) {
                    // go from pressed to normal
                    animateDrawables(normalDrawable, pressedDrawable)
                } else if (state == STATE_PRESSED) {
                    // go from normal to pressed
                    animateDrawables(pressedDrawable, normalDrawable)
                }

                field = state
            }
        }

    private val maxScale = 1f
    private val maxAlpha = 255f

    private var normalResId = -1
    private var pressedResId = -1

    private var normalDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null


    private var resourcesLoaded = false

    private val interpolator = DecelerateInterpolator()

    private var duration = 300

    init {
        val attrArray = context.obtainStyledAttributes(attrs, ViewIds.Styleable.AnimButton, 0, 0)
        if (attrArray != null) {
            // Attribute indices: 0 duration, 1 normal drawable, 2 pressed drawable
            normalResId = attrArray.getResourceId(1, -1)
            pressedResId = attrArray.getResourceId(2, -1)

            duration = attrArray.getInteger(0, duration)
            attrArray.recycle()
        }

        // Resource ids of 0 and the default -1 both fail this check, which leaves resourcesLoaded
        // false, so later state changes do nothing.
        if (normalResId > 0 && pressedResId > 0) {
            resourcesLoaded = true
            val res = getResources()
            normalDrawable = res.getDrawable(normalResId)
            pressedDrawable = res.getDrawable(pressedResId)
            setImageDrawable(normalDrawable)
        }
    }

    /**
     * Animate drawables to produce a "fade" and "scaling" effect:
     *
     * @param from [Drawable] that shrinks while its alpha rises
     * @param to [Drawable] that grows while its alpha falls
     *
     */
    private fun animateDrawables(from: Drawable?, to: Drawable?) {
        // Worked frame: at an animated value of 0.25 the first argument gets scale 0.75 and alpha
        // 63, and the second gets scale 0.25 and alpha 191. At the end the first argument has
        // scale 0 and alpha 255, which under ScaleDrawable means drawn unshrunk and opaque, so the
        // setter passes the target drawable first.
        val animator = ValueAnimator.ofFloat(0f, maxScale)
        animator.duration = duration.toLong()
        animator.interpolator = interpolator
        animator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            val scaleFrom = AnimButton.getMaxScale(this@AnimButton) - scale
            val scaleTo = scale
            val alphaFrom = (AnimButton.getMaxAlpha(this@AnimButton) * scale).toInt()
            val alphaTo = (scaleFrom * AnimButton.getMaxAlpha(this@AnimButton)).toInt()
            val fromD = AnimButton.createScaledDrawable(from, scaleFrom, alphaFrom)
            val toD = AnimButton.createScaledDrawable(to, scaleTo, alphaTo)
            val transitionDrawable = LayerDrawable(arrayOf(fromD, toD))
            // Each frame replaces the image with a new LayerDrawable, so after the animation the
            // view holds that layered drawable and not the plain normal or pressed one.
            setImageDrawable(transitionDrawable)
        }
        animator.start()
    }
}
