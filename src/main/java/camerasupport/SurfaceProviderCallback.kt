/*
 * Gives the preview a Surface built over the owner's texture and sized to the requested
 * resolution, doing the work on the given executor.
 */
package camerasupport

import android.util.Size
import android.view.Surface
import camera.preview.CameraPreview
import cameracore.PreviewUseCase
import java.util.concurrent.Executor

// Answers the preview with a surface over the owner's texture.
class SurfaceProviderCallback(@JvmField val index: Int, @JvmField val owner: CameraPreview, @JvmField val executor: Executor) :
    PreviewUseCase.SurfaceProvider {
    override fun onSurfaceRequested(preview: PreviewUseCase, resolution: Size) = executor.execute {
        val texture = owner.textureEntry!!.surfaceTexture()
        texture.setDefaultBufferSize(resolution.width, resolution.height)
        // The preview's surface is set only when the executor runs this task, not when
        // onSurfaceRequested returns.
        preview.surface = Surface(texture)
    }
}
