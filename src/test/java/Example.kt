/*
 * Binds a camera preview inside a Robolectric activity by giving PreviewBindTask an already
 * completed provider future, then prints what the binding reports. HostActivity supplies a fixed
 * lifecycle, two cameras and a bind helper, which PreviewBindTaskTest also calls.
 */
import android.app.Activity
import android.hardware.camera2.CameraCharacteristics.*
import android.util.Size
import androidx.lifecycle.*
import binding.CameraProvider
import camera.preview.*
import cameracore.LensSelector
import device.StandInCamera
import host.TextureRegistry
import java.util.concurrent.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

// The host: a lifecycle-owner activity with two stand-in cameras.
class HostActivity : Activity(), LifecycleOwner {
    // Always resumed, so its cameras stay bound.
    override fun getLifecycle() = object : Lifecycle() {
        override fun getCurrentState() = State.RESUMED

        // Observers are dropped and never called, because the state never changes.
        override fun addObserver(observer: LifecycleObserver) {}

        override fun removeObserver(observer: LifecycleObserver) {}
    }

    companion object {
        private val sizes = listOf(Size(640, 480), Size(1280, 720), Size(1440, 1080))

        /**
         * The back camera has rotation 90, a flash and all three sizes; the front camera has
         * rotation 270, no flash, and only 640x480 and 1280x720.
         */
        fun provider() = CameraProvider(listOf(StandInCamera(LENS_FACING_BACK, 90, true, sizes), StandInCamera(LENS_FACING_FRONT, 270, false, sizes.take(2))))

        /**
         * report receives everything the binding sends back, results and exceptions alike, plus
         * the torch and zoom values tagged by name; the analyzer given to CameraPreview does
         * nothing.
         */
        fun bind(provider: CameraProvider?, lens: Int, useTarget: Boolean, executor: Executor, report: (Any?) -> Unit) =
            CameraPreview(Robolectric.buildActivity(HostActivity::class.java).get(), TextureRegistry()) {}.also { owner ->
                PreviewBindTask(
                    owner, CompletableFuture.completedFuture(provider), report, Size(1280, 720), useTarget, LensSelector(lens), report,
                    executor, true, { report("torch $it") }, { report("zoom $it") },
                ).run()
            }
    }
}

// Binds the back camera's preview and prints what it reports.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun bindPreview() {
        val executor = Executors.newSingleThreadExecutor()
        HostActivity.bind(HostActivity.provider(), LENS_FACING_BACK, false, executor, ::println)
        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown()
    }
}
