// Stand-in for the camera library's use-case builder.
package builders

import androidx.camera.core.impl.w0_2
import cameracore.PreviewUseCase

class ConfigBuilder(@JvmField val kind: Int) {
    @JvmField val config = w0_2()

    fun buildPreview() = PreviewUseCase()
}
