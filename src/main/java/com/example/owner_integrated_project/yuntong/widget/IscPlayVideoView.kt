/*
 * A FrameLayout that wraps a HikVideoPlayer to show a live stream on a TextureView, with controls
 * for sound, snapshots, local recording, voice talk, clarity and a landscape bottom bar that hides
 * itself. startRealPlay stores the uri and id, binds the texture's surface and starts the stream
 * on a background thread. The player's status callbacks hop to the UI thread and set
 * mPlayerStatus, and SUCCESS is what sound, capture and snapshot check before they act. When the
 * surface goes away a playing stream is stopped and marked STOPPING, and when the surface returns
 * it is restarted with the stored uri and id. Voice talk keeps its own status, shares the
 * chronometer and the miss counter with recording, and reports to the host through
 * IscPlayVideoListener.
 */
package com.example.owner_integrated_project.yuntong.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.example.owner_integrated_project.R
import com.example.owner_integrated_project.yuntong.utils.MyUtils
import com.example.owner_integrated_project.yuntong.utils.PlayerStatus
import com.hikvision.open.hikvideoplayer.HikVideoPlayer
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory

import java.text.MessageFormat

/**
 * Implements OnClickListener for its own views and the clarity popup's items, and
 * VoiceTalkCallback so that it can pass itself to the player's startVoiceTalk.
 */
