/*
 * Sets up the Hikvision video player library and the utility library once, when the app process is
 * created.
 */
package com.example.owner_integrated_project

import android.app.Application

import com.blankj.utilcode.util.Utils
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory

class HikApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        HikVideoPlayerFactory.initLib(null, true)
        System.out.println("HiApplication初始化开始")
        Utils.init(this)
    }
}
