/*
 * Binds the host activity's cameras through HostActivity.bind with a direct executor, so every
 * step finishes before bind returns. It then checks the reports in order, the sizes chosen and the
 * errors.
 */
package camera.preview

import HostActivity
import android.hardware.camera2.CameraCharacteristics.*
import android.os.Looper
import android.util.Size
import androidx.camera.core.impl.ImageOutputConfig
import binding.CameraProvider
import model.PreviewInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class PreviewBindTaskTest {
    private val heard = ArrayList<Any?>()

    private fun bind(provider: CameraProvider?, lens: Int, useTarget: Boolean) = HostActivity.bind(provider, lens, useTarget, { it.run() }) { heard += it }

    @Test
    fun bindsTheSelectedCameraAndReportsItsPreview() {
        // In portrait the target is 720x1280, an area of 921600; among 307200, 921600 and 1555200,
        // the smallest area not below it is 1280x720.
        val owner = bind(HostActivity.provider(), LENS_FACING_BACK, false)
        // Set after binding, the new zoom reaches the observer as one more report.
        owner.boundCamera!!.zoomState().set(2f)
        // Portrait asks for 720x1280; 1280x720, turned 90 degrees.
        assertEquals(listOf("torch 0", "zoom 1.0", "torch 1", PreviewInfo(720.0, 1280.0, 1, 0, 2), "zoom 2.0"), heard)
        assertNotNull(owner.preview!!.surface)
        // Turned to landscape, the display asks for the size as given.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1)
        // Lets the main looper deliver the display change to the listener before the option is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Size(1280, 720), (owner.displayListener as DisplayRotationListener).analysisBuilder.config.values[ImageOutputConfig.OPTION_TARGET_RESOLUTION])
    }

    @Test
    fun targetResolutionPrefersFourByThreeAndNoFlashLeavesTheTorchOff() {
        bind(HostActivity.provider(), LENS_FACING_FRONT, true)
        // Filtering to 4:3 leaves only 640x480, which is below the 1280x720 bound, so the rule
        // falls back to it; it is reported as 480x640, and the torch as -1.
        assertEquals(listOf("torch 0", "zoom 1.0", PreviewInfo(480.0, 640.0, -1, 0, 2)), heard)
    }

    @Test
    fun missingProviderAndMissingCameraEndInErrors() {
        bind(null, LENS_FACING_BACK, false)
        bind(HostActivity.provider(), LENS_FACING_EXTERNAL, false)
        // A null provider gives CameraUnavailable; with no camera facing the external way, the
        // bind ends in BindFailure.
        assertEquals(listOf(CameraUnavailable::class.java, BindFailure::class.java), heard.map { it!!.javaClass })
    }
}