class IscPlayVideoView @JvmOverloads constructor(context: Context
                                                 , attrs: AttributeSet? = null
                                                 , defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr)
    , View.OnClickListener, HikVideoPlayerCallback.VoiceTalkCallback {
    private val TAG = "IscPlayVideoView"
    private var mVideoFrameLayout: FrameLayout? = null
    private var mTopReturnImg: ImageView? = null
    /**
     * internal, so these views are reachable from other code in the same module.
     */
    internal var mPlayerTextureView: TextureView? = null
    internal var mProgressBar: ProgressBar? = null
    private var mRightHideView: AutoRightHideView? = null
    private var mBottomLayout: LinearLayout? = null
    private var mBottomClarityText: TextView? = null
    private var mBottomVolume: ImageButton? = null
    private var mTimeControl: Chronometer? = null
    private var mIntercomLayout: ConstraintLayout? = null
    private var mGifImageView: GifImageView? = null
    private var mTimeControlLayout: ConstraintLayout? = null
    private var mDefinitionView:View? =null
    private var mPopWindow: PopupWindow?=null

    /**
     * PlayerStatus.SUCCESS gates executeSoundEvent, executeCaptureEvent and savePic2Local.
     * STOPPING marks a stream stopped because its surface was destroyed, which is the only state
     * onSurfaceTextureAvailable restarts from.
     */
    var mPlayerStatus = PlayerStatus.IDLE
    /**
     * Voice talk's own status, kept apart from mPlayerStatus so that a talk which fails leaves the
     * stream's status as it is.
     */
    private var mTalkStatus = PlayerStatus.IDLE
    internal var mPlayHintText: TextView? = null
    /**
     * Set once in initView and treated as non-null afterwards through !!.
     */
    internal var mPlayer: HikVideoPlayer? = null

    private var listener: IscPlayVideoListener? = null
    private var mSurfaceTextureListener: TextureView.SurfaceTextureListener? = null
    /**
     * Tracks the sound state locally and is reset to false by each startRealPlay.
     */
    private var mSoundOpen: Boolean = false
    /**
     * Decides whether executeRecordEvent starts or stops recording, and whether a chronometer tick
     * checks the recording limit.
     */
    private var mRecording = false
    /**
     * Seconds counter driven by chronometer ticks. It is reset when recording starts and when
     * voice talk starts, and FormatMiss turns it into the displayed time.
     */
    var miss: Int = 0
    /**
     * Together with mId, holds the last arguments of startRealPlay so that the stream can be
     * restarted when the surface becomes available again.
     */
    private var mUri: String = ""
    private var mId: String = ""
    /**
     * Set by viewShowPortrait and viewShowLandscape. Only when it is false do taps on the video
     * frame also toggle the bottom bar.
     */
    private var isPortrait:Boolean = true

    /**
     * Holds the last snapshot path from savePic2Local; the old value stays when no stream is
     * playing.
     */
    var mLocalPicPath = ""

    private var path:String ="" //本地录像路径

    companion object {
        /**
         * The bottom bar hides itself this many milliseconds after it is shown.
         */
        private const val HIDE_TIMEOUT_IN_MS = 3000
    }

    /**
     * initView must run first, because it creates the player, inflates the layout and finds the
     * views that initListener wires up.
     */
    init {
        initView()
        initListener()
    }

    /**
     * 初始化视图
     */

    private fun initView() {
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer()
        initTextureView()


    }

    /**
     * 初始化TextureLayout布局
     */
    private fun initTextureView() {
        // Inflated without a root; addSubView then attaches it to fill this FrameLayout.
        val view: View = inflate(context, R.layout.isc_texture_player_new, null)
        mVideoFrameLayout = view.findViewById(R.id.isc_videoview_framelayout)
        mTopReturnImg = view.findViewById(R.id.isc_ac_return)
        mPlayerTextureView = view.findViewById(R.id.isc_ac_texture_view)
        mProgressBar = view.findViewById(R.id.isc_ac_progress_bar)
        mRightHideView = view.findViewById(R.id.isc_ac_right_control_layout)
        mPlayHintText = view.findViewById(R.id.result_hint_text)
        mBottomLayout = view.findViewById(R.id.isc_bottom_control_layout)
        mBottomClarityText = view.findViewById(R.id.isc_bottom_control_text_clarity)
        mBottomVolume = view.findViewById(R.id.isc_bottom_control_button_volume)
        mTimeControl = view.findViewById(R.id.isc_video_record_layout_chronometer)
        mIntercomLayout = view.findViewById(R.id.isc_video_voice_layout)
        mGifImageView = view.findViewById(R.id.isc_video_voice_layout_gif)
        mTimeControlLayout = view.findViewById(R.id.isc_video_record_layout)
        addSubView(view)
    }


    /**
     * 添加视图
     * @param view
     */
    private fun addSubView(view: View) {
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Runs after the views are found, because setTextureListener dereferences
        // mPlayerTextureView with !!.
        setTextureListener()
    }

    /**
     * 监听点击事件
     */
    private fun initListener() {
        mTopReturnImg?.setOnClickListener(this)
        mVideoFrameLayout?.setOnClickListener(this)
        mBottomClarityText?.setOnClickListener(this)
        mBottomVolume?.setOnClickListener(this)

        // Sound and capture are handled in this view. Clarity changes update the bottom text and
        // then tell the host. Start and end of video and intercom are only forwarded to the host.
        mRightHideView?.setRightControlListener(object : AutoRightHideView.IscRightControlListener {
            override fun cutVolume() {
                executeSoundEvent()
            }

            override fun snapPic() {
                executeCaptureEvent()
            }

            override fun setVideoHD() {
                mBottomClarityText?.setText("高清")
                listener?.setVideoHD()
            }

            override fun setVideoSD() {
                mBottomClarityText?.setText("标清")
                listener?.setVideoSD()
            }

            override fun startVideo() {
                listener?.startVideo()
            }

            override fun endVideo() {
                listener?.endVideo()
            }

            override fun startIntercom() {
                listener?.startIntercom()
            }

            override fun endIntercom() {
                listener?.endIntercom()
            }

        })

        // Ticks about once a second and increments miss every tick, whether or not recording.
        // Recording stops itself when miss reaches 2100, i.e. 35 minutes (00:35:00), through
        // failRecord, which unchecks the record box and restores the other controls.
        mTimeControl?.setOnChronometerTickListener(object :Chronometer.OnChronometerTickListener{
            // Runs on the UI thread for each tick of the chronometer.
            override fun onChronometerTick(chronometer: Chronometer) {
                //是否正在录像
                if(mRecording){
                    //计时达到2100时自动停止录像
                    if(miss == 2100){
                        listener?.failRecord()
                    }
                }

                // Incremented after the limit check, so the check sees the count from before this
                // tick.
                miss++
                if (mTimeControl!==null)
                    mTimeControl?.text = FormatMiss(miss)
            }

        })
    }

    /**
     * 控制移动对讲时间格式
     */
    fun FormatMiss(miss: Int): String {
        // Splits seconds into hours, minutes and seconds, padding each value below 10 with a zero.
        // Example: 3725 gives 1 h, (3725 % 3600) / 60 = 2 min and 5 s, so "01:02:05". Hours above
        // 99 are printed in full.
        val h = miss / 3600
        val hh: Any = if (h > 9) h else "0$h"
        val m = miss % 3600 / 60
        val mm: Any = if (m > 9) m else "0$m"
        val s = miss % 60
        val ss: Any = if (s > 9) s else "0$s"

        val strHour = "$hh:$mm:$ss"
        return strHour
    }
    /**
     * Fires the availability callback by hand for a TextureView that kept its surface. A stream
     * left STOPPING by onPause is restarted here. The width and height are passed on, but the
     * listener does not use them.
     */
    fun onResume(){
        if (mPlayerTextureView != null && mPlayerTextureView!!.isAvailable) {
            Log.e(TAG, "onResume: onSurfaceTextureAvailable")
            mPlayerTextureView?.surfaceTexture?.let {
                mSurfaceTextureListener?.onSurfaceTextureAvailable(it, mPlayerTextureView?.width!!, mPlayerTextureView?.height!!)
            }
        }
    }
    /**
     * Fires the destroy callback by hand, which stops a playing stream and marks it STOPPING for
     * onResume. The Boolean it returns is ignored, and the TextureView keeps its surface.
     */
    fun onPause(){
        if (mPlayerTextureView != null && mPlayerTextureView!!.isAvailable) {
            Log.e(TAG, "onPause: onSurfaceTextureDestroyed")
            mPlayerTextureView?.surfaceTexture?.let {
                mSurfaceTextureListener?.onSurfaceTextureDestroyed(it)
            }
        }
    }

    /**
     * TextureView回调
     */
    private fun setTextureListener() {

        mSurfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // Only a stream stopped by surface loss is restarted here. The first stream must
                // be started by the caller through startRealPlay.
                if (mPlayerStatus == PlayerStatus.STOPPING) {
                    // startRealPlay dereferences surfaceTexture with !!, so it is only called
                    // while a texture exists.
                    if (mPlayerTextureView!=null && mPlayerTextureView?.surfaceTexture !=null){
                        startRealPlay(mUri,mId)
                    }
                    Log.d(TAG, "onSurfaceTextureAvailable: startRealPlay")
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                Log.d(TAG, "onSurfaceTextureSizeChanged: ")
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {

                // Only a playing stream is stopped; a stream that is loading, failed or already
                // stopped is left as it is.
                if (mPlayerStatus == PlayerStatus.SUCCESS) {
                    mPlayerStatus = PlayerStatus.STOPPING
                    mPlayer!!.stopPlay()
                    Log.d(TAG, "onSurfaceTextureDestroyed: stopPlay")
                }
                // Returning false means the TextureView does not release the SurfaceTexture itself
                // when this callback returns.
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
        mPlayerTextureView!!.surfaceTextureListener = mSurfaceTextureListener
    }
    /**
     * 实况播放视图展示竖屏
     */
    fun viewShowPortrait(){
        // Portrait hides the bottom bar and cancels any pending auto-hide.
        isPortrait =true
        mRightHideView?.viewShowPortrait()
        mBottomLayout?.visibility =View.GONE
        removeCallbacks(hideControlViewTask)
    }

    /**
     * 实况播放视图展示宽屏
     */
    fun viewShowLandscape(){
        isPortrait = false
        mRightHideView?.viewShowLandscape()
        mBottomLayout?.visibility =View.VISIBLE
        // Landscape shows the bottom bar and schedules it to hide after HIDE_TIMEOUT_IN_MS.
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }
    fun toPortrait(){
        mRightHideView?.toPortrait()
    }

    /**
     * 点击事件
     */
    override fun onClick(view: View) {
        // Also receives clicks from the popup's HD and SD items, because initDefinitionPopWindow
        // registers this view as their listener.
        when (view.id) {
            R.id.isc_ac_return -> {
                // In portrait the back button asks the host to finish. In landscape it asks the
                // right panel to switch to portrait.
                if (ScreenUtils.isPortrait()) {
                    listener?.onFinish()
                }else if (ScreenUtils.isLandscape()){
                    mRightHideView?.toPortrait()
                }

            }
            R.id.isc_bottom_control_button_volume -> executeSoundEvent()
            R.id.isc_bottom_control_text_clarity -> {
                initDefinitionPopWindow()
            }
            R.id.isc_videoview_framelayout  -> {
               //点击布局切换右侧功能布局的显示
               if (mRightHideView?.isVisible()==true){
                   mRightHideView?.hide()
               }else{
                   mRightHideView?.show()
               }
               //横屏时切换底部功能布局的显示
                if (!isPortrait){
                    // isVisible here is this class's own method, which checks the bottom bar
                    // rather than this view.
                    if (isVisible()){
                        bottomLayoutHide()
                    }else{
                        bottomLayoutShow()
                    }

                }
            }
            // Popup choices update both clarity labels, close the popup and then tell the host.
            R.id.isc_definition_hd -> {
                //设置高清
                mBottomClarityText?.text = "高清"
                mRightHideView?.setClarityText("高清")
                mPopWindow?.dismiss()
                listener?.setVideoHD()
            }
            R.id.isc_definition_sd -> {
                //设置标清
                mPopWindow?.dismiss()
                mBottomClarityText?.text = "标清"
                mRightHideView?.setClarityText("标清")
                listener?.setVideoSD()
            }
            else -> {
            }
        }
    }

    /**
     * 两档调整功能pop按钮
     */
    private fun initDefinitionPopWindow() {
        // Inflates a new popup view on each call and wires its two items. The PopupWindow and its
        // content view are only set on the first call.
        mDefinitionView = ViewUtils.layoutId2View(R.layout.isc_layout_popwindow)
        val tvHD:TextView? = mDefinitionView?.findViewById(R.id.isc_definition_hd)
        val tvSD:TextView? = mDefinitionView?.findViewById(R.id.isc_definition_sd)
        tvHD?.setOnClickListener(this)
        tvSD?.setOnClickListener(this)
        if (mPopWindow ==null){
            mPopWindow = PopupWindow(mDefinitionView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ConvertUtils.dp2px(70f), true)
            mPopWindow?.setBackgroundDrawable(BitmapDrawable())
            mPopWindow?.isOutsideTouchable = true
            mPopWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mPopWindow?.height = ConvertUtils.dp2px(70f)
            mPopWindow?.contentView =mDefinitionView
        }
        // A MeasureSpec of 0 is UNSPECIFIED, so the view measures to its natural height, which is
        // used to place the popup.
        mDefinitionView?.measure(0,0)
        val height = mDefinitionView?.measuredHeight
        val location = IntArray(2)
        mBottomClarityText?.getLocationOnScreen(location)
        val popWindow =mPopWindow
        // The popup's x is half the screen height, and its y is the clarity text's top minus the
        // popup height. Example: text top 900 px and popup height 200 px give y = 700.
        if (popWindow!=null){
            popWindow.setBackgroundDrawable(BitmapDrawable())
            popWindow.softInputMode =WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // 在清晰度文字上方弹出
            popWindow.showAtLocation(mBottomClarityText,Gravity.NO_GRAVITY,ScreenUtils.getScreenHeight()/2,location[1]-height!!)
        }

    }

    /**
     * 截图
     */
    fun savePic2Local(id: String): String {
        // Captures only while playing, and returns the path whatever capturePicture returns. When
        // not playing it returns the previous path, which is "" before the first snapshot.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mLocalPicPath = MyUtils.saveImage2LocalPath(context,id)
            mPlayer!!.capturePicture(mLocalPicPath)
        }
        return mLocalPicPath
    }

    /**
     * 抓拍图片
     */
    fun executeCaptureEvent() {
        // A capture is only tried while a stream is playing.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放,抓拍失败")
            return
        }
        val captureImagePath = MyUtils.getCaptureImagePath(context)
        if (mPlayer!!.capturePicture(captureImagePath)) {
            ToastUtils.showShort("抓拍图片已保存到「我的相册」")
            // Copies the captured JPEG into the album. ImageUtils.save2Album inserts it as "image/*",
            // which the media store of Android 11 and later rejects.
            MyUtils.copyFile(context, captureImagePath)
        } else {
            ToastUtils.showShort("抓拍失败")
        }
    }

    /**
     * 实况录像
     */
    fun executeRecordEvent() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放,录像开启失败")
        }

        // Works as a toggle: the first call starts recording to a new local path, and the next
        // call stops it and copies the file to the album.
        if (!mRecording) {
            path = MyUtils.getLocalRecordPath(context)

            if (mPlayer!!.startRecord(path)) {
                ToastUtils.showShort("开始录像")
                // Resets the counter and the chronometer so that the shown time starts again from
                // 00:00:00.
                miss =0
                mTimeControlLayout?.setVisibility(VISIBLE)
                mTimeControl?.start()
                mTimeControl?.setBase(SystemClock.elapsedRealtime())
                mRecording = true
                listener?.succRecord()
                Log.d(TAG, "executeRecordEvent: 当前本地录像路径===" + MessageFormat.format("当前本地录像路径: {0}", path))
            } else {
                ToastUtils.showShort("录像失败")
                // A failed start tells the host through failRecord, the same call used when the
                // time limit is hit.
                mRecording = false
                listener?.failRecord()
            }
        } else {
            // Stopping hides the timer and stops the chronometer before the player stops
            // recording.
            mTimeControlLayout?.setVisibility(GONE)
            mTimeControl?.stop()
            mPlayer!!.stopRecord()
            ToastUtils.showShort("录像已保存到「我的相册」")
            mRecording = false
            // Copies only when a path was set, then clears it so that another stop does not copy
            // the same file again.
            if (!StringUtils.isEmpty(path)){
                val uri =MyUtils.copyFile(context,path)
                Log.d(TAG, "executeRecordEvent: insertVideo===$uri")
                path = ""

            }

        }
    }


    /**
     * 开关声音
     */
    fun executeSoundEvent() {
        // Toggles sound. The icons and mSoundOpen only change when enableSound returns true, so a
        // failed call leaves the state as it was.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放")
            return
        }
        if (!mSoundOpen) {
            if (mPlayer!!.enableSound(true)) {
                ToastUtils.showShort("开启声音成功")
                mSoundOpen = true
                mRightHideView?.setViewCheck(true)
                mBottomVolume?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))
            }
        } else {
            if (mPlayer!!.enableSound(false)) {
                ToastUtils.showShort("关闭声音成功")
                mSoundOpen = false
                mRightHideView?.setViewCheck(false)
                mBottomVolume?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_mute))
            }
        }
    }
    /**
     * Puts both clarity labels back to HD.
     */
    fun resetClarityText(){
        mBottomClarityText?.text = "高清"
        mRightHideView?.setClarityText("高清")
    }

    /**
     * 实况播放
     * @param mUri 播放链接
     * @param mId  播放ID
     */
    fun startRealPlay(mUri: String, mId: String) {
        // Shows the sound-on icons before the stream starts; the SUCCESS branch then turns sound
        // on through executeSoundEvent.
        Log.d(TAG, "startRealPlay: 播放链接为===$mUri----播放ID为===$mId")
        mRightHideView?.setViewCheck(true)
        mBottomVolume?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))
        this.mUri =mUri
        this.mId =mId
        mSoundOpen = false
        mPlayerStatus = PlayerStatus.LOADING
        mProgressBar?.setVisibility(View.VISIBLE)
        mPlayHintText?.setVisibility(View.GONE)
        // Needs the texture's SurfaceTexture to exist, or the !! throws.
        mPlayer!!.setSurfaceTexture(mPlayerTextureView?.surfaceTexture!!)
        // The anonymous object is both the background task and the player callback, passed to
        // startRealPlay as this. It runs on ThreadUtils' single-thread executor.
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Void>(), HikVideoPlayerCallback {
            override fun doInBackground(): Void? {
                // A start that fails at once goes through the same onPlayerStatus path with the
                // player's lastError, so the UI handles it like an async failure.
                if (!mPlayer!!.startRealPlay(mUri, this)) {
                    onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer!!.lastError)
                }
                return null
            }

            override fun onSuccess(result: Void?) {

            }

            override fun onPlayerStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
                // The callback can arrive off the main thread, so status and views are changed on
                // the UI thread.
                ThreadUtils.runOnUiThread(Runnable {
                    mProgressBar?.setVisibility(View.GONE)
                    when (status) {
                        HikVideoPlayerCallback.Status.SUCCESS -> {
                            mPlayerStatus = PlayerStatus.SUCCESS
                            mPlayHintText?.setVisibility(View.GONE)
                            mPlayerTextureView?.setKeepScreenOn(true)
                            // A new stream starts with sound off (startRealPlay clears mSoundOpen),
                            // so executeSoundEvent turns it on. It runs after the status is SUCCESS
                            // because it checks that status.
                            executeSoundEvent()
                            // Also captures a picture to the path MyUtils.saveImage2LocalPath
                            // gives for mId, kept in mLocalPicPath.
                            savePic2Local(mId)
                        }
                        HikVideoPlayerCallback.Status.FAILED -> {
                            mPlayerStatus = PlayerStatus.FAILED
                            mPlayHintText?.setVisibility(View.VISIBLE)
                            // The error code is shown in hex, for example 17 as "11".
                            mPlayHintText?.setText(
                                MessageFormat.format("预览失败，错误码：{0}", Integer.toHexString(errorCode))
                            )
                        }
                        HikVideoPlayerCallback.Status.EXCEPTION -> {
                            mPlayerStatus = PlayerStatus.EXCEPTION
                            // An exception while the stream runs stops the player but keeps the
                            // last uri and id.
                            mPlayer!!.stopPlay()
                            mPlayHintText?.setVisibility(View.VISIBLE)
                            mPlayHintText?.setText(
                                MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode))
                            )
                        }
                        else -> {
                        }
                    }
                })
            }
        })
    }


    /**
     * 开启移动对讲
     * @param mVoiceUri 对讲链接
     */
    fun startVoiceTalk(mVoiceUri: String) {
        // Resets the counter so that the talk timer starts from zero, and turns the speakerphone
        // on for the talk audio.
        miss = 0
        mTalkStatus = PlayerStatus.LOADING
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager != null && !audioManager.isSpeakerphoneOn) {
            audioManager.isSpeakerphoneOn = true
        }
        mProgressBar?.setVisibility(View.GONE)
        mPlayHintText?.setVisibility(View.GONE)
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Void>() {
            override fun doInBackground(): Void? {
                // Passes this view as the talk callback. The result of the start call is also
                // reported through onTalkStatus; the -1 error code on success is not shown
                // anywhere.
                if (mPlayer!!.startVoiceTalk(mVoiceUri, this@IscPlayVideoView)) {
                    onTalkStatus(HikVideoPlayerCallback.Status.SUCCESS, -1)
                } else {
                    onTalkStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer!!.lastError)
                }
                return null
            }
            override fun onSuccess(result: Void?) {

            }
        })

    }
    /**
     * 移动对讲状态回调
     */
    override fun onTalkStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
        // Runs on the UI thread. Only SUCCESS shows the intercom layout. FAILED and EXCEPTION hide
        // it and report failTalk through stopVoiceTalkLayout, and only EXCEPTION also stops talk
        // in the player.
        ThreadUtils.runOnUiThread(Runnable {
            mProgressBar?.setVisibility(View.GONE)
            when (status) {
                HikVideoPlayerCallback.Status.SUCCESS -> {
                    mTalkStatus = PlayerStatus.SUCCESS
                    startVoiceTalkLayout()
                }
                HikVideoPlayerCallback.Status.FAILED -> {
                    stopVoiceTalkLayout()
                    mTalkStatus = PlayerStatus.FAILED
                    mPlayHintText?.setVisibility(View.VISIBLE)
                    mPlayHintText?.setText(
                        MessageFormat.format("开启对讲失败，错误码：{0}", Integer.toHexString(errorCode))
                    )
                }
                HikVideoPlayerCallback.Status.EXCEPTION -> {
                    stopVoiceTalkLayout()
                    mTalkStatus = PlayerStatus.EXCEPTION
                    mPlayer!!.stopVoiceTalk()
                    mPlayHintText?.setVisibility(View.VISIBLE)
                    mPlayHintText?.setText(
                        MessageFormat.format("对讲发生异常，错误码：{0}", Integer.toHexString(errorCode))
                    )
                }
                else -> {
                }
            }
        })
    }

    /***
     * MPlayer停止对讲
     */
    fun stopVoiceTalk() {
        // Hides the layout first, which also tells the host failTalk, and then stops talk in the
        // player.
        stopVoiceTalkLayout()
        mPlayer!!.stopVoiceTalk()
    }

    /**
     * 停止移动对讲Layout
     */
    fun stopVoiceTalkLayout() {
        // Also hides the record timer layout, since the chronometer is shared. failTalk is sent
        // each time, including when the user stops talk.
        mGifImageView?.pause()
        mTimeControl?.stop()
        mIntercomLayout?.setVisibility(GONE)
        mTimeControlLayout?.setVisibility(GONE)
        listener?.failTalk()
    }
    fun startVoiceTalkLayout(){
        // Both layouts take this view's own visibility, so they stay hidden while the whole view
        // is hidden.
        mIntercomLayout?.setVisibility(getVisibility())
        mTimeControlLayout?.setVisibility(getVisibility())
        mGifImageView?.play()
        // The shown text comes from the tick listener's FormatMiss(miss), and miss was reset in
        // startVoiceTalk.
        mTimeControl?.base =SystemClock.elapsedRealtime()
        mTimeControl?.start()
        listener?.succTalk()
    }

    /***
     * 对讲时调用否则其它控件不可点击
     */
    fun setOtherViewClickable(enclick: Boolean, isIntercom: Boolean) {
        // Clarity is toggled as a whole. The right panel disables either the intercom or the
        // record set, chosen by isIntercom.
        if (enclick) {
            mBottomClarityText?.setClickable(true)
            // Enabling restores every right-panel control at once.
            mRightHideView?.setViewTrueClickable()
        } else {
            mBottomClarityText?.setClickable(false)
            //根据对讲或录像设置右侧按钮不可点击
            if (isIntercom) {
                mRightHideView?.setIntercomViewFalseClickable()
            } else {
                mRightHideView?.setVideoViewFalseClickable()
            }
        }
    }
    fun setRightViewIntercomCheck(isCheck:Boolean){
        mRightHideView?.setIntercomCheck(isCheck)
    }
    fun setRightViewVideoCheck(isCheck:Boolean){
        mRightHideView?.setVideoCheck(isCheck)
    }

    /**
     * May be null; each listener call uses ?., so events are dropped while no listener is set.
     */
    fun setIscPlayVideoListener(listener: IscPlayVideoListener?) {
        this.listener = listener
    }

    /**
     * Callbacks to the hosting screen. The set and start/end calls forward user choices, and the
     * succ and fail calls report how recording or talk turned out.
     */
    interface IscPlayVideoListener {
        fun setVideoSD()
        fun setVideoHD()

        fun startIntercom()

        fun startVideo()

        fun succRecord()

        fun failRecord()

        fun succTalk()

        fun failTalk()

        fun onFinish()

        fun endIntercom()

        fun endVideo()
    }
    /***
     * 显示底部功能布局
     */
    private fun bottomLayoutShow(){
        // Does nothing when the bar is already shown. Otherwise it slides the bar up and schedules
        // the auto-hide.
        if (isVisible())return
        mBottomLayout?.visibility = VISIBLE
        mBottomLayout?.setAnimation(moveToViewLocation())
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }
    /**
     * Reports the bottom bar's visibility; it is false when the bar was never found.
     */
    fun isVisible(): Boolean {
        return mBottomLayout != null && mBottomLayout?.getVisibility() == VISIBLE
    }
    /**
     * Also closes the clarity popup so that it is not left open above a hidden bar, and cancels
     * any pending hide.
     */
    private fun bottomLayoutHide() {
        if (!isVisible()) return
        if (mPopWindow?.isShowing==true){
            mPopWindow?.dismiss()
        }
        mBottomLayout?.visibility = GONE
        mBottomLayout?.setAnimation(moveToViewBottom())
        removeCallbacks(hideControlViewTask)
    }

    /***
     * 重置底部栏隐藏的延时
     */
    private fun resetHideTask() {
        // Cancels and reposts the hide, so the 3000 ms countdown starts again.
        removeCallbacks(hideControlViewTask)
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    /***
     *hideControlViewTask隐藏底部引用
     */
    private val hideControlViewTask = Runnable { bottomLayoutHide() }

    private fun moveToViewLocation(): TranslateAnimation {
        // Moves the bar from one parent height below its place (Y 1.0) to its place (Y 0.0) over
        // 400 ms, slowing down as it goes.
        val mHiddenAction = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f)
        mHiddenAction.interpolator = DecelerateInterpolator()
        mHiddenAction.duration = 400
        return mHiddenAction
    }

    private fun moveToViewBottom(): TranslateAnimation {
        // The reverse move: from its place down by one parent height over 400 ms.
        val mHiddenAction = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f)
        mHiddenAction.interpolator = DecelerateInterpolator()
        mHiddenAction.duration = 400
        return mHiddenAction
    }
}
