/*
 * Robolectric tests of the method channels on MainActivity's Flutter engine. Each test gets a
 * freshly set-up MainActivity, sends calls with call, and reads every answer from replies, where
 * the shared result object records them in order. Activities that MainActivity started are then
 * read from its shadow, and messages it sends back are caught with a listener.
 */
package com.example.owner_integrated_project

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.Utils
import com.example.owner_integrated_project.yuntong.TestYunTongActivity
import com.example.owner_integrated_project.yuntong.bean.IscBean
import com.example.owner_integrated_project.yuntong.bean.RequestHeaderBean
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val replies = mutableListOf<Any?>()
    /**
     * Success records the returned value, an error records "error" with its code, and
     * notImplemented records its own name, so one list comparison checks both the answers and
     * their order.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies.add(result) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode") }
        override fun notImplemented() { replies.add("notImplemented") }
    }

    private fun call(channel: String, method: String, arguments: Any? = null) =
        main.flutterEngine!!.dartExecutor.invokeMethod(channel, method, arguments, result)

    @Test
    fun appStartInitialisesThePlayerLibraryAndUtilcode() {
        assertTrue(RuntimeEnvironment.getApplication() is HikApplication)
        // App start must register the Application with utilcode's Utils, make a player available
        // from the factory and set the plugin's baseChannel.
        assertEquals(RuntimeEnvironment.getApplication(), Utils.getApp())
        assertNotNull(HikVideoPlayerFactory.provideHikVideoPlayer())
        assertNotNull(FlutterPluginJumpToAct.baseChannel)
    }

    @Test
    fun openHikPlayVCTakesJsonStringsOrMapsAndStartsThePreviewForResult() {
        val header = mapOf("IndustryId" to "9", "accessToken" to "tok", "clientType" to 2)
        val data = mapOf("current" to 1, "total" to 1, "records" to listOf(mapOf("id" to 5, "name" to "Gate", "onlineStatus" to 1)))
        val gson = com.google.gson.Gson()
        // The same header and data are sent once as Gson JSON strings and once as plain maps, and
        // both must give the same extras.
        val intents = listOf(gson.toJson(header) to gson.toJson(data), header to data).map { (h, d) ->
            call(FlutterPluginJumpToAct.CHANNEL, "open_hikPlayVC",
                mapOf("requestHeader" to h, "dataDic" to d, "currentSelectIndex" to 0, "requestDomain" to "http://127.0.0.1:1"))
            // The screen must be started for a result, with request code 1.
            shadowOf(main).nextStartedActivityForResult.also { assertEquals(1, it.requestCode) }.intent
        }
        assertEquals(listOf("open_hikPlayVC_success", "open_hikPlayVC_success"), replies)
        for (intent in intents) {
            assertEquals(TestYunTongActivity::class.java.name, intent.component!!.className)
            assertEquals(0, intent.getIntExtra("currentSelectIndex", -1))
            assertEquals("http://127.0.0.1:1", intent.getStringExtra("requestDomain"))
            assertEquals(RequestHeaderBean(IndustryId = "9", accessToken = "tok", clientType = 2), intent.getSerializableExtra("requestHeaderBean"))
            assertEquals("Gate", (intent.getSerializableExtra("iscBean") as IscBean).records[0].name)
        }
        // Both argument forms must parse to equal IscBean objects, not merely to the same first
        // name.
        assertEquals(intents[0].getSerializableExtra("iscBean"), intents[1].getSerializableExtra("iscBean"))

        // Without requestHeader the screen still opens, with the header's defaults.
        call(FlutterPluginJumpToAct.CHANNEL, "open_hikPlayVC", mapOf("dataDic" to data, "currentSelectIndex" to 0))
        // With no requestHeader the extra is a RequestHeaderBean holding all its defaults.
        assertEquals(RequestHeaderBean(), shadowOf(main).nextStartedActivityForResult.intent.getSerializableExtra("requestHeaderBean"))
        assertEquals("open_hikPlayVC_success", replies.last())
    }

    @Test
    fun otherMethodsOnEitherChannelAreNotImplemented() {
        // Each channel answers only its own method: startActivity on the first and open_hikPlayVC
        // on the second come back not implemented.
        call(FlutterPluginJumpToAct.CHANNEL, "startActivity")
        call(FlutterPluginJumpToTalkCloud.CHANNEL, "open_hikPlayVC")
        assertEquals(listOf("notImplemented", "notImplemented"), replies)
        // Calls that are not implemented must start nothing.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun startActivityOpensMainActivityInANewTask() {
        call(FlutterPluginJumpToTalkCloud.CHANNEL, "startActivity")
        assertEquals(listOf("open_MainActivity_success"), replies)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun onlyAnOkResultSendsReload() {
        val sent = mutableListOf<Any?>()
        // Records each message MainActivity sends on BASEICCHANNEL.
        main.flutterEngine!!.dartExecutor.listen(FlutterPluginJumpToAct.BASEICCHANNEL) { sent.add(it) }
        val request = Intent(main, TestYunTongActivity::class.java)
        main.startActivityForResult(request, 1)
        // A cancelled result must send nothing.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<Any>(), sent)
        main.startActivityForResult(request, 1)
        // An OK result carrying a path sends the single message "reload", not the path.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("path", "/p.jpg"))
        assertEquals(listOf("reload"), sent)
    }
}
