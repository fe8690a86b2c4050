/*
 * Shows live camera video for one point out of a list passed in through the launching intent, and
 * lets the user switch points, switch between main and sub stream, take snapshots, record and talk
 * back. onCreate reads the extras, marks the starting record as selected, builds the views and
 * list adapter, wires the listeners and then requests a stream for the selected point. Each stream
 * or talk request goes through RxHttp with the same set of headers, and only a response whose
 * result passes getPreviewUri reaches IscPlayVideoView. The record list, currentSelectIndex and
 * mStreamType are shared by the list click handler, the video view callbacks and the check-box
 * handler, and talk and recording each disable the other's button while active. Rotation switches
 * between a portrait layout with the list and a full-screen landscape view.
 */
package com.example.owner_integrated_project.yuntong

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.owner_integrated_project.R
import com.example.owner_integrated_project.yuntong.bean.IscBean
import com.example.owner_integrated_project.yuntong.bean.RecordBean
import com.example.owner_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.owner_integrated_project.yuntong.bean.UriBean
import com.example.owner_integrated_project.yuntong.widget.IscPlayVideoView
import com.google.gson.Gson

import rxhttp.toStr
import rxhttp.wrapper.param.RxHttp

/**
 * 视频监控实时预览界面
 */
class TestYunTongActivity : AppCompatActivity() ,CompoundButton.OnCheckedChangeListener {
    /**
     * Tag for most debug logs here; the two request methods log under "RxHttp" instead.
     */
    private val TAG = "print"


    /**
     * 比如点击哪条数据播放视频 下标 默认0
     */
    private var currentSelectIndex : Int? = null


    /**
     * 域名
     */
    private var requestDomain: String? = null

    /**
     * headerBean
     */
    private lateinit var requestHeaderBean: RequestHeaderBean

    /**
     * iscbean 接口返回实体
     */
    private var iscBean : IscBean? = null


    /**
     * Player that plays the stream, captures, records and talks back; it reports events through
     * the IscPlayVideoListener set in initListener.
     */
    private var mVideoView: IscPlayVideoView? = null




    private var mBottomView: View? = null
    private var mBottomControlLayout: LinearLayout? = null
    private var mIscAdapter: IscPlayAdapter? = null
    private var mListRecyclerView: RecyclerView? = null
    private var mNumberText: TextView? = null
    private var mSnapButton: ImageButton? = null //抓拍
    private var mIntercomButton: CheckBox? = null //对讲
    private var mVideoButton: CheckBox? = null  //录像



    /**
     * 流类型
     * 0代表主码流；1代表子码流
     */
    private var mStreamType = 0 //流类型 0主码流 1子码流



