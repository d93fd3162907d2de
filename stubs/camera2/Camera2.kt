// Stand-in for the camera library's camera2 layer.
package camera2

import androidx.camera.core.impl.CameraCaptureResult
import concurrent.FutureCompleter
import device.StandInCamera

class CaptureHolder(@JvmField val callback: Any)

class DeviceHolder(@JvmField val callback: Any)

class ExposureState {
    @JvmField val lock = Any()
    @JvmField var ev = 0
}

// Done once a capture shows the target exposure.
class ExposureCallback(@JvmField val target: Int, @JvmField val completer: FutureCompleter) : (CameraCaptureResult) -> Boolean {
    override fun invoke(result: CameraCaptureResult) = (result.exposure == target).also { if (it) completer.set(target) }
}

class ExposureControl(@JvmField val camera: StandInCamera) {
    @JvmField var isActive = false
    @JvmField val state: Any = camera.exposure
    @JvmField var completer: FutureCompleter? = null
    @JvmField var callback: ExposureCallback? = null

    fun cancelPending() {
        // Cancels the future here, whereas CameraX completes it with an
        // OperationCanceledException.
        completer?.cancel(false)
        callback?.let(camera::removeCaptureListener)
        completer = null
        callback = null
    }
}

class CaptureOp(@JvmField val camera: StandInCamera) {
    fun submit(id: Int, completer: FutureCompleter) = completer.set(camera.capture(id))
}
