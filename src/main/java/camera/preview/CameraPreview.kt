/*
 * Keeps what one camera preview needs: the context, the host texture registry and a frame
 * analyzer, plus nullable slots for the provider, texture, preview, display listener and bound
 * camera, which other code fills in. Whenever any display changes, DisplayRotationListener writes
 * the analysis builder's resolution option again and reads the current rotation through
 * resolveSize. The two exceptions name the failures a binding reports.
 */
package camera.preview

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Size
import android.view.Display
import android.view.Surface
import androidx.camera.core.impl.ImageOutputConfig
import binding.CameraProvider
import builders.ConfigBuilder
import cameracore.PreviewUseCase
import device.StandInCamera
import host.TextureRegistry
import model.PreviewInfo
import resolution.RatioRule
import resolution.SizeRule
import resolution.SizeSelector

class CameraPreview(
    @JvmField val context: Context,
    @JvmField val textureRegistry: TextureRegistry,
    @JvmField val analyzer: (Any) -> Unit,
) {
    @JvmField var provider: CameraProvider? = null
    /**
     * SurfaceProviderCallback dereferences this with !!, so it must be set before the preview asks
     * for a surface.
     */
    @JvmField var textureEntry: TextureRegistry.TextureEntry? = null
    @JvmField var preview: PreviewUseCase? = null
    @JvmField var displayListener: DisplayManager.DisplayListener? = null
    @JvmField var boundCamera: StandInCamera? = null

    // A portrait display turns the landscape size.
    fun resolveSize(size: Size) = when ((context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY).rotation) {
        // At rotation 0 or 180, Size(1280, 720) becomes Size(720, 1280); at 90 or 270 it is
        // returned as is.
        Surface.ROTATION_0, Surface.ROTATION_180 -> Size(size.height, size.width)
        else -> size
    }
}

typealias ErrorCallback = (Exception) -> Unit

typealias ResultCallback = (PreviewInfo) -> Unit

typealias StateListener = (Any?) -> Unit

class CameraUnavailable : Exception("No camera provider.")

class BindFailure : Exception("The use cases could not be bound.")

class StateObserver(private val callback: (Any?) -> Unit) : (Any?) -> Unit {
    override fun invoke(value: Any?) = callback(value)
}

// Sets the analysis resolution again, as PreviewBindTask.run did.
class DisplayRotationListener(
    @JvmField val useTargetResolution: Boolean,
    @JvmField val resolution: Size,
    @JvmField val analysisBuilder: ConfigBuilder,
    @JvmField val owner: CameraPreview,
) : DisplayManager.DisplayListener {
    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        // The flag is fixed at construction, so a listener always writes the same key. The
        // selector prefers 4:3 sizes at least as large as resolution, while the target resolution
        // follows the rotation read at this moment.
        if (useTargetResolution) analysisBuilder.config.insertOption(ImageOutputConfig.OPTION_RESOLUTION_SELECTOR, SizeSelector(null, SizeRule(resolution, 1), RatioRule.defaultRule))
        else analysisBuilder.config.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, owner.resolveSize(resolution))
    }
}
