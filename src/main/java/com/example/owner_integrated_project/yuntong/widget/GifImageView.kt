package com.example.owner_integrated_project.yuntong.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view for the intercom animation: play() and pause() start and stop its animated drawable.
 */
class GifImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun play() {
        (drawable as? Animatable)?.start()
    }

    fun pause() {
        (drawable as? Animatable)?.stop()
    }
}
