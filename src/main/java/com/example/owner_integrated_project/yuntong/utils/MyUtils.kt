/*
 * Builds the app's local paths for preview pictures, captures and recordings, and copies a capture
 * or recording into the shared media store. Every path method passes a folder and a file name to
 * newFile, which creates the folder first, so the returned path can be written at once; copyFile
 * then takes such a path.
 */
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
        // A context chain that holds no Activity reaches a context that is not a ContextWrapper
        // and fails here with a ClassCastException.
        while (context !is Activity) {
            context = (context as ContextWrapper).baseContext
        }
        return context
    }

    /**
     * 预览成功后保存的画面，每个监控点一张
     */
    fun saveImage2LocalPath(context: Context, id: String): String {
        // Named by id alone, so a point's newer picture replaces its older one at the same path.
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
     * 把录像（.mp4）或抓拍图片（.jpg）复制到相册，返回它在相册中的位置
     */
    fun copyFile(context: Context, path: String): Uri? {
        val file = File(path)
        // Only a .jpg name counts as a picture; any other name, such as one ending in .mp4, goes
        // in as video/mp4.
        val image = file.name.endsWith(".jpg")
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, if (image) "image/jpeg" else "video/mp4")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        }
        val collection = if (image) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // A failed insert returns null and copies nothing.
        val uri = context.contentResolver.insert(collection, values) ?: return null
        context.contentResolver.openOutputStream(uri)?.use { out ->
            file.inputStream().use { it.copyTo(out) }
        }
        return uri
    }

    private fun newFile(context: Context, dir: String, name: String): String {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files folder is used instead.
        val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, dir)
        folder.mkdirs()
        return File(folder, name).absolutePath
    }
}
