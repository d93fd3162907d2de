/*
 * Runs one deferred callback chosen by an integer kind. Each task carries a target, an integer
 * code and a payload, and `run` casts the target and payload to the types that kind expects before
 * forwarding the code to them. The possible targets are activity-result registries, channel
 * owners, camera capture callbacks, exposure control, capture operations and camera device
 * holders. Any kind value outside the listed constants goes to the device-error branch. A target
 * or payload of the wrong type for its kind fails with a cast exception when the task runs.
 */
package app.tasks

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureResult
import camera2.CaptureHolder
import camera2.CaptureOp
import camera2.DeviceHolder
import camera2.ExposureCallback
import camera2.ExposureControl
import camera2.ExposureState
import cameracore.CameraOperationException
import camerasupport.CaptureResultInfo
import channels.ChannelOwner
import checks.StateChecks
import concurrent.FutureCompleter
import contract.ResultHolder
import java.io.Serializable

class DispatchTask(
    @JvmField val target: Any,
    @JvmField val code: Int,
    @JvmField val payload: Any,
    @JvmField val kind: Int,
) : Runnable {

    // Same task with the payload given before the code.
    constructor(target: Any, payload: Any, code: Int, kind: Int) : this(target, code, payload, kind)

    override fun run() {
        when (kind) {
            KIND_ACTIVITY_RESULT -> {
                val registry = target as LocalResultRegistry
                val resultHolder = payload as ResultHolder
                // The code is a request code mapped to a registry key; if no key is registered for
                // it, the result is silently dropped.
                val key = registry.keyByCode[code]
                if (key != null) {
                    val callback = registry.infos[key]?.callback
                    val result = resultHolder.value
                    // With no callback registered, the result is kept in storedResults for later
                    // pickup. With a callback, it is delivered only if the key was still pending,
                    // so a repeated dispatch for the same key calls the callback at most once.
                    if (callback == null) {
                        registry.pendingResults.remove(key)
                        registry.storedResults[key] = result
                    } else if (registry.pendingKeys.remove(key)) {
                        callback.onResult(result)
                    }
                }
            }
            KIND_ACTIVITY_RESULT_ERROR -> {
                val registry = target as LocalResultRegistry
                val exception = payload as IntentSender.SendIntentException
                // The send failure is wrapped in an intent and dispatched as cancelled.
                val intent = Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                // The exception travels as an intent extra, so the receiver sees an ordinary
                // cancelled result for the same request code.
                registry.dispatch(code, Activity.RESULT_CANCELED, intent)
            }
            KIND_MODULE_METHOD -> {
                (target as ChannelOwner).channel.send(code, payload as Serializable)
            }
            KIND_CAPTURE_FAILED -> {
                (target as CameraCaptureCallback).onCaptureFailed(code, payload as CaptureResultInfo)
            }
            KIND_CAPTURE_PROGRESSED -> {
                (target as CameraCaptureCallback).onCaptureProgressed(code, payload as CameraCaptureResult)
            }
            KIND_SET_EXPOSURE -> {
                val control = target as ExposureControl
                val completer = payload as FutureCompleter
                // When the camera is inactive, the stored exposure value is reset to 0 under the
                // state's lock and the caller's future fails instead of starting a request.
                if (!control.isActive) {
                    val state = control.state as ExposureState
                    synchronized(state.lock) {
                        state.ev = 0
                    }
                    completer.setException(CameraOperationException("Camera is not active."))
                } else {
                    // Any earlier request is cancelled first; the two checks that follow expect
                    // that cancellation to have cleared both the running completer and the running
                    // listener.
                    control.cancelPending()
                    StateChecks.checkState(
                        "mRunningCompleter should be null when starting set a new exposure compensation value",
                        control.completer == null,
                    )
                    StateChecks.checkState(
                        "mRunningCaptureResultListener should be null when starting set a new exposure compensation value",
                        control.callback == null,
                    )
                    val callback = ExposureCallback(code, completer)
                    // The new callback and completer are stored on the control before the listener
                    // is added and an update is requested, so they are in place once the listener
                    // starts receiving results.
                    control.callback = callback
                    control.completer = completer
                    control.camera.addCaptureListener(callback)
                    control.camera.requestUpdate()
                }
            }
            KIND_CAPTURE_OP -> {
                (target as CaptureOp).submit(code, payload as FutureCompleter)
            }
            KIND_SEQUENCE_ABORTED -> {
                val holder = target as CaptureHolder
                (holder.callback as CameraCaptureSession.CaptureCallback).onCaptureSequenceAborted(
                    payload as CameraCaptureSession,
                    code,
                )
            }
            else -> {
                // This branch is reached for any kind not matched above and reports the code as a
                // device error to the holder's state callback.
                val holder = target as DeviceHolder
                (holder.callback as CameraDevice.StateCallback).onError(payload as CameraDevice, code)
            }
        }
    }

    /**
     * The kinds cover 0 through 7, and `run` compares `kind` against these values.
     */
    companion object {
        const val KIND_CAPTURE_OP: Int = 6

        const val KIND_CAPTURE_FAILED: Int = 3

        const val KIND_CAPTURE_PROGRESSED: Int = 4

        const val KIND_SET_EXPOSURE: Int = 5

        const val KIND_SEQUENCE_ABORTED: Int = 7

        const val KIND_MODULE_METHOD: Int = 2

        const val KIND_ACTIVITY_RESULT: Int = 0

        const val KIND_ACTIVITY_RESULT_ERROR: Int = 1
    }
}
