/*
 * Plain response data class; only result has a default (an empty string), so the other fields must
 * be supplied.
 */
package com.example.owner_integrated_project.yuntong.bean

data class UriBean(
    val code:Int,
    val message:String,
    val result:String="",
    val state:Boolean
)