    /**
     * Last talk-URL response; getIntercomUrl sets it to null when each request starts, so a failed
     * request leaves nothing stale to validate.
     */
    private var mIntercomUriBean : UriBean?  = null //对讲Bean
    /**
     * Last stream-URL response; getVideoUrl resets it the same way before each request.
     */
    private var mUriBean : UriBean? = null //视频Bean
    /**
     * Built from iscBean.records and handed to IscPlayAdapter as the same instance, so isCheck
     * flags written here show in the list after notifyDataSetChanged.
     */
    private var recordBeans: ArrayList<RecordBean>? = null
    private var mGson: Gson = Gson()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.isc_preview_layout)

        // 初始化数据
        currentSelectIndex = intent.getIntExtra("currentSelectIndex",0)
        requestDomain = intent.getStringExtra("requestDomain")
        // The cast needs this extra to be present; the bean supplies every header of both
        // requests.
        requestHeaderBean = intent.getSerializableExtra("requestHeaderBean") as RequestHeaderBean
        iscBean = intent.getSerializableExtra("iscBean") as IscBean?


        Log.d(TAG, "onCreate: =="+iscBean?.records?.size)
        Log.d(TAG, "onCreate: =="+currentSelectIndex)
        Log.d(TAG, "onCreate: =="+requestDomain)
        Log.d(TAG, "onCreate: =="+requestHeaderBean)

        // Every later use dereferences recordBeans with !!, so the records list has to be set
        // here.
        recordBeans = iscBean?.records as ArrayList<RecordBean>
        Log.d(TAG, "onCreate: =="+recordBeans)
        //赋值初始按钮选中item是哪条
        setRecordListCheck()
        //==========赋值数据完成


        initView()
        // Needs the views and adapter that initView created, so it has to come after it.
        initListener()

        //每次传递过来的是哪条数据 播放哪条数据
        playVideo()
    }

    //加载item中的单个选择框
    private fun setRecordListCheck() {
        // Example: with four records and currentSelectIndex 2, records 0, 1 and 3 get isCheck
        // false and record 2 gets true; null entries are skipped.
        val size = recordBeans!!.size
        for (i in 0 until size) {
            if (recordBeans?.get(i) != null) {
                //赋值flase true
               recordBeans?.get(i)?.isCheck = currentSelectIndex != null && currentSelectIndex == i
            }
        }
    }



    /**
     * 设置当前item的CheckId
     */
    private fun setRecordListCheckId(id : Int?) {

        // Selects by id, not by position: the index of the matching record becomes
        // currentSelectIndex. If several records share the id, all of them are checked and the
        // last one's index wins; if none matches, all are unchecked and currentSelectIndex keeps
        // its old value.
        val size = recordBeans!!.size
        for (i in 0 until size) {
            if (recordBeans?.get(i)?.id == id) {
                currentSelectIndex = i
                if (recordBeans?.get(i) != null) {
                    recordBeans?.get(i)?.isCheck = true
                }
            } else {
                if (recordBeans?.get(i) != null) {
                    recordBeans?.get(i)?.isCheck = false
                }
            }
        }
    }



    private fun initListener() {
        //列表
        mIscAdapter?.setClickListener { index ->
            //点击后重置选项 SD HD
            mVideoView?.resetClarityText()
            // A newly picked point always starts on the main stream. currentSelectIndex changes
            // only once getVideoUrl gets a valid URI, so a failed request leaves the previous
            // point selected.
            mStreamType = 0
            getVideoUrl(recordBeans!![index].id, mStreamType)
        }

        // This listener only logs the scroll deltas and changes no state.
        mListRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.d(TAG, "onScrollStateChanged: dx==$dx")
                Log.d(TAG, "onScrollStateChanged: dy==$dy")
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })


        //视频回调
        mVideoView?.setIscPlayVideoListener(object : IscPlayVideoView.IscPlayVideoListener{
            override fun onFinish() {
                finish()
            }

            // HD and SD set mStreamType and request the current point's stream again, so the
            // quality change reaches the server through the streamType parameter.
            override fun setVideoHD() {
                //高清视频
                mStreamType = 0 //主码流
                playVideo()
            }

            override fun setVideoSD() {
                //流畅视频
                mStreamType = 1 //子码流
                playVideo()
            }

            // While talk is active, the snapshot and record buttons and the list stop taking
            // clicks; the off branch of onCheckedChanged for the intercom box gives them back.
            override fun succTalk() {
                //开启对讲
                mSnapButton?.isClickable = false
                mVideoButton?.isClickable = false
                mListRecyclerView?.isClickable = false
                mVideoView?.setOtherViewClickable(enclick = false,isIntercom = true)
            }

            // Unchecks both the activity's intercom box and the video view's own talk control, so
            // both show talk as off.
            override fun failTalk() {
                //关闭对讲
                intercomCheckFlase()
            }

            // Mirrors succTalk for recording: snapshot, intercom and the list stay disabled until
            // the record box is unchecked.
            override fun succRecord() {
                //开始录制
                mSnapButton?.isClickable = false
                mIntercomButton?.isClickable = false
                mListRecyclerView?.isClickable = false
                mVideoView?.setOtherViewClickable(enclick = false,isIntercom = false)
            }

            override fun failRecord() {
                //关闭录制
                recordCheckFlase()
            }

            // The boxes' listener is this activity, so setting isChecked here runs
            // onCheckedChanged whenever the state actually changes, which reaches the record or
            // intercom branch there.
            override fun startVideo() {
                //开启视频播放
                mVideoButton?.isChecked = true
            }

            override fun endVideo() {
                //停止视频播放
                mVideoButton?.isChecked = false
            }

            override fun startIntercom() {
                //开启对讲
                mIntercomButton?.isChecked = true
            }

            override fun endIntercom() {
                //停止对讲
                mIntercomButton?.isChecked = false
            }

        })

        //按钮监听事件
        mIntercomButton?.setOnCheckedChangeListener(this)
        mVideoButton?.setOnCheckedChangeListener(this)
    }


    //对讲失败
    private fun intercomCheckFlase() {
        // If the box was checked, unchecking it also runs the off branch of onCheckedChanged,
        // which re-enables the other controls and calls stopVoiceTalk.
        mIntercomButton?.isChecked = false
        mVideoView?.setRightViewIntercomCheck(false)
    }

    //录制失败
    private fun recordCheckFlase() {
        // If the box was checked, unchecking it also runs onCheckedChanged, which calls
        // executeRecordEvent and restores the other controls.
        mVideoButton?.isChecked = false
        mVideoView?.setRightViewVideoCheck(false)
    }



    private fun playVideo() {
        // Plays the selected point again at the current mStreamType; currentSelectIndex must lie
        // inside recordBeans.
        getVideoUrl(recordBeans!![currentSelectIndex!!].id, mStreamType)
    }


    /**
     * 获取视频流链接的方法
     */
    private fun getVideoUrl(pointId: Int?, streamType: Int?) {
        Log.d(TAG, "getVideoUrl: pointId== $pointId---streamType==$streamType")

        // The four lambdas are the request, the error handler, a start hook and a final hook.
        // The final hook runs after success or failure. The start hook clears mUriBean, so on
        // failure the final hook checks an empty URI.
        rxLifeScope.launch({
            Log.d("RxHttp", "getVideoUrl请求链接为===: $requestDomain/cent-security/camera/get-stream")
            // Query parameters are pointId, streamType (0 main, 1 sub) and a fixed protocol
            // "rtsp", which matches the check in getPreviewUri. The eight headers come from
            // requestHeaderBean, with clientType converted to text.
            val await = RxHttp.get("$requestDomain/cent-security/camera/get-stream")
                .addHeader("appId",requestHeaderBean.appId)
                .addHeader("IndustryId",requestHeaderBean.IndustryId)
                .addHeader("accessToken",requestHeaderBean.accessToken)
                .addHeader("appkey",requestHeaderBean.appkey)
                .addHeader("clientType",requestHeaderBean.clientType.toString())
                .addHeader("phoneModel",requestHeaderBean.phoneModel)
                .addHeader("system",requestHeaderBean.system)
                .addHeader("version",requestHeaderBean.version)
                .add("pointId",pointId)
                .add("streamType",streamType)
                .add("protocol","rtsp")
                .toStr().await()
            // Gson parses the body into UriBean; only its result field is read afterwards.
            mUriBean  = mGson.fromJson(await,UriBean::class.java)

        },{
            Log.d("RxHttp", "initData: ==it.localizedMessage==" + it.localizedMessage)
        },{
            mUriBean = null
        },{
            Log.d("RxHttp", "initData: ==结束回调==" + mUriBean?.result)
            // Selection and list refresh happen only after a URI passes, so the highlight follows
            // the stream that actually plays. Example: clicking the record at position 3 with id
            // 17 calls setRecordListCheckId(17), which sets currentSelectIndex to 3, so
            // startRealPlay gets "17" as the id text.
            if (getPreviewUri(mUriBean?.result)) {
                //刷新current ischBean Id
                setRecordListCheckId(pointId)
                mIscAdapter?.notifyDataSetChanged()
                mVideoView?.startRealPlay(mUriBean?.result!!,recordBeans!![currentSelectIndex!!].id.toString())
            }
        })



    }



    /**
     * 获取语音对讲的链接的方法
     */
    private fun getIntercomUrl(pointId: Int?) {

        rxLifeScope.launch({
            Log.d("RxHttp", "getIntercomUrl请求链接===: $requestDomain/cent-security/camera/get-talk")
            // Sends the same headers as getVideoUrl but only pointId, with no stream type or
            // protocol.
            RxHttp.get("$requestDomain/cent-security/camera/get-talk")
                .addHeader("appId",requestHeaderBean.appId)
                .addHeader("IndustryId",requestHeaderBean.IndustryId)
                .addHeader("accessToken",requestHeaderBean.accessToken)
                .addHeader("appkey",requestHeaderBean.appkey)
                .addHeader("clientType",requestHeaderBean.clientType.toString())
                .addHeader("phoneModel",requestHeaderBean.phoneModel)
                .addHeader("system",requestHeaderBean.system)
                .addHeader("version",requestHeaderBean.version)
                .add("pointId",pointId)
                .toStr().await().let {
                    mIntercomUriBean  = mGson.fromJson(it,UriBean::class.java)
                }
        },
            {
                Log.d("RxHttp", "initData: ==it.localizedMessage==" + it.localizedMessage)
            },{
                mIntercomUriBean = null
            },{
                // On an invalid URI, unchecking the box re-enters onCheckedChanged and restores
                // the controls that succTalk would have disabled.
                if (getPreviewUri(mIntercomUriBean?.result)) {
                    mVideoView?.startVoiceTalk(mIntercomUriBean?.result!!)
                }else{
                    mIntercomButton?.isChecked = false
                    mVideoView?.setRightViewIntercomCheck(false)
                }
            })



    }




    /**
     * 初始化视图
     */
    private fun initView() {
        mVideoView = findViewById(R.id.isc_ac_frame_layout)
        mSnapButton = findViewById(R.id.isc_ac_button_snap)
        mIntercomButton = findViewById(R.id.isc_ac_button_intercom)
        mVideoButton = findViewById(R.id.isc_ac_button_get_video)

        mNumberText = findViewById(R.id.isc_control_layout_text)
        mListRecyclerView = findViewById(R.id.isc_ac_recycle)
        mBottomControlLayout = findViewById(R.id.isc_control_layout_bottom)
        mBottomView = findViewById(R.id.isc_control_layout_view)
        
        mListRecyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same list instance that the selection methods modify.
        mIscAdapter = IscPlayAdapter(recordBeans!!)
        mListRecyclerView?.adapter = mIscAdapter

        // Puts the record count into the isc_list_number format string, for example 5 when five
        // records were passed in.
        mNumberText?.text = String.format(getString(R.string.isc_list_number),recordBeans!!.size)
    }




    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The height is written into the view's layout params: 280 dp in portrait and the full
        // screen height in landscape. Portrait brings back the system bars and the list, and
        // landscape hides both.
        val layoutParams: ViewGroup.LayoutParams? = mVideoView?.layoutParams

        if (ScreenUtils.isPortrait()) {
            mVideoView?.viewShowPortrait()
            showSystemUI()
            showOrHideControlArea(true)
            layoutParams!!.height = SizeUtils.dp2px(280f)


        } else if (ScreenUtils.isLandscape()) {
            mVideoView?.viewShowLandscape()
            hideSystemUI()
            showOrHideControlArea(false)
            layoutParams!!.height = ScreenUtils.getScreenHeight()

        }
    }



    override fun onCheckedChanged(cb: CompoundButton?, check: Boolean) {
        Log.d(TAG, "onCheckedChanged: 进入onCheckedChanged方法嘀嘀嘀---$check")

        // Dispatches by view id; only the intercom and record boxes register this listener.
        when(cb?.id) {
            R.id.isc_ac_button_intercom -> {
                //对讲
                if (check) {
                    // Talk needs microphone permission. The talk URL for the current point is
                    // requested once permission is held, either at once or after the request; a
                    // denial only shows a toast.
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        getIntercomUrl(recordBeans?.get(currentSelectIndex!!)?.id)
                    }else{
                        //没有权限;动态请求；
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                            .callback(object : PermissionUtils.SimpleCallback{
                                override fun onGranted() {
                                    getIntercomUrl(recordBeans?.get(currentSelectIndex!!)?.id)
                                }

                                override fun onDenied() {
                                    ToastUtils.showShort("打开权限失败,无法开启对讲")
                                }
                            }).request()
                    }
                } else {
                    mSnapButton?.isClickable = true
                    mVideoButton?.isClickable = true
                    mListRecyclerView?.isClickable = true
                    mVideoView?.setOtherViewClickable(enclick = true,isIntercom = true)
                    mVideoView?.stopVoiceTalk()
                }
            }
            R.id.isc_ac_button_get_video -> {
                //录像
                if (check) {
                    // executeRecordEvent runs on every toggle of the box, and the off branch also
                    // restores the clickability that succRecord removed.
                    mVideoView?.executeRecordEvent()
                } else {
                    mVideoView?.executeRecordEvent()
                    mSnapButton?.isClickable = true
                    mIntercomButton?.isClickable = true
                    mListRecyclerView?.isClickable = true
                    mVideoView?.setOtherViewClickable(enclick = true,isIntercom = false)
                }
            }
        }
    }

    fun onClick(view : View) {
        // 截图
        when(view.id) {
            // Only the snapshot button id is handled; any other id does nothing.
            R.id.isc_ac_button_snap -> {
                mVideoView?.executeCaptureEvent()
            }
        }
    }

    override fun onBackPressed() {
        // In portrait, back ends the activity and returns the video view's mLocalPicPath as "path"
        // with RESULT_OK; in landscape it only calls toPortrait and the activity stays open.
        if (ScreenUtils.isPortrait()) {
            val intent=Intent()
            intent.putExtra("path",mVideoView?.mLocalPicPath)
            setResult(RESULT_OK, intent)
            super.onBackPressed()
        } else if (ScreenUtils.isLandscape()) {
            mVideoView?.toPortrait()
        }
    }

    /**
     * 获取URI
     */
    private fun getPreviewUri(uri: String?): Boolean {
        //检测获取到的URI是否合法
        Log.d(TAG, "getPreviewUri: uri===$uri")
        when {
            TextUtils.isEmpty(uri) -> {
                ToastUtils.showShort("URI不能为空")
                return false
            }
            uri != null && !uri.contains("rtsp") -> {
                ToastUtils.showShort("非法URI")
                return false
            }
        }

        return true
    }



    override fun onPause() {
        super.onPause()
        // Forwards the pause and resume lifecycle to the player.
        mVideoView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView?.onResume()
    }

    override fun onDestroy() {
        Log.d("print", "onDestroy: onDestroy")
        super.onDestroy()
    }



    /**
     * 隐藏状态栏和标题栏
     * 注意以下实现布局铺满全屏的方式:
     * 1、直接使用actionBar.hide / getSupportActionBar().hide()隐藏actionbar
     * 2、使用decorView.setSystemUiVisibility()隐藏SystemUI
     * 3、隐藏状态栏，Window#setFlags
     */
    private fun hideSystemUI() {
        //1、直接使用actionBar.hide / getSupportActionBar().hide()隐藏actionbar
        getSupportActionBar()?.hide()

        // Full screen for landscape: immersive-sticky flags on API 19 and above, and
        // FLAG_FULLSCREEN on every version.
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4以上版本

            /* 2、使用decorView.setSystemUiVisibility()隐藏SystemUI
                注意：View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 需要在>= 19
            */
            val uiOptions = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        }

        //3、隐藏状态栏，Window#setFlags，会影响返回window的size
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 显示状态栏和标题栏
     */
    private fun showSystemUI() {
        //1、直接使用getSupportActionBar().show()显示actionbar
        getSupportActionBar()?.show()

        // 2、使用decorView.setSystemUiVisibility()方式显示SystemUI, 清除所有flag
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Zero clears every flag that hideSystemUI set, not only fullscreen.
            decorView.systemUiVisibility = 0
        }

        //3、Window#clearFlags，将全屏flag清除掉，显示状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun showOrHideControlArea(isShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden controls take no space and the video can fill
        // the screen.
        val visibility = if (isShow) View.VISIBLE else View.GONE
        mBottomControlLayout?.visibility = visibility
        mNumberText?.visibility = visibility
        mBottomView?.visibility = visibility
        mListRecyclerView?.visibility = visibility
    }
}
