// Stand-in for the host's texture registry.
package host

import android.graphics.SurfaceTexture

class TextureRegistry {
    private var nextId = 0L

    fun createSurfaceTexture() = TextureEntry(nextId++, SurfaceTexture(0))

    class TextureEntry(private val id: Long, private val texture: SurfaceTexture) {
        fun id() = id

        fun surfaceTexture() = texture
    }
}
