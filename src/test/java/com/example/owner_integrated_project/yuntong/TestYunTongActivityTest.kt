/*
 * Robolectric tests of TestYunTongActivity, the preview screen, opened the way the app opens it.
 * open starts MainActivity, sends open_hikPlayVC with three points (11 and 13 online, 12 offline)
 * and builds the screen from the intent MainActivity started. A CameraPlatformServer answers the
 * screen's requests, and platform builds a bare HTTP server whose answer a test picks by path.
 * Results that arrive later are awaited with waitUntil, while later moves the main looper's clock
 * for timed changes such as bars hiding after three seconds.
 */
package com.example.owner_integrated_project.yuntong

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cameraplatform.CameraPlatformServer
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.owner_integrated_project.DeviceTextureView
import com.example.owner_integrated_project.FlutterPluginJumpToAct
import com.example.owner_integrated_project.MainActivity
import com.example.owner_integrated_project.R
import com.example.owner_integrated_project.textOf
import com.example.owner_integrated_project.yuntong.utils.PlayerStatus
import com.example.owner_integrated_project.yuntong.widget.CenterCheckBox
import com.example.owner_integrated_project.yuntong.widget.IscPlayVideoView
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The qualifiers start each test on a 360 by 640 dp screen; rotate switches it to land or back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [DeviceTextureView::class])
class TestYunTongActivityTest {
    private val server = CameraPlatformServer(0)
    /**
     * domain is built from the port the server reports, so the screen's requests reach this
     * server.
     */
    private val domain = "http://127.0.0.1:${server.port}"
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<TestYunTongActivity>
    /**
     * Getters rather than stored values, so each read follows the controller's current activity,
     * which a configuration change in rotate can replace.
     */
    private val screen get() = controller.get()
    private val video get() = screen.findViewById<IscPlayVideoView>(R.id.isc_ac_frame_layout)
    private val uri get() = video.mPlayer!!.playingUri

    /**
     * JUnit makes a new instance for each test, so each test runs its own server and stops it
     * here.
     */
    @After
    fun stopServer() = server.stop()

    /** Opens the screen as the app does: Flutter calls open_hikPlayVC on MainActivity's channel. */
    private fun open(requestDomain: String = domain) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Points 11 and 13 are online (onlineStatus 1) and 12 is offline; the tests rely on this
        // split.
        val records = listOf(11 to 1, 12 to 0, 13 to 1).map { (id, online) -> mapOf("id" to id, "name" to "Point $id", "onlineStatus" to online) }
        main.flutterEngine!!.dartExecutor.invokeMethod(FlutterPluginJumpToAct.CHANNEL, "open_hikPlayVC", mapOf(
            "requestHeader" to "{\"IndustryId\":\"7\",\"accessToken\":\"tok\",\"appId\":\"app\",\"appkey\":\"key\",\"clientType\":2,\"phoneModel\":\"P\",\"system\":\"S\",\"version\":\"1\"}",
            "dataDic" to mapOf("records" to records), "currentSelectIndex" to 0, "requestDomain" to requestDomain), object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        // The screen is built from the very intent MainActivity started for result, so it gets the
        // same extras as in the app.
        controller = Robolectric.buildActivity(TestYunTongActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup()
        // The device shows the window to the app, which Robolectric leaves hidden (a Chronometer ticks only in a shown window).
        screen.window.decorView.viewRootImpl.dispatchAppVisibility(true)
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Ten seconds at most, after which the assert fails and reports the toasts, player status
        // and hint text.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Idling 1 ms runs main-looper tasks that have come due, and the sleep gives work on
            // other threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            Thread.sleep(10)
        }
        assertTrue("toasts ${toasts()}, player ${video.mPlayerStatus}, hint ${find<TextView>(R.id.result_hint_text).text}", condition())
    }

