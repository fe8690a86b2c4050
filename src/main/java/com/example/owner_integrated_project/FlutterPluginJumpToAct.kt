/*
 * Handles the "open_hikPlayVC" call that Flutter sends on the "FlutterToNative" method channel. It
 * parses the request header and the record data into beans with Gson, then starts
 * TestYunTongActivity with them, the selected index and the domain as extras, using request code
 * 1. The companion keeps both channels as shared static state, so registerWith must run before any
 * call arrives. MainActivity later reads baseChannel to send "reload" back to Flutter.
 */
package com.example.owner_integrated_project

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.example.owner_integrated_project.yuntong.TestYunTongActivity
import com.example.owner_integrated_project.yuntong.bean.IscBean
import com.example.owner_integrated_project.yuntong.bean.RequestHeaderBean
import com.google.gson.Gson

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Bound to one Activity, which launches the player screen and receives its result. The
 * FlutterPlugin callbacks are empty, so this class is wired up only through registerWith.
 */
class FlutterPluginJumpToAct(private val activity: Activity) : MethodChannel.MethodCallHandler,
    FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if ("open_hikPlayVC" == call.method) {
            // requestHeader and dataDic may arrive as a JSON string or as a Map. initData turns
            // either into JSON text so Gson parses both the same way. Gson gives null for the
            // empty text of a missing requestHeader, which then takes the bean's defaults.
            val requestHeaderBean: RequestHeaderBean = gson.fromJson(
                initData(call.argument("requestHeader")),
                RequestHeaderBean::class.java
            ) ?: RequestHeaderBean()
            // Unlike the header, iscBean has no fallback: it stays null when dataDic is missing or
            // is neither a String nor a Map, and the log and the extra then carry null.
            val iscBean: IscBean? = gson.fromJson(
                initData(call.argument("dataDic")),
                IscBean::class.java
            )
            val currentSelectIndex = call.argument<Int>("currentSelectIndex")
            val requestDomain = call.argument<String>("requestDomain")

            Log.d("print", "onMethodCall: ==" + iscBean?.records?.size)
            Log.d("print", "onMethodCall: ==" + currentSelectIndex)
            Log.d("print", "onMethodCall: ==" + requestDomain)
            Log.d("print", "onMethodCall: ==" + requestHeaderBean)
            val intent = Intent(activity, TestYunTongActivity::class.java)
            intent.putExtra("currentSelectIndex", currentSelectIndex)
            intent.putExtra("requestDomain", requestDomain)
            intent.putExtra("requestHeaderBean", requestHeaderBean)
            intent.putExtra("iscBean", iscBean)
            // Request code 1 sends the result to the activity's onActivityResult, and MainActivity
            // does not check that code. success is answered at once, before the player screen
            // returns anything.
            activity.startActivityForResult(intent, 1)
            result.success("open_hikPlayVC_success")
        } else {
            result.notImplemented()
        }
    }

    /**
     * Any value other than a String or a Map, null included, yields empty text. For example, a Map
     * with a "records" list becomes {"records":[...]}.
     */
    private fun initData(o: Any?): String {
        var str = ""
        if (o is String) {
            str = o
            Log.e("print", "Flutter -> Android 回调内容：string===$str")
        } else if (o is Map<*, *>) {
            str = gson.toJson(o)
            Log.e("print", "Flutter -> Android 回调内容：json===" + gson.toJson(o))
        }
        return str
    }

    /**
     * Each registerWith call replaces both static channels, so only the latest activity handles
     * calls and only the latest baseChannel is used for replies.
     */
    companion object {
        var CHANNEL = "FlutterToNative"
        var BASEICCHANNEL = "samples.flutter.io/message2"
        var baseChannel: BasicMessageChannel<Any>? = null
        var channel: MethodChannel? = null
        fun registerWith(registrar: BinaryMessenger?, activity: Activity) {
            // The !! throws NullPointerException on a null messenger. baseChannel gets no handler
            // here and serves only for sending to Flutter.
            baseChannel = BasicMessageChannel(registrar!!, BASEICCHANNEL, StandardMessageCodec.INSTANCE)
            channel = MethodChannel(registrar, CHANNEL)
            val instance = FlutterPluginJumpToAct(activity)
            channel!!.setMethodCallHandler(instance)
        }
    }

    /**
     * One Gson instance does both the parsing and the Map serialization for every call.
     */
    private val gson = Gson()
}
