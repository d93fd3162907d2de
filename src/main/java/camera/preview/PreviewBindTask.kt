/*
 * Binds a camera preview and an image-analysis use case, then reports the preview's size, torch
 * state, texture id and camera count. `run` takes the provider from the future and stores it on
 * the owner. It then clears earlier bindings, creates a surface texture, builds both use cases
 * with optional resolution settings, and binds them to the owner's context as a lifecycle owner. A
 * missing provider or a failed bind reports an error through `errorCallback` and stops early. The
 * owner's provider, preview, texture entry and bound camera are written in order, and the later
 * steps read them back from the owner.
 */
package camera.preview

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Size
import androidx.camera.core.impl.AdapterCameraInfo
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.ImageAnalysisConfig
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.core.impl.OptionsBundle
import androidx.lifecycle.LifecycleOwner
import binding.CameraProvider
import builders.ConfigBuilder
import cameracore.AnalysisUseCase
import cameracore.LensSelector
import camerasupport.SurfaceProviderCallback
import control.CameraController
import dispatch.IndexedCallback
import futures.FutureResult
import java.util.concurrent.Executor
import model.PreviewInfo
import resolution.RatioRule
import resolution.SizeRule
import resolution.SizeSelector

class PreviewBindTask(
    @JvmField val owner: CameraPreview,
    @JvmField val cameraProviderFuture: FutureResult,
    @JvmField val errorCallback: ErrorCallback,
    @JvmField val resolution: Size?,
    @JvmField val useTargetResolution: Boolean,
    @JvmField val cameraSelector: LensSelector,
    @JvmField val resultCallback: ResultCallback,
    @JvmField val executor: Executor,
    @JvmField val torchEnabled: Boolean,
    @JvmField val onStateChanged: StateListener,
    @JvmField val onStreamChanged: StateListener,
) : Runnable {

    override fun run() {
        // The provider is stored on the owner even when it is null, so an earlier provider is
        // replaced before the null check below.
        val provider = cameraProviderFuture.get() as CameraProvider?
        owner.provider = provider

        // The count is read now and stays null when there is no provider; it becomes 0 in the
        // final result.
        val cameraCount = provider?.availableCameras()?.size

        val cameraProvider = owner.provider
        if (cameraProvider == null) {
            errorCallback.invoke(CameraUnavailable())
            return
        }

        // Unbinding everything first means the new preview and analysis replace any use cases
        // bound by an earlier run.
        cameraProvider.core.unbindAll()
        owner.textureEntry = owner.textureRegistry.createSurfaceTexture()

        val surfaceProvider = SurfaceProviderCallback(9, owner, executor)

        val preview =
            ConfigBuilder(3)
                .buildPreview()
                .apply {
                    setSurfaceProvider(surfaceProvider)
                }
        owner.preview = preview

        val analysisBuilder =
            ConfigBuilder(1).apply {
                config.insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, 0)
            }
        val context = owner.context
        val displayManager =
            context.applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        val initialResolution = resolution
        // A requested resolution either becomes a size rule inside a resolution selector or is
        // passed through `owner.resolveSize` and set as a fixed target resolution.
        if (initialResolution != null) {
            if (useTargetResolution) {
                val sizeRule =
                    SizeRule(initialResolution, 1)
                val ratioRule =
                    RatioRule.defaultRule
                val selector =
                    SizeSelector(null, sizeRule, ratioRule)
                analysisBuilder.config.insertOption(ImageOutputConfig.OPTION_RESOLUTION_SELECTOR, selector)
                // Builds a throwaway analysis use case from the config so far, which validates it.
                val checkedConfig = ImageAnalysisConfig(OptionsBundle.from(analysisBuilder.config))
                ImageOutputConfig.validateConfig(checkedConfig)
                AnalysisUseCase(checkedConfig)
            } else {
                val resolutionSize: Size = owner.resolveSize(initialResolution)
                analysisBuilder.config.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, resolutionSize)
            }

            // A display listener is created only when the owner has none. A later run keeps the
            // first listener, together with the resolution and builder it captured.
            if (owner.displayListener == null) {
                owner.displayListener =
                    DisplayRotationListener(
                        useTargetResolution,
                        initialResolution,
                        analysisBuilder,
                        owner,
                    )
                displayManager.registerDisplayListener(owner.displayListener, null)
            }
        }

        val analysisConfig = ImageAnalysisConfig(OptionsBundle.from(analysisBuilder.config))
        ImageOutputConfig.validateConfig(analysisConfig)
        val imageAnalysis = AnalysisUseCase(analysisConfig)
        imageAnalysis.setAnalyzer(executor, owner.analyzer)

        val boundCamera =
            try {
                // The context cast sits inside the try, so a context that is not a lifecycle owner
                // also ends up reported as a bind failure.
                owner.provider?.bind(
                    context as LifecycleOwner,
                    cameraSelector,
                    owner.preview,
                    imageAnalysis,
                )
            } catch (cause: Exception) {
                errorCallback.invoke(BindFailure())
                return
            }

        owner.boundCamera = boundCamera
        boundCamera?.let { camera ->
            val lifecycleOwner = context as LifecycleOwner
            (camera.info() as AdapterCameraInfo).cameraInfo.torchState().observe(
                lifecycleOwner,
                StateObserver(IndexedCallback(onStateChanged, 6)),
            )
            (camera.info() as AdapterCameraInfo).cameraInfo.zoomState().observe(
                lifecycleOwner,
                StateObserver(IndexedCallback(onStreamChanged, 7)),
            )
            val hasFlashUnit = (camera.info() as AdapterCameraInfo).cameraInfo.hasFlashUnit()
            // The torch is switched only on cameras that report a flash unit; otherwise
            // `torchEnabled` is ignored.
            if (hasFlashUnit) {
                (camera.control() as CameraController).enableTorch(torchEnabled)
            }
        }

        // The analysis size is read only after binding has succeeded.
        val analysisSize: Size = imageAnalysis.resolutionInfo()!!.spec.size
        val width = analysisSize.width.toDouble()
        val height = analysisSize.height.toDouble()

        val degrees: Int = (owner.boundCamera?.info() as CameraInfoInternal?)?.sensorRotationDegrees ?: 0
        // A sensor rotation of 90 or 270 counts as rotated, so a 640x480 analysis size is reported
        // as width 480, height 640. A rotation of 0 or 180, or no bound camera (which gives 0),
        // keeps 640x480.
        val rotated = degrees % 180 != 0
        val torchState =
            owner.boundCamera?.info()
                ?.let { info ->
                    val details = (info as AdapterCameraInfo).cameraInfo
                    if (details.hasFlashUnit()) {
                        // The torch state is -1 when there is no bound camera, no flash unit, or
                        // no current value.
                        details.torchState().value as Int? ?: -1
                    } else {
                        -1
                    }
                } ?: -1

        val resultWidth = if (rotated) height else width
        val resultHeight = if (rotated) width else height

        // The texture id comes from the entry created before the use cases were built.
        val textureId = owner.textureEntry!!.id().toLong()
        val cameraTotal = cameraCount ?: 0

        resultCallback.invoke(
            PreviewInfo(
                resultWidth,
                resultHeight,
                torchState,
                textureId,
                cameraTotal,
            ),
        )
    }
}
