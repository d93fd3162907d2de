// Stand-in for the camera library's camera control.
package control

import device.StandInCamera

class CameraController(private val camera: StandInCamera) {
    /**
     * Ignores hasFlash; CameraX fails the request when there is no flash unit.
     */
    fun enableTorch(on: Boolean) = camera.torchState().set(if (on) 1 else 0)
}
