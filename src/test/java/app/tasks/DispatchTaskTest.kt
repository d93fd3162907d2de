/*
 * Runs one DispatchTask at a time against each kind of target: result registries, a serializing
 * channel, capture and device callbacks, exposure control and capture operations. Each test then
 * checks where the payload landed, using recorded callbacks, stored results, mock calls or
 * futures.
 */
package app.tasks

import activityresult.*
import android.content.IntentSender.SendIntentException
import android.hardware.camera2.*
import androidx.camera.core.impl.*
import app.tasks.DispatchTask.Companion as K
import camera2.*
import camerasupport.CaptureResultInfo
import channels.*
import concurrent.FutureCompleter
import contract.ResultHolder
import device.StandInCamera
import java.io.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val heard = ArrayList<Any?>()

    private fun run(target: Any, code: Int, payload: Any, kind: Int) = DispatchTask(target, code, payload, kind).run()

    // Request code 7 stands for the launched key "pick".
    private fun registry(withCallback: Boolean) = LocalResultRegistry().apply {
        keyByCode[7] = "pick"
        // Being in pendingKeys lets one result through to the callback; the registry's dispatch
        // removes the key when it does so.
        pendingKeys += "pick"
        if (withCallback) infos["pick"] = CallbackInfo { heard += it }
    }

    @Test
    fun givenResultReachesTheCallbackOnceIsStoredWithoutOneAndUnknownCodesAreDropped() {
        val registry = registry(true)
        // Only the first 7 reaches the callback; 8 maps to no key, so it is dropped.
        for (code in listOf(7, 7, 8)) run(registry, code, ResultHolder(code), K.KIND_ACTIVITY_RESULT)
        val unheard = registry(false)
        run(unheard, 7, ResultHolder(1), K.KIND_ACTIVITY_RESULT)
        // heard holds just 7, and the registry without a callback keeps value 1 under "pick".
        assertEquals(listOf(7, mapOf("pick" to 1)), heard + unheard.storedResults)
    }

    @Test
    fun failedIntentSenderLaunchReachesTheCallbackAsCancelledOrIsKeptPending() {
        val failure = SendIntentException()
        DispatchTask(registry(true), failure, 7, K.KIND_ACTIVITY_RESULT_ERROR).run()
        // Result code 0 is Activity.RESULT_CANCELED; the data is an intent-sender request that
        // carries the very exception as an extra.
        val data = (heard.single() as ActivityResult).also { assertEquals(0, it.resultCode) }.data!!
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", data.action)
        assertSame(failure, data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", SendIntentException::class.java))
        val unheard = registry(false)
        run(unheard, 7, failure, K.KIND_ACTIVITY_RESULT_ERROR)
        // With no callback, the cancelled result waits in pendingResults under its key.
        assertEquals(0, unheard.pendingResults.getValue("pick").resultCode)
    }

    @Test
    fun moduleMethodCallArrivesWhole() {
        val wire = ByteArrayOutputStream()
        run(ChannelOwner(Channel(wire)), 12, arrayListOf("zoom", 2.5), K.KIND_MODULE_METHOD)
        val input = ObjectInputStream(ByteArrayInputStream(wire.toByteArray()))
        // Reads in the order send writes: the int code first, then the payload object.
        assertEquals(listOf(12, listOf("zoom", 2.5)), listOf(input.readInt(), input.readObject()))
    }

    @Test
    fun captureAndDeviceEventsReachTheirCallbacks() {
        val callback = mock(CameraCaptureCallback::class.java)
        val failure = CaptureResultInfo()
        val result = CameraCaptureResult(4, 0)
        run(callback, 3, failure, K.KIND_CAPTURE_FAILED)
        run(callback, 4, result, K.KIND_CAPTURE_PROGRESSED)
        verify(callback).onCaptureFailed(3, failure)
        verify(callback).onCaptureProgressed(4, result)
        val session = mock(CameraCaptureSession::class.java)
        val sessionCallback = mock(CameraCaptureSession.CaptureCallback::class.java)
        // The holders wrap the real callbacks; the code arrives as the sequence id, after the
        // session.
        run(CaptureHolder(sessionCallback), 5, session, K.KIND_SEQUENCE_ABORTED)
        verify(sessionCallback).onCaptureSequenceAborted(session, 5)
        val device = mock(CameraDevice::class.java)
        val deviceCallback = mock(CameraDevice.StateCallback::class.java)
        // With kind 99 and a DeviceHolder, code 4 reaches onError along with the device.
        run(DeviceHolder(deviceCallback), 4, device, 99)
        verify(deviceCallback).onError(device, 4)
    }

    private val control = ExposureControl(StandInCamera(1, 90, true, emptyList()))
    /**
     * control.state is typed Any, but it is the camera's ExposureState, whose ev these tests write
     * and read.
     */
    private val state = control.state as ExposureState

    // The caller stores the index before the task runs.
    private fun setExposure(index: Int, stored: Int = index) = FutureCompleter().also {
        // Passing a stored value that differs from the index lets a request wait for an exposure
        // that no capture shows yet.
        state.ev = stored
        run(control, index, it, K.KIND_SET_EXPOSURE)
    }

    @Test
    fun exposureFailsOnAnInactiveCameraElseCompletesOnceACaptureShowsItAndCancelsAnEarlierRequest() {
        // The camera is not yet active, so the request fails and ev ends at 0.
        val refused = setExposure(2)
        assertEquals(0, state.ev)
        assertEquals("Camera is not active.", assertThrows(Exception::class.java) { refused.get() }.cause!!.message)
        control.isActive = true
        // Asks for 3 while ev holds 0, so the future stays open.
        val first = setExposure(3, 0)
        assertFalse(first.isDone)
        // This request completes with 1, and the earlier open request ends cancelled, which
        // CompletableFuture counts as exceptional.
        assertEquals(1, setExposure(1).get())
        assertTrue(first.isCompletedExceptionally)
    }

    @Test
    fun captureOpCompletesWithTheResultOfItsId() {
        val future = FutureCompleter()
        // The code 42 serves as the capture id, and the future receives that capture's result.
        run(CaptureOp(control.camera), 42, future, K.KIND_CAPTURE_OP)
        assertEquals(42, (future.get() as CameraCaptureResult).id)
    }
}
