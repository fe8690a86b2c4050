/*
 * Answers the "startActivity" method on its channel by opening MainActivity and replying with a
 * success string, and returns notImplemented for any other method. registerWith must have run with
 * a live messenger before Flutter calls arrive.
 */
package com.example.owner_integrated_project

import android.app.Activity
import android.content.Intent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterPluginJumpToTalkCloud(private val activity: Activity) :
    MethodChannel.MethodCallHandler, FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if ("startActivity" == call.method) {
            val cloudIntent = Intent(activity, MainActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK starts the activity as the root of a task, or brings forward
            // an existing task with its affinity. The reply is sent right after startActivity,
            // without waiting for the screen.
            cloudIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(cloudIntent)
            result.success("open_MainActivity_success")
        } else {
            result.notImplemented()
        }
    }

    companion object {
        var CHANNEL = "com.xhwl.yzapp/qclud"
        var channel: MethodChannel? = null
        fun registerWith(registrar: BinaryMessenger?, activity: Activity) {
            // Each call replaces the stored channel and handler, so only the latest activity
            // receives calls. Throws NullPointerException when the messenger is null.
            channel = MethodChannel(registrar!!, CHANNEL)
            val instance = FlutterPluginJumpToTalkCloud(activity)
            channel!!.setMethodCallHandler(instance)
        }
    }
}
