// Stand-in for the camera library's use-case builder.
package builders

import androidx.camera.core.impl.OptionsBundle
import cameracore.PreviewUseCase

class ConfigBuilder(@JvmField val kind: Int) {
    @JvmField val config = OptionsBundle()

    /**
     * Ignores config, unlike Preview.Builder.build.
     */
    fun buildPreview() = PreviewUseCase()
}
