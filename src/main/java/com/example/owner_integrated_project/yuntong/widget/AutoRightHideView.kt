/*
 * A right-side control bar for a video view that slides in from and out to the right, and hides
 * itself three seconds after it appears unless the timer is restarted. Clicks and check changes on
 * the inflated children go to one IscRightControlListener supplied through
 * setRightControlListener. With no listener set, those actions only change the bar's own UI. show
 * and hide both check the current visibility first. A single Runnable drives the auto-hide and is
 * canceled on hide, when the clarity popup opens, and on detach. viewShowPortrait and
 * viewShowLandscape swap which group of children is shown.
 */
package com.example.owner_integrated_project.yuntong.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ViewUtils
import com.example.owner_integrated_project.R
import com.example.owner_integrated_project.yuntong.utils.MyUtils

class AutoRightHideView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private var mClarityTextView: TextView? = null
    private var mVolumeButton: ImageButton? = null
    private var mScreenButton: ImageButton? = null
    private var mSnapButton: ImageButton? = null
    private var mVideoButton: CenterCheckBox? = null
    private var mIntercomButton: CenterCheckBox? = null
    private var mPopWindow: PopupWindow? = null
    private var mDefinitionView: View? = null
    /**
     * Kept as one instance because removeCallbacks matches by identity; a new lambda built at each
     * post could not be canceled later.
     */
    private val hideControlViewTask = Runnable { hide() }

    companion object {
        /**
         * Delay used by init, show and resetHideTask alike.
         */
        private const val HIDE_TIMEOUT_IN_MS = 3000
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    /**
     * Every secondary constructor delegates to the primary one, so every way of building the view
     * inflates the layout and starts the timer.
     */
    init {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        inflate(context, R.layout.isc_right_layout, this)
        mClarityTextView = findViewById(R.id.isc_right_control_text_clarity)
        mVolumeButton = findViewById(R.id.isc_right_control_button_volume)
        mScreenButton = findViewById(R.id.isc_right_control_button_screen)
        mSnapButton = findViewById(R.id.isc_right_control_button_snap)
        mVideoButton = findViewById(R.id.isc_right_control_button_get_video)
        mIntercomButton = findViewById(R.id.isc_right_control_button_intercom)
        mClarityTextView?.setOnClickListener(this)
        mVolumeButton?.setOnClickListener(this)
        mScreenButton?.setOnClickListener(this)
        mSnapButton?.setOnClickListener(this)
        mIntercomButton?.setOnClickListener(this)
        mVideoButton?.setOnClickListener(this)
        // Clicks on the intercom and video boxes match no branch in onClick; their toggling
        // reaches the listener through onCheckedChanged instead.
        mIntercomButton?.setOnCheckedChangeListener(this)
        mVideoButton?.setOnCheckedChangeListener(this)
        // The bar starts visible, so it hides itself 3000 ms after construction unless something
        // restarts the timer.
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    /**
     * Only swaps the volume icon, true to isc_volumn_check and false to isc_mute; it does not call
     * the listener.
     */
    fun setViewCheck(check: Boolean) {
        if (check) {
            mVolumeButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))
        } else {
            mVolumeButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_mute))
        }
    }

    /**
     * Sets the same label that picking HD in the popup sets.
     */
    fun resetClarityText() {
        mClarityTextView?.text = "高清"
    }

    fun setClarityText(rightText: String) {
        mClarityTextView?.text = rightText
    }

    /**
     * Only VISIBLE counts, so an INVISIBLE bar is treated as hidden and show() will bring it back.
     */
    fun isVisible(): Boolean {
        return visibility == VISIBLE
    }

    /**
     * Portrait and landscape show disjoint sets: clarity, volume and screen here; snap, video and
     * intercom in landscape.
     */
    fun viewShowPortrait() {
        mClarityTextView?.visibility = VISIBLE
        mVolumeButton?.visibility = VISIBLE
        mScreenButton?.visibility = VISIBLE
        mSnapButton?.visibility = GONE
        mVideoButton?.visibility = GONE
        mIntercomButton?.visibility = GONE
    }

    fun viewShowLandscape() {
        mClarityTextView?.visibility = GONE
        mVolumeButton?.visibility = GONE
        mScreenButton?.visibility = GONE
        mSnapButton?.visibility = VISIBLE
        mVideoButton?.visibility = VISIBLE
        mIntercomButton?.visibility = VISIBLE
    }

    /**
     * Because of the early return, calling show() while already visible does not restart the
     * countdown.
     */
    fun show() {
        if (isVisible()) {
            return
        }
        visibility = VISIBLE
        animation = moveToViewLocation()
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    /**
     * Removing the callback matters when hide is called directly; when the timer itself calls
     * hide, that post has already run.
     */
    fun hide() {
        if (!isVisible()) {
            return
        }
        visibility = GONE
        animation = moveToViewRight()
        removeCallbacks(hideControlViewTask)
    }

    /**
     * Removing first leaves one pending post, so the three seconds count from now and not from an
     * earlier post.
     */
    private fun resetHideTask() {
        removeCallbacks(hideControlViewTask)
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    /**
     * fromXDelta 1.0 relative to self starts the bar one full width to the right, e.g. 120 px for
     * a 120 px wide bar, and eases it to 0 over 400 ms.
     */
    private fun moveToViewLocation(): TranslateAnimation {
        val mHiddenAction = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        mHiddenAction.interpolator = DecelerateInterpolator()
        mHiddenAction.duration = 400
        return mHiddenAction
    }

    /**
     * Mirror of moveToViewLocation: from 0 to one own width to the right.
     */
    private fun moveToViewRight(): TranslateAnimation {
        val mHiddenAction = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        mHiddenAction.interpolator = DecelerateInterpolator()
        mHiddenAction.duration = 400

        return mHiddenAction
    }

    /**
     * Cancels a pending hide so it cannot run after the view has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hideControlViewTask)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.isc_right_control_button_volume -> {
                listener?.cutVolume()
            }
            R.id.isc_right_control_button_screen -> {
                // If ScreenUtils reports neither orientation, nothing switches, but the timer is
                // still restarted.
                if (ScreenUtils.isPortrait()) {
                    toLandscape()
                } else if (ScreenUtils.isLandscape()) {
                    toPortrait()
                }
                resetHideTask()
            }
            R.id.isc_right_control_button_snap -> {
                listener?.snapPic()
            }
            R.id.isc_definition_sd -> {
                // Dismissing fires the dismiss listener, which restarts the hide timer before the
                // label and listener update.
                mPopWindow?.dismiss()
                mClarityTextView?.text = "标清"
                listener?.setVideoSD()
            }
            R.id.isc_right_control_text_clarity -> {
                // Cancels the auto-hide so the bar stays up while the popup is open. Closing the
                // popup (HD, SD or a touch outside) starts it again.
                removeCallbacks(hideControlViewTask)
                initDefinitionPopWindow()
            }
            R.id.isc_definition_hd -> {
                mClarityTextView?.text = "高清"
                mPopWindow?.dismiss()
                listener?.setVideoHD()
            }
        }
    }

    /**
     * A new content view is inflated on every open, and its HD and SD entries are wired to this
     * onClick. The PopupWindow itself is created only on the first call and kept in mPopWindow.
     */
    private fun initDefinitionPopWindow() {
        mDefinitionView = ViewUtils.layoutId2View(R.layout.isc_layout_popwindow)
        val mDefinitionHd = mDefinitionView?.findViewById<TextView>(R.id.isc_definition_hd)
        val mDefinitionSd = mDefinitionView?.findViewById<TextView>(R.id.isc_definition_sd)
        mDefinitionHd?.setOnClickListener(this)
        mDefinitionSd?.setOnClickListener(this)
        if (mPopWindow == null) {
            mPopWindow = PopupWindow(
                mDefinitionView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ConvertUtils.dp2px(70F), true)
            // A background drawable, together with outside-touchable, lets a touch outside the
            // popup dismiss it.
            mPopWindow?.setBackgroundDrawable(BitmapDrawable())
            mPopWindow?.isOutsideTouchable = true
            mPopWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mPopWindow?.height = ConvertUtils.dp2px(70F)
            mPopWindow?.contentView = mDefinitionView
            // Registered once, inside the null check, so later opens do not add more dismiss
            // listeners.
            mPopWindow?.setOnDismissListener { resetHideTask() }
        }
        // measure(0, 0) passes UNSPECIFIED for both sizes, giving the content's natural width
        // before it is shown.
        mDefinitionView?.measure(0, 0)
        val popWidth = mDefinitionView?.measuredWidth
        val location = IntArray(2)
        mClarityTextView?.getLocationOnScreen(location) //获取当前控件在屏幕上的位置
        // The popup's right edge sits 8 dp left of the clarity text, 30 dp below its top. For
        // example, with the text at x=900, a 150 px wide popup and 8 dp = 24 px, the popup is
        // placed at x=726.
        mPopWindow?.showAtLocation(
            mClarityTextView, Gravity.NO_GRAVITY,
            location[0] - popWidth!! - ConvertUtils.dp2px(8F), location[1] + ConvertUtils.dp2px(30F))
    }

    /**
     * Sets the host activity's orientation and swaps the screen icon: maximize in portrait,
     * minimize in landscape.
     */
    fun toPortrait() {
        MyUtils.getActivity(this).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mScreenButton?.setImageResource(R.drawable.ic_maximum_white_nor_24)
    }

    private fun toLandscape() {
        MyUtils.getActivity(this).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mScreenButton?.setImageResource(R.drawable.ic_minimum_white_nor_24)
    }

    /**
     * Leaves only volume and intercom clickable; setVideoViewFalseClickable leaves volume and
     * video.
     */
    fun setIntercomViewFalseClickable() {
        mClarityTextView?.isClickable = false
        mScreenButton?.isClickable = false
        mSnapButton?.isClickable = false
        mVideoButton?.isClickable = false
    }

    fun setVideoViewFalseClickable() {
        mClarityTextView?.isClickable = false
        mScreenButton?.isClickable = false
        mSnapButton?.isClickable = false
        mIntercomButton?.isClickable = false
    }

    /**
     * Volume is left out because neither disabling method changes it.
     */
    fun setViewTrueClickable() {
        mClarityTextView?.isClickable = true
        mScreenButton?.isClickable = true
        mSnapButton?.isClickable = true
        mVideoButton?.isClickable = true
        mIntercomButton?.isClickable = true
    }

    /**
     * Setting isChecked fires onCheckedChanged when the state changes, so this also calls
     * startIntercom or endIntercom; setVideoCheck does the same for video.
     */
    fun setIntercomCheck(isCheck: Boolean) {
        mIntercomButton?.isChecked = isCheck
    }

    fun setVideoCheck(isCheck: Boolean) {
        mVideoButton?.isChecked = isCheck
    }

    interface IscRightControlListener {
        fun cutVolume()
        fun snapPic()
        fun setVideoSD()
        fun setVideoHD()
        fun startIntercom()
        fun startVideo()
        fun endIntercom()
        fun endVideo()
    }

    /**
     * Every call goes through ?., so with no listener the callbacks are skipped.
     */
    private var listener: IscRightControlListener? = null
    fun setRightControlListener(listener: IscRightControlListener?) {
        this.listener = listener
    }

    /**
     * A checked box calls the start method and an unchecked one calls the end method, for both
     * intercom and video.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.isc_right_control_button_intercom -> {
                if (isChecked) {
                    listener?.startIntercom()
                } else {
                    listener?.endIntercom()
                }
            }
            R.id.isc_right_control_button_get_video -> {
                if (isChecked) {
                    listener?.startVideo()
                } else {
                    listener?.endVideo()
                }
            }
        }
    }
}
