/*
 * Drives one run of the app in the JVM. It reads a JSON input, sends open_hikPlayVC with it from
 * MainActivity's Flutter engine, and builds the activity that call started, from its intent. It
 * steps the main looper until the player leaves IDLE and LOADING or 10 s pass, then prints what
 * the screen shows and saves it as a PNG. Finally it presses back and hands the result to
 * MainActivity; textOf, used by the tests as well, pulls the text out of a toast's view.
 */
package com.example.owner_integrated_project

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cameraplatform.CameraPlatformServer
import com.example.owner_integrated_project.yuntong.TestYunTongActivity
import com.example.owner_integrated_project.yuntong.utils.PlayerStatus
import com.example.owner_integrated_project.yuntong.widget.IscPlayVideoView
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.URI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The app's start command: Robolectric hosts the app as Android would (HikApplication, then
 * MainActivity), this class plays the Dart side from the input file named by -Dinput, and the
 * camera platform stand-in answers on the requestDomain's port.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = [DeviceTextureView::class])
class AppStart {

    @Test
    fun start() {
        // Without -Dinput it reads start/sample-input.json, relative to the working directory.
        val input = File(System.getProperty("input") ?: "start/sample-input.json")
        // Gson reads every JSON number as a Double; whole turns whole ones back into Int, so 1.0
        // becomes 1 while 1.5 stays.
        val arguments = whole(Gson().fromJson(input.readText(), Map::class.java)) as Map<*, *>
        // URI.getPort gives -1 when the URL names no port, and the server's InetSocketAddress
        // rejects -1.
        val server = CameraPlatformServer(URI(arguments["requestDomain"] as String).port)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dart = main.flutterEngine!!.dartExecutor
            // Anything the app sends back on the base channel is printed, so calls from native
            // code to Dart show up in the output.
            dart.listen(FlutterPluginJumpToAct.BASEICCHANNEL) { println("Dart received on ${FlutterPluginJumpToAct.BASEICCHANNEL}: $it") }
            dart.invokeMethod(FlutterPluginJumpToAct.CHANNEL, "open_hikPlayVC", arguments, object : MethodChannel.Result {
                override fun success(result: Any?) = println("reply: $result")
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = println("error: $errorCode $errorMessage")
                override fun notImplemented() = println("reply: notImplemented")
            })
            // Robolectric records started activities instead of launching them, so the intent
            // started for a result is taken from the shadow and built by hand below.
            val started = shadowOf(main).nextStartedActivityForResult
            println("started ${started.intent.component?.shortClassName} for result, request code ${started.requestCode}")
            val screen = Robolectric.buildActivity(TestYunTongActivity::class.java, started.intent).setup().get()
            val video = screen.findViewById<IscPlayVideoView>(R.id.isc_ac_frame_layout)
            // Stepping the main looper lets posted work run. The loop ends once the status is
            // neither IDLE nor LOADING, or after 10 s, so a playback that never starts still
            // reaches the printout.
            val end = System.currentTimeMillis() + 10_000
            while (video.mPlayerStatus in listOf(PlayerStatus.IDLE, PlayerStatus.LOADING) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            printScreen(screen, video)

            screen.onBackPressed()
            println("back pressed: result ${if (shadowOf(screen).resultCode == Activity.RESULT_OK) "RESULT_OK" else shadowOf(screen).resultCode}")
            // Hands the screen's result code and intent to MainActivity's activity-result handling
            // under the original intent, which Robolectric does not do on its own.
            shadowOf(main).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            println("MainActivity received path ${shadowOf(screen).resultIntent?.getStringExtra("path")}")
        } finally {
            server.stop()
        }
    }

    private fun printScreen(screen: Activity, video: IscPlayVideoView) {
        println("header: ${screen.findViewById<TextView>(R.id.isc_control_layout_text).text}")
        val list = screen.findViewById<RecyclerView>(R.id.isc_ac_recycle)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            // Only the exact colour 0xFF1E88E5 counts as online; any other colour, or none, prints
            // grey.
            val dot = (row.findViewById<View>(R.id.isc_list_view_line).background as GradientDrawable).color?.defaultColor
            val playing = row.findViewById<View>(R.id.isc_list_text_play).visibility == View.VISIBLE
            println("row ${i}: ${row.findViewById<TextView>(R.id.isc_list_text_title).text}, dot ${if (dot == 0xFF1E88E5.toInt()) "blue (online)" else "grey (offline)"}${if (playing) ", 播放中" else ""}")
        }
        println("clarity: ${screen.findViewById<TextView>(R.id.isc_right_control_text_clarity).text}")
        val hint = screen.findViewById<TextView>(R.id.result_hint_text)
        println("hint text: ${if (hint.visibility == View.VISIBLE) hint.text else "(hidden)"}")
        println("player: ${video.mPlayer?.playingUri}, status ${video.mPlayerStatus}")
        // The latest toast's text is found with textOf, which searches its view tree.
        println("toasts: ${ShadowToast.shownToastCount()}, latest: ${ShadowToast.getLatestToast()?.view?.let { textOf(it) }}")
        val root = screen.window.decorView
        // Both sizes are at least 1 because createBitmap rejects zero, which a view that was never
        // laid out reports.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file goes under target in the working directory; absoluteFile makes the printed path
        // complete.
        val png = File("target/start-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $png")
    }

    /** Flutter's codec gives whole numbers as Integer, JSON parsing gives Double. */
    private fun whole(value: Any?): Any? = when (value) {
        is Double -> if (value % 1 == 0.0) value.toInt() else value
        is Map<*, *> -> value.mapValues { whole(it.value) }
        is List<*> -> value.map { whole(it) }
        else -> value
    }
}

/** The first text in a view or its children, as a toast shows it; the tests read toasts with it too. */
fun textOf(view: View): CharSequence? = when (view) {
    is TextView -> view.text
    is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textOf(view.getChildAt(it)) }
    else -> null
}