    private fun stream(id: Int, type: Int) = "rtsp://127.0.0.1:554/$id?streamType=$type"
    private fun <T : View> find(id: Int): T = screen.findViewById(id)
    /** A row of the list, once the list has laid out its latest data (rows are not found before that). */
    private fun row(position: Int): View? {
        val list = find<RecyclerView>(R.id.isc_ac_recycle)
        // A row is null until the list has laid out its pending changes, so those are awaited
        // first.
        waitUntil { !list.hasPendingAdapterUpdates() }
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }
    /** A camera platform that answers each request with the result that [result] gives for its path. */
    private fun platform(result: (String) -> String) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Every path gets a 200 reply with code 200, state true and the chosen string as result,
        // so a test can answer with "" or with a URI the player refuses.
        createContext("/") { exchange ->
            val bytes = "{\"code\":200,\"message\":\"ok\",\"result\":\"${result(exchange.requestURI.path)}\",\"state\":true}".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Moves the main looper's clock ms forward and runs what falls due, with no real waiting.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Texts of all toasts shown so far, oldest first.
     */
    private fun toasts() = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { textOf(it.view) }
    /**
     * The resource the button's drawable was loaded from, so icons compare by resource id.
     */
    private fun icon(id: Int) = shadowOf(find<ImageButton>(id).drawable).createdFromResId
    /**
     * The clarity texts of the right bar and of the bottom bar, which must always agree.
     */
    private fun clarities() = listOf(find<TextView>(R.id.isc_right_control_text_clarity).text, find<TextView>(R.id.isc_bottom_control_text_clarity).text)
    /** Taps a clarity text, then an entry of its pop-up, and waits for the stream that it asks for. */
    private fun choose(clarityText: Int, entry: Int, expected: String) {
        find<View>(clarityText).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
        waitUntil { uri == expected }
    }
    private fun rotate(qualifier: String) {
        // New qualifiers, then configurationChange delivers them to the activity as a device
        // rotation would.
        RuntimeEnvironment.setQualifiers(qualifier)
        controller.configurationChange()
    }

    @Test
    fun opensWithTheListAndPlaysTheSelectedPoint() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        // currentSelectIndex 0 picks point 11, and it opens on type 0.
        assertEquals(stream(11, 0), uri)
        // The title carries the record count, 3 here.
        assertEquals("监控点（3）", find<TextView>(R.id.isc_control_layout_text).text)
        val rows = (0..2).map { row(it)!! }
        assertEquals(listOf("Point 11", "Point 12", "Point 13"), rows.map { it.findViewById<TextView>(R.id.isc_list_text_title).text })
        // Online rows 11 and 13 share one line colour and offline row 12 has the other.
        assertEquals(listOf(0xFF1E88E5, 0xFF9E9E9E, 0xFF1E88E5).map { it.toInt() },
            rows.map { (it.findViewById<View>(R.id.isc_list_view_line).background as GradientDrawable).color!!.defaultColor })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.isc_list_text_play).visibility })
        val headers = server.lastHeaders
        // Each field of the requestHeader JSON reaches the platform as a request header,
        // clientType 2 as the text "2".
        assertEquals(listOf("app", "7", "tok", "key", "2", "P", "S", "1"),
            listOf("appId", "IndustryId", "accessToken", "appkey", "clientType", "phoneModel", "system", "version").map { headers.getFirst(it) })
        // Starting play turns sound on, with exactly one toast and the checked volume icon.
        assertEquals(listOf("开启声音成功"), toasts())
        assertEquals(R.drawable.isc_volumn_check, icon(R.id.isc_right_control_button_volume))
        assertTrue(File(video.mLocalPicPath).length() > 0)
    }

    @Test
    fun theStreamUriIsCheckedBeforeThePlayerGetsIt() {
        var result = ""
        val platform = platform { result }
        try {
            // An empty URI and a URI that fails the screen's check each end in a toast before the
            // player starts, so it stays IDLE.
            for ((uri, toast) in listOf("" to "URI不能为空", "http://127.0.0.1/live" to "非法URI")) {
                result = uri
                // Each case reopens the screen, so each starts with a fresh player.
                open("http://127.0.0.1:${platform.address.port}")
                waitUntil { toasts().contains(toast) }
                assertEquals(PlayerStatus.IDLE, video.mPlayerStatus)
            }
            // This URI passes the screen's check but the player refuses it, giving FAILED and the
            // hint with the player's code.
            result = "http://127.0.0.1/rtsp"
            open("http://127.0.0.1:${platform.address.port}")
            waitUntil { video.mPlayerStatus == PlayerStatus.FAILED }
            assertEquals("预览失败，错误码：17", find<TextView>(R.id.result_hint_text).text)
            assertEquals(View.VISIBLE, find<View>(R.id.result_hint_text).visibility)
            find<ImageButton>(R.id.isc_ac_button_snap).performClick()
            assertEquals("没有视频在播放,抓拍失败", toasts().last())
        } finally {
            platform.stop(0)
        }
    }

    @Test
    fun choosingAPointPlaysItWhenOnlineAndToastsWhenOffline() {
        open()
        waitUntil { uri == stream(11, 0) }
        // Choosing SD on point 11 switches it to type 1, and play restarts with sound on.
        choose(R.id.isc_right_control_text_clarity, R.id.isc_definition_sd, stream(11, 1))
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        assertEquals("开启声音成功", toasts().last())
        assertEquals(R.drawable.isc_volumn_check, icon(R.id.isc_bottom_control_button_volume))

        // Row 2 is point 13: a newly chosen point opens on type 0 and both clarity texts return to
        // HD.
        row(2)!!.performClick()
        waitUntil { uri == stream(13, 0) }
        assertEquals(listOf("高清", "高清"), clarities())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(0, 2).map { row(it)!!.findViewById<View>(R.id.isc_list_text_play).visibility })

        // Row 1 is offline point 12, so only a toast shows and point 13 plays on, its clarity
        // still changeable.
        row(1)!!.performClick()
        assertEquals("设备不在线", toasts().last())
        choose(R.id.isc_right_control_text_clarity, R.id.isc_definition_sd, stream(13, 1))

        // With the platform gone, tapping point 11 only gets the empty-URI toast; point 13's
        // stream and its marker stay.
        server.stop()
        row(0)!!.performClick()
        waitUntil { toasts().last() == "URI不能为空" }
        assertEquals(stream(13, 1), uri)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(0, 2).map { row(it)!!.findViewById<View>(R.id.isc_list_text_play).visibility })
    }

    @Test
    fun clarityPopupsAskForTheSubOrMainStream() {
        open()
        waitUntil { uri == stream(11, 0) }
        choose(R.id.isc_right_control_text_clarity, R.id.isc_definition_sd, stream(11, 1))
        assertEquals(listOf("标清", "标清"), clarities())

        // After rotating, the bottom bar's pop-up sets HD and type 0, and both texts follow each
        // choice.
        rotate("+land")
        choose(R.id.isc_bottom_control_text_clarity, R.id.isc_definition_hd, stream(11, 0))
        assertEquals(listOf("高清", "高清"), clarities())
    }

    @Test
    fun intercomAsksForTheMicrophoneThenTalksUntilUnchecked() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        val intercom = find<CheckBox>(R.id.isc_ac_button_intercom)
        // Without RECORD_AUDIO, checking only starts an activity whose class name contains
        // UtilsTransActivity.
        intercom.isChecked = true
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className.contains("UtilsTransActivity"))
        // Unchecked first, since setting a CheckBox to the state it already has does not notify
        // its listener.
        intercom.isChecked = false

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        intercom.isChecked = true
        // With the permission, the talk layouts show, and snap, record and clarity take no clicks
        // until intercom is unchecked.
        waitUntil { find<View>(R.id.isc_video_voice_layout).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, find<View>(R.id.isc_video_record_layout).visibility)
        assertFalse(find<View>(R.id.isc_ac_button_snap).isClickable)
        assertFalse(find<View>(R.id.isc_ac_button_get_video).isClickable)
        assertFalse(find<View>(R.id.isc_bottom_control_text_clarity).isClickable)

        intercom.isChecked = false
        assertEquals(View.GONE, find<View>(R.id.isc_video_voice_layout).visibility)
        assertTrue(find<View>(R.id.isc_ac_button_snap).isClickable)
        assertTrue(find<View>(R.id.isc_bottom_control_text_clarity).isClickable)

        // With the platform stopped, the check undoes itself and the talk layout stays hidden.
        server.stop()
        intercom.isChecked = true
        waitUntil { !intercom.isChecked }
        assertEquals(View.GONE, find<View>(R.id.isc_video_voice_layout).visibility)

        // The player refuses the talk URI: intercom unchecks and the stream plays on.
        val platform = platform { if (it.endsWith("get-talk")) "http://127.0.0.1/rtsp" else stream(11, 0) }
        try {
            open("http://127.0.0.1:${platform.address.port}")
            waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
            find<CheckBox>(R.id.isc_ac_button_intercom).isChecked = true
            waitUntil { !find<CheckBox>(R.id.isc_ac_button_intercom).isChecked }
            assertEquals("开启对讲失败，错误码：17", find<TextView>(R.id.result_hint_text).text)
            assertEquals(PlayerStatus.SUCCESS, video.mPlayerStatus)
            find<ImageButton>(R.id.isc_ac_button_snap).performClick()
            assertEquals("抓拍图片已保存到「我的相册」", toasts().last())
        } finally {
            platform.stop(0)
        }
    }

    @Test
    fun recordingSavesToTheAlbumAndStopsByItselfAt35Minutes() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        val record = find<CheckBox>(R.id.isc_ac_button_get_video)
        // While recording, snap and intercom take no clicks; unchecking stops it, copies the .mp4
        // into the video collection and toasts.
        record.isChecked = true
        assertEquals(View.VISIBLE, find<View>(R.id.isc_video_record_layout).visibility)
        assertFalse(find<View>(R.id.isc_ac_button_snap).isClickable)
        assertFalse(find<View>(R.id.isc_ac_button_intercom).isClickable)
        record.isChecked = false
        assertEquals(View.GONE, find<View>(R.id.isc_video_record_layout).visibility)
        assertTrue(find<View>(R.id.isc_ac_button_snap).isClickable)
        assertEquals("录像已保存到「我的相册」", toasts().last())
        val saved = shadowOf(screen.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertTrue(saved.contentValues.getAsString(MediaStore.Video.Media.DISPLAY_NAME).endsWith(".mp4"))

        record.isChecked = true
        // Setting miss to 2100, which is 35 × 60, and letting one second pass makes the recording
        // stop, uncheck and save by itself.
        video.miss = 2100
        later(1000)
        assertEquals(View.GONE, find<View>(R.id.isc_video_record_layout).visibility)
        assertEquals("录像已保存到「我的相册」", toasts().last())
        assertFalse(record.isChecked)
        assertTrue(find<View>(R.id.isc_ac_button_snap).isClickable)
    }

    @Test
    fun snapButtonsSaveAPictureToTheAlbum() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        find<ImageButton>(R.id.isc_ac_button_snap).performClick()
        // One snap in portrait with isc_ac_button_snap and one in landscape with the right bar's
        // button; each must toast and insert once into the images collection.
        rotate("+land")
        find<ImageButton>(R.id.isc_right_control_button_snap).performClick()
        assertEquals(2, toasts().count { it == "抓拍图片已保存到「我的相册」" })
        assertEquals(2, shadowOf(screen.contentResolver).insertStatements.count { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
    }

    @Test
    fun volumeButtonsToggleSoundAndTheirIcons() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        // Either bar's volume button toggles sound and both icons follow; the first tap mutes,
        // since play started with sound on.
        find<View>(R.id.isc_right_control_button_volume).performClick()
        assertEquals("关闭声音成功", toasts().last())
        assertEquals(listOf(R.drawable.isc_mute, R.drawable.isc_mute),
            listOf(icon(R.id.isc_right_control_button_volume), icon(R.id.isc_bottom_control_button_volume)))
        find<View>(R.id.isc_bottom_control_button_volume).performClick()
        assertEquals("开启声音成功", toasts().last())
        assertEquals(R.drawable.isc_volumn_check, icon(R.id.isc_right_control_button_volume))
    }

    @Test
    fun screenButtonTurnsToLandscapeAndBackOrReturnClose() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        // The button only requests landscape; the layout changes once rotate delivers the new
        // configuration.
        find<View>(R.id.isc_right_control_button_screen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        rotate("+land")
        // In landscape the video takes the screen height and the list, bottom controls and action
        // bar hide, while the right bar shows a record button in place of its clarity text.
        assertEquals(ScreenUtils.getScreenHeight(), video.layoutParams.height)
        assertEquals(View.GONE, find<View>(R.id.isc_ac_recycle).visibility)
        assertEquals(View.GONE, find<View>(R.id.isc_control_layout_bottom).visibility)
        assertFalse(screen.supportActionBar!!.isShowing)
        assertEquals(View.VISIBLE, find<View>(R.id.isc_right_control_button_get_video).visibility)
        assertEquals(View.GONE, find<View>(R.id.isc_right_control_text_clarity).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.isc_bottom_control_layout).visibility)
        // The bottom bar hides after three seconds; 3100 ms passes that mark.
        later(3100)
        assertEquals(View.GONE, find<View>(R.id.isc_bottom_control_layout).visibility)

        // Back in landscape only requests portrait and does not finish.
        screen.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
        assertFalse(screen.isFinishing)
        rotate("+port")
        // One second of looper time passes before the 280 dp portrait height is checked.
        later(1000)
        assertEquals(SizeUtils.dp2px(280f), video.layoutParams.height)
        assertEquals(View.VISIBLE, find<View>(R.id.isc_ac_recycle).visibility)
        assertTrue(screen.supportActionBar!!.isShowing)

        find<View>(R.id.isc_ac_return).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backInPortraitReturnsThePicturePathAndFlutterIsToldToReload() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        val sent = mutableListOf<Any?>()
        main.flutterEngine!!.dartExecutor.listen(FlutterPluginJumpToAct.BASEICCHANNEL) { sent.add(it) }
        // Back in portrait finishes with RESULT_OK and the preview picture path as extra "path".
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(video.mLocalPicPath, shadowOf(screen).resultIntent.getStringExtra("path"))
        // Feeding that result to MainActivity by hand makes it send "reload".
        shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals(listOf("reload"), sent)
    }

    @Test
    fun tappingTheVideoTogglesTheBarsWhichHideAfterThreeSeconds() {
        open()
        // The right bar shows on open and hides after three seconds; one tap on the video shows it
        // and a second tap hides it.
        val right = find<View>(R.id.isc_ac_right_control_layout)
        assertEquals(View.VISIBLE, right.visibility)
        later(3100)
        assertEquals(View.GONE, right.visibility)
        find<View>(R.id.isc_videoview_framelayout).performClick()
        assertEquals(View.VISIBLE, right.visibility)
        find<View>(R.id.isc_videoview_framelayout).performClick()
        assertEquals(View.GONE, right.visibility)

        // In landscape a tap shows the right and bottom bars together, and both hide after three
        // seconds.
        rotate("+land")
        later(3100)
        find<View>(R.id.isc_videoview_framelayout).performClick()
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.isc_bottom_control_layout).visibility)
        later(3100)
        assertEquals(listOf(View.GONE, View.GONE), listOf(right.visibility, find<View>(R.id.isc_bottom_control_layout).visibility))
    }

    @Test
    fun leavingStopsTheStreamAndComingBackPlaysItAgain() {
        open()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        // Pausing stops the stream, leaving STOPPING and no URI; resuming plays point 11 on type 0
        // again with sound on.
        controller.pause()
        assertEquals(PlayerStatus.STOPPING, video.mPlayerStatus)
        assertEquals(null, uri)
        controller.resume()
        waitUntil { video.mPlayerStatus == PlayerStatus.SUCCESS }
        assertEquals(stream(11, 0), uri)
        assertEquals("开启声音成功", toasts().last())
    }

    @Test
    fun aCenterCheckBoxWithoutALeftDrawableStillDraws() {
        open()
        val box = find<CenterCheckBox>(R.id.isc_right_control_button_get_video)
        // With no drawables set, drawing must complete without throwing; that is the whole check.
        box.setCompoundDrawables(null, null, null, null)
        box.draw(Canvas(Bitmap.createBitmap(200, 48, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun formatMissSplitsSecondsIntoTwoDigitFields() {
        open()
        // Seconds split into hours, minutes and seconds: 3725 is 1 h 2 min 5 s, giving 01:02:05,
        // and 36000 gives 10:00:00.
        assertEquals(listOf("00:00:59", "01:02:05", "10:00:00"), listOf(59, 3725, 36000).map { video.FormatMiss(it) })
    }
}
