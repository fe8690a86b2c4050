/*
 * Hosts Flutter and wires the native channel handlers onto the engine's Dart executor. It forwards
 * results from the launched player screen back to Flutter by sending "reload" over
 * FlutterPluginJumpToAct's message channel.
 */
package com.example.owner_integrated_project

import android.content.Intent
import android.os.Bundle
import android.util.Log

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {

    private var mMessageChannel: BasicMessageChannel<Any>? = null

    override fun getFlutterEngine(): FlutterEngine? {
        return super.getFlutterEngine()
    }

    /**
     * Registers the generated plugins first, then the two channel handlers. Each registration
     * replaces the static channels with ones bound to this instance.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        FlutterPluginJumpToAct.registerWith(flutterEngine.dartExecutor,this)
        FlutterPluginJumpToTalkCloud.registerWith(flutterEngine.dartExecutor,this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        System.out.print("onResume");
    }

    override fun onPause() {
        super.onPause()
        System.out.print("onPause");
    }

    override fun onStop() {
        super.onStop()
        System.out.print("onStop");
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("print", "onActivityResult: $requestCode")
        // Any OK result triggers the reload, whatever its request code. If baseChannel was never
        // created, the ?. skips the send.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                data.getStringExtra("path")
            }
            val baseChannel = FlutterPluginJumpToAct.baseChannel
            baseChannel?.send("reload")
        }
    }

}
