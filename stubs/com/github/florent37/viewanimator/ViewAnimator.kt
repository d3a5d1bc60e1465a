// Replacement for com.github.florent37:viewanimator (not served by any registry), on
// android.animation, with only the members the app calls. A chain of steps: each step animates its
// views together, calls its own onStart/onStop, and the next step starts when it ends. cancel()
// stops the chain wherever it is and calls no listener after it.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Property
import android.view.View

class ViewAnimator private constructor() {

    private val steps = ArrayList<AnimationBuilder>()
    private var running: Animator? = null
    private var cancelled = false

    internal fun addStep(views: Array<out View>): AnimationBuilder =
        AnimationBuilder(this, views).also { steps.add(it) }

    fun start(): ViewAnimator {
        play(0)
        return this
    }

    fun cancel() {
        cancelled = true
        running?.cancel()
    }

    private fun play(index: Int) {
        if (cancelled || index >= steps.size) return
        val step = steps[index]
        val set = AnimatorSet()
        set.playTogether(step.animators)
        set.duration = step.duration
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (!cancelled) step.startListener?.onStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                step.stopListener?.onStop()
                play(index + 1)
            }
        })
        running = set
        set.start()
    }

    class AnimationBuilder internal constructor(private val animator: ViewAnimator, private val views: Array<out View>) {
        internal val animators = ArrayList<Animator>()
        /**
         * Each step lasts 300 ms unless duration() is called, while the library's own default
         * duration is 3000 ms.
         */
        internal var duration = 300L
        internal var startListener: AnimationListener.Start? = null
        internal var stopListener: AnimationListener.Stop? = null

        fun alpha(vararg values: Float) = property(View.ALPHA, values)

        fun translationX(vararg values: Float) = property(View.TRANSLATION_X, values)

        /** Animates the views' layout height; one value animates from the current height. */
        fun height(vararg values: Float): AnimationBuilder {
            views.forEach { view ->
                val from = if (values.size == 1) floatArrayOf(view.height.toFloat(), values[0]) else values
                animators.add(ValueAnimator.ofFloat(*from).apply {
                    addUpdateListener {
                        view.layoutParams.height = (it.animatedValue as Float).toInt()
                        view.requestLayout()
                    }
                })
            }
            return this
        }

        private fun property(property: Property<View, Float>, values: FloatArray): AnimationBuilder {
            views.forEach { animators.add(ObjectAnimator.ofFloat(it, property, *values)) }
            return this
        }

        fun duration(duration: Long): AnimationBuilder {
            this.duration = duration
            return this
        }

        fun onStart(listener: AnimationListener.Start): AnimationBuilder {
            startListener = listener
            return this
        }

        fun onStop(listener: AnimationListener.Stop): AnimationBuilder {
            stopListener = listener
            return this
        }

        fun thenAnimate(vararg views: View): AnimationBuilder = animator.addStep(views)

        fun start(): ViewAnimator = animator.start()
    }

    companion object {
        @JvmStatic
        fun animate(vararg views: View): AnimationBuilder = ViewAnimator().addStep(views)
    }
}
