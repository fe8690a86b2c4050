/*
 * A check box that places its left compound drawable so that icon and text together are centered
 * horizontally when gravity is exactly CENTER. With any other gravity, the drawable is placed at
 * x=0.
 */
package com.example.owner_integrated_project.yuntong.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatCheckBox

class CenterCheckBox : AppCompatCheckBox {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawables = compoundDrawables
        // drawableLeft; without one (the default) there is nothing to place.
        val drawableLeft = drawables[0] ?: return
        var drawableWidth = 0
        // Only an exact match counts; a combined value such as CENTER_VERTICAL|START keeps the
        // offset at 0.
        if (gravity == Gravity.CENTER) {
            // 注意：setCompoundDrawables后，getCompoundDrawables()只会返回带了新内容的，
            // 而getCompoundDrawablesRelative()依然会返回所有（如果是通过xml设置的mDrawableStart等属性，
            // 那么Left、Right会被清空，如果是通过setCompoundDrawables()设置的则依然保留）
            val textWidth = paint.measureText(text.toString())
            // Half of the width left over after icon and text. For example, width 200, icon 24 and
            // text 56 give (200-24-56)/2 = 60, so the icon spans 60 to 84.
            drawableWidth = (width - drawableLeft.intrinsicWidth - textWidth).toInt()
            drawableWidth /= 2
        }
        // The vertical bounds always run from 0 to the intrinsic height; only the horizontal
        // position depends on gravity.
        drawableLeft.setBounds(
            drawableWidth, 0,
            drawableWidth + drawableLeft.intrinsicWidth, drawableLeft.intrinsicHeight
        )
    }

    companion object {
        private val TAG = CenterCheckBox::class.java.simpleName
    }
}
