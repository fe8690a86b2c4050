package com.example.owner_integrated_project.yuntong.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View

import java.io.File

/**
 * 预览截图、抓拍、录像的本地路径，以及录像存入相册
 */
object MyUtils {

    /**
     * The Activity behind a view's context, unwrapping ContextWrappers such as themes.
     */
    fun getActivity(view: View): Activity {
        var context: Context = view.context
        while (context !is Activity) {
            context = (context as ContextWrapper).baseContext
        }
        return context
    }

    /**
     * 预览成功后保存的画面，每个监控点一张
     */
    fun saveImage2LocalPath(context: Context, id: String): String {
        return newFile(context, "preview", "$id.jpg")
    }

    /**
     * 抓拍图片路径
     */
    fun getCaptureImagePath(context: Context): String {
        return newFile(context, "capture", "${System.currentTimeMillis()}.jpg")
    }

    /**
     * 本地录像路径
     */
    fun getLocalRecordPath(context: Context): String {
        return newFile(context, "record", "${System.currentTimeMillis()}.mp4")
    }

    /**
     * 把录像复制到相册，返回它在相册中的位置
     */
    fun copyFile(context: Context, path: String): Uri? {
        val file = File(path)
        val values = ContentValues()
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        }
        val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: return null
        context.contentResolver.openOutputStream(uri)?.use { out ->
            file.inputStream().use { it.copyTo(out) }
        }
        return uri
    }

    private fun newFile(context: Context, dir: String, name: String): String {
        val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, dir)
        folder.mkdirs()
        return File(folder, name).absolutePath
    }
}
