/*
 * Describes one device record with its location, product, supplier and owner ids. An onlineStatus
 * of 1 makes the adapter treat it as online, and isCheck, which defaults to false, shows its play
 * label.
 */
package com.example.owner_integrated_project.yuntong.bean

import java.io.Serializable

data class RecordBean(
    var categoryId: Int,
    var detailPosition: String,
    var fullAddress: String,
    var id: Int,
    var latitude: String,
    var longitude: String,
    var name: String,
    var onlineStatus: Int,
    var organizationId: Int,
    var productId: Int,
    var productName: String,
    var projectId: Int,
    var supplierId: Int,
    var supplierName: String,
    var thirdDeviceId: String,
    var type:String,
    var isCheck:Boolean = false
) : Serializable
