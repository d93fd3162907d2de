// Stand-in for the camera library's provider.
package binding

import androidx.lifecycle.LifecycleOwner
import cameracore.AnalysisUseCase
import cameracore.LensSelector
import cameracore.PreviewUseCase
import device.StandInCamera

class CameraProvider(private val cameras: List<StandInCamera>) {
    @JvmField val core = Bindings()

    fun availableCameras() = cameras

    /**
     * The owner is ignored here, unlike CameraX, which ties bound use cases to its lifecycle.
     */
    fun bind(owner: LifecycleOwner, selector: LensSelector, preview: PreviewUseCase?, analysis: AnalysisUseCase) = selector.select(cameras).also {
        preview?.attach(it)
        analysis.attach(it)
        core.addAll(listOfNotNull(preview, analysis))
    }

    class Bindings : ArrayList<Any>() {
        fun unbindAll() = clear()
    }
}
