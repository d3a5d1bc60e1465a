/*
 * Shows a three-choice overlay for the camera's flash or timer setting, fades it in and out over
 * 300 ms, and passes taps to an OnOptionClick listener. Every constructor reads root, which
 * inflates the layout right away and wires the same touch and click listeners. showOptionView
 * fills in the labels, highlights the selected row and fades in. hideOptionView fades out and then
 * sets the view GONE. Both methods cancel any running animator before they start a new one, and
 * isShow changes at call time rather than when the fade ends.
 */
package com.drarivio.os11style.phone8.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.activity.FLASH_TEXT
import com.drarivio.os11style.phone8.activity.TIMER_LEFT_TEXT

class OptionView : FrameLayout, View.OnClickListener {

    /**
     * Chooses which label set and icon showOptionView loads.
     */
    enum class OPTION_VIEW_TYPE {
        OPTION_VIEW_FLASH, OPTION_VIEW_TIMER
    }

    /**
     * One callback for each option row and one for the close icon; onClick picks the callback by
     * view id.
     */
    interface OnOptionClick {
        fun onCloseClick()

        fun onOption1Click()

        fun onOption2Click()

        fun onOption3Click()
    }

    /**
     * The type passed to the last showOptionView call; it is FLASH until the first call.
     */
    var optionViewType = OPTION_VIEW_TYPE.OPTION_VIEW_FLASH
    /**
     * The fade in progress, or null once its onStop has run; it is kept so that the next show or
     * hide can cancel it.
     */
    var optionViewAnimator: ViewAnimator? = null
    /**
     * While this is null, taps are silently ignored.
     */
    var onOptionClick: OnOptionClick? = null

    /**
     * Kotlin runs property initializers before this body, so the lazy root delegate exists when it
     * is read here.
     */
    constructor(context: Context?) : super(context) {
        // consume all touches so they don't reach views below
        root.setOnTouchListener { view, motionEvent -> true }
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    /**
     * Same wiring as the one-argument constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        root.setOnTouchListener { view, motionEvent -> true }
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        root.setOnTouchListener { view, motionEvent -> true }
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    /**
     * Because attachToRoot is true, inflate returns this FrameLayout itself, so root is this view
     * and its touch listener covers the whole overlay.
     */
    val root: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.option_view_layout, this, true)
    }

    /**
     * True from showOptionView and false from hideOptionView as soon as each is called, even while
     * the fade is still running.
     */
    var isShow = false

    fun updateUI() {

    }

    /**
     * currentSelectedIndex should be 0 to 2; any other value leaves all three rows white.
     */
    fun showOptionView(optionViewType: OPTION_VIEW_TYPE, currentSelectedIndex: Int) {
        this.optionViewType = optionViewType
        // Stops a fade that is still running so that two animations never drive alpha at the same
        // time.
        optionViewAnimator?.cancel()
        when (optionViewType) {
            OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                root.findViewById<TextView>(R.id.tv_option1).text =
                    FLASH_TEXT[0]
                root.findViewById<TextView>(R.id.tv_option2).text =
                    FLASH_TEXT[1]
                root.findViewById<TextView>(R.id.tv_option3).text =
                    FLASH_TEXT[2]
                root.findViewById<ImageView>(R.id.imv_close).setImageResource(R.drawable.ic_flash)
            }
            OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                root.findViewById<TextView>(R.id.tv_option1).text =
                    TIMER_LEFT_TEXT[0]
                root.findViewById<TextView>(R.id.tv_option2).text =
                    TIMER_LEFT_TEXT[1]
                root.findViewById<TextView>(R.id.tv_option3).text =
                    TIMER_LEFT_TEXT[2]
                root.findViewById<ImageView>(R.id.imv_close).setImageResource(R.drawable.ic_timer_selector)
            }
        }
        // All rows are reset to white first so that a highlight from an earlier call does not
        // linger.
        root.findViewById<TextView>(R.id.tv_option1).setTextColor(Color.parseColor("#ffffff"))
        root.findViewById<TextView>(R.id.tv_option2).setTextColor(Color.parseColor("#ffffff"))
        root.findViewById<TextView>(R.id.tv_option3).setTextColor(Color.parseColor("#ffffff"))
        // For example, index 1 colours only tv_option2 #0ae0fc.
        when (currentSelectedIndex) {
            0 -> root.findViewById<TextView>(R.id.tv_option1).setTextColor(Color.parseColor("#0ae0fc"))
            1 -> root.findViewById<TextView>(R.id.tv_option2).setTextColor(Color.parseColor("#0ae0fc"))
            2 -> root.findViewById<TextView>(R.id.tv_option3).setTextColor(Color.parseColor("#0ae0fc"))
        }
        // The view becomes VISIBLE only when the fade starts, which makes a view that an earlier
        // hide left GONE appear again.
        optionViewAnimator = ViewAnimator.animate(this).alpha(0f, 1f).duration(300)
            .onStart(object : AnimationListener.Start {
                override fun onStart() {
                    this@OptionView.visibility = View.VISIBLE
                }
            }).onStop(object : AnimationListener.Stop {
                override fun onStop() {
                    optionViewAnimator = null
                }
            }).start()
        isShow = true
    }

    /**
     * The view stays visible until the fade-out stops, so the root touch listener keeps consuming
     * touches during those 300 ms.
     */
    fun hideOptionView() {
        optionViewAnimator?.cancel()
        isShow = false
        optionViewAnimator = ViewAnimator.animate(this).alpha(1f, 0f).duration(300)
            .onStop(object : AnimationListener.Stop {
                override fun onStop() {
                    optionViewAnimator = null
                    this@OptionView.visibility = View.GONE
                }
            }).start()
    }

    /**
     * The four click targets wired in the constructors are the only views that reach this method.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_option1 -> {
                onOptionClick?.onOption1Click()
            }
            R.id.tv_option2 -> {
                onOptionClick?.onOption2Click()
            }
            R.id.tv_option3 -> {
                onOptionClick?.onOption3Click()
            }
            R.id.imv_close -> {
               onOptionClick?.onCloseClick()
            }

        }
    }
}
