/*
 * Serializable holder for request-header values; each field defaults to an empty string or zero,
 * so callers can set only the ones they need.
 */
package com.example.owner_integrated_project.yuntong.bean

import java.io.Serializable

data class RequestHeaderBean(
    val IndustryId:String="",
    val accessToken: String="",
    val appId:String="",
    val appkey:String="",
    val clientType:Int=0,
    val phoneModel:String="",
    val system:String="",
    val version:String=""
):Serializable
