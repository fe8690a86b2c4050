/*
 * Lists RecordBean items in a RecyclerView, with each row showing the name, a blue or gray dot set
 * by onlineStatus, and a play label shown only when isCheck is true. onCreateViewHolder inflates
 * the row into an IscPlayViewHolder, and onBindViewHolder fills it and attaches a click handler
 * for that position. Taps on rows whose onlineStatus is 1 go to the callback passed to
 * setClickListener; other taps show a short toast.
 */
package com.example.owner_integrated_project.yuntong

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.owner_integrated_project.R
import com.example.owner_integrated_project.yuntong.bean.RecordBean

class IscPlayAdapter(arrayData: ArrayList<RecordBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's list itself, not a copy, so changes made to it appear after the adapter
     * is notified.
     */
    private var listData: List<RecordBean> = arrayData
    /**
     * Set only through setClickListener, which must be called before any online row is tapped,
     * since reading an unset lateinit property throws.
     */
    private lateinit var listener: ((Int) -> Unit)

    fun setClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.isc_item_list_layout, parent, false)
        return IscPlayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IscPlayViewHolder) {
            holder.itemView.setOnClickListener {
                // Only the value 1 counts as online; any other value, such as 0, shows the toast
                // and skips the callback.
                if (listData?.get(position)?.onlineStatus == 1) {
                    listener?.invoke(position)
                } else {
                    ToastUtils.showShort("设备不在线")
                }
            }
            holder.mTitleText?.text = listData?.get(position)?.name ?: ""
            if (listData?.get(position)?.onlineStatus == 1) {
                holder.mLineView?.background =
                    ResourceUtils.getDrawable(R.drawable.shape_circle_blue_back)
            } else {
                holder.mLineView?.background =
                    ResourceUtils.getDrawable(R.drawable.shape_circle_gray_back)
            }
            if (listData?.get(position)?.isCheck == true) {
                holder.mPlayText?.visibility = View.VISIBLE
            } else {
                holder.mPlayText?.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    class IscPlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mLineView: View? = itemView.findViewById(R.id.isc_list_view_line)
        var mTitleText: TextView? = itemView.findViewById(R.id.isc_list_text_title)
        var mPlayText: TextView? = itemView.findViewById(R.id.isc_list_text_play)
    }
}
