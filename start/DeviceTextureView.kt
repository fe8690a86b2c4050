package com.example.owner_integrated_project

import android.graphics.SurfaceTexture
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextureView

/**
 * Robolectric runs no compositor, so no TextureView gets a surface. This shadow gives each one its
 * SurfaceTexture from the start, as the device would once it is shown, before any stream URI can
 * come back. The start command and the tests run with it.
 */
@Implements(TextureView::class)
class DeviceTextureView : ShadowTextureView() {
    private val surface by lazy { SurfaceTexture(0) }

    @Implementation
    fun getSurfaceTexture(): SurfaceTexture = surface

    @Implementation
    fun isAvailable(): Boolean = true
}
