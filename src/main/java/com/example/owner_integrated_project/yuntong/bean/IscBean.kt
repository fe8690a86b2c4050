/*
 * Holds one page of RecordBean records along with its paging counts and totals.
 */
package com.example.owner_integrated_project.yuntong.bean

import java.io.Serializable

data class IscBean(
	val current: Int,
	val pages: Int,
	val records: List<RecordBean>,
	val searchCount: Boolean,
	val size: Int,
	val total: Int
): Serializable
