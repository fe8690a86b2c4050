package com.example.owner_integrated_project.yuntong.utils

/**
 * Reordering constants changes their ordinals, which any ordinal-based comparison or storage
 * depends on.
 */
enum class PlayerStatus {
    IDLE,//等待拉流
    LOADING,//拉流中
    SUCCESS,//拉流成功
    STOPPING,//停止拉流
    FAILED,//拉流失败
    EXCEPTION,
    ONPAUSE,//停止解码
    FINISH//停止播放
}
