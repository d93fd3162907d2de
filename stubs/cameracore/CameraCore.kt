// Stand-in for the camera library's core.
package cameracore

import android.util.Size
import android.view.Surface
import androidx.camera.core.impl.*
import device.StandInCamera
import java.util.concurrent.Executor
import resolution.SizeRule
import resolution.SizeSelector

class CameraOperationException(message: String) : Exception(message)

class LensSelector(@JvmField val lensFacing: Int) {
    /**
     * When nothing matches, first throws NoSuchElementException; CameraX's CameraSelector.select
     * throws IllegalArgumentException.
     */
    fun select(cameras: List<StandInCamera>) = cameras.first { it.lensFacing == lensFacing }
}

class PreviewUseCase {
    private var provider: SurfaceProvider? = null
    @JvmField var surface: Surface? = null

    fun setSurfaceProvider(provider: SurfaceProvider) {
        this.provider = provider
    }

    // Asks for a surface of the camera's largest size.
    fun attach(camera: StandInCamera) = provider?.onSurfaceRequested(this, camera.sizes.maxBy { it.width * it.height })

    fun interface SurfaceProvider { fun onSurfaceRequested(preview: PreviewUseCase, resolution: Size) }
}

class AnalysisUseCase(@JvmField val config: ImageAnalysisConfig) {
    private var resolution: ResolutionInfo? = null

    // The stand-in camera makes no frames to analyze.
    fun setAnalyzer(executor: Executor, analyzer: (Any) -> Unit) {}

    fun resolutionInfo() = resolution

    // Sized by the selector, else the target resolution, else 640x480.
    fun attach(camera: StandInCamera) {
        val size = (config.options.values[ImageOutputConfig.OPTION_RESOLUTION_SELECTOR] as SizeSelector?)?.select(camera.sizes)
            ?: SizeRule(config.options.values[ImageOutputConfig.OPTION_TARGET_RESOLUTION] as Size? ?: Size(640, 480), 1).pick(camera.sizes)
        resolution = size?.let { ResolutionInfo(ResolutionInfo.Spec(it)) }
    }
}

class ResolutionInfo(@JvmField val spec: Spec) {
    class Spec(@JvmField val size: Size)
}
