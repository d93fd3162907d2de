// Stand-in for a camera device.
package device

import android.util.Size
import androidx.camera.core.impl.*
import androidx.lifecycle.StateValue
import camera2.ExposureState
import control.CameraController
import java.util.concurrent.CopyOnWriteArrayList

class StandInCamera(@JvmField val lensFacing: Int, @JvmField val sensorRotation: Int, @JvmField val hasFlash: Boolean, @JvmField val sizes: List<Size>) {
    @JvmField val exposure = ExposureState()
    private val torch = StateValue(0)
    private val zoom = StateValue(1f)
    private val listeners = CopyOnWriteArrayList<(CameraCaptureResult) -> Boolean>() // true: done, to be removed

    fun torchState() = torch

    fun zoomState() = zoom

    fun hasFlashUnit() = hasFlash

    fun info(): Any = AdapterCameraInfo(this)

    fun control(): Any = CameraController(this)

    fun addCaptureListener(listener: (CameraCaptureResult) -> Boolean) = listeners.add(listener)

    fun removeCaptureListener(listener: (CameraCaptureResult) -> Boolean) = listeners.remove(listener)

    /**
     * Listeners run at once on the calling thread here, unlike a real camera, whose capture
     * results arrive asynchronously from its own threads.
     */
    fun capture(id: Int) = CameraCaptureResult(id, synchronized(exposure.lock) { exposure.ev }).also { r -> listeners.removeIf { it(r) } }

    // The next frame shows the settings in force.
    fun requestUpdate() = capture(0)
}
