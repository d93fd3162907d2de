// Stand-in for the camera library's internal types.
package androidx.camera.core.impl

import camerasupport.CaptureResultInfo
import device.StandInCamera

interface CameraCaptureCallback {
    fun onCaptureProgressed(id: Int, result: CameraCaptureResult)
    fun onCaptureFailed(id: Int, failure: CaptureResultInfo)
}

class CameraCaptureResult(@JvmField val id: Int, @JvmField val exposure: Int)

interface CameraInfoInternal { val sensorRotationDegrees: Int }

class AdapterCameraInfo(@JvmField val cameraInfo: StandInCamera) : CameraInfoInternal {
    override val sensorRotationDegrees get() = cameraInfo.sensorRotation
}

class OptionsBundle {
    @JvmField val values = HashMap<String, Any?>()

    /**
     * Overwrites by plain string key; in CameraX, OptionsBundle is read-only, and insertOption
     * belongs to MutableOptionsBundle, which is keyed by Option objects.
     */
    fun insertOption(key: String, value: Any?) = values.set(key, value)

    companion object {
        fun from(config: OptionsBundle) = OptionsBundle().apply { values.putAll(config.values) }
    }
}

class ImageAnalysisConfig(@JvmField val options: OptionsBundle) {
    companion object {
        const val OPTION_BACKPRESSURE_STRATEGY = "backpressureStrategy"
    }
}

object ImageOutputConfig {
    const val OPTION_TARGET_RESOLUTION = "targetResolution"
    const val OPTION_RESOLUTION_SELECTOR = "resolutionSelector"

    fun validateConfig(config: ImageAnalysisConfig) =
        require(OPTION_TARGET_RESOLUTION !in config.options.values || OPTION_RESOLUTION_SELECTOR !in config.options.values) {
            "Target resolution and resolution selector together"
        }
}
