// Stand-in for the phone's camera under Robolectric, which has none (test class path only).
// CameraX's provider hands out a camera that is always there; an ImageCapture bound to it saves
// `scene`, the picture the camera sees (set by a test or the run harness), as the photo.
package stubs

import android.content.Context
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.concurrent.Executor

object CameraStandIn {
    /** What the camera sees: the JPEG file a capture saves. */
    @JvmStatic var scene: File? = null
    internal val bound = HashSet<UseCase>()
    private val provider: ProcessCameraProvider by lazy {
        // The provider's constructor is private and takes CameraX's internal provider implementation.
        val impl = Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl")
        ReflectionHelpers.callConstructor(ProcessCameraProvider::class.java, ClassParameter(impl, ReflectionHelpers.callConstructor(impl)))
    }

    @Implements(ProcessCameraProvider.Companion::class)
    class ShadowProviderCompanion {
        @Implementation fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            Futures.immediateFuture(provider)
    }

    @Implements(ProcessCameraProvider::class)
    class ShadowProvider {
        @Implementation fun hasCamera(selector: CameraSelector) = true

        @Implementation fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera? {
            bound += useCases
            return null
        }

        @Implementation fun unbindAll() = bound.clear()

        companion object {
            // Each test starts with no scene and nothing bound.
            @Resetter @JvmStatic fun reset() { scene = null; bound.clear() }
        }
    }

    @Implements(ImageCapture::class)
    class ShadowImageCapture {
        @RealObject lateinit var real: ImageCapture

        @Implementation fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
            val file = options.file
            val scene = scene
            executor.execute {
                when {
                    real !in bound -> callback.onError(ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a camera", null))
                    scene == null || file == null -> callback.onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "No scene", null))
                    else -> { scene.copyTo(file, overwrite = true); callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
                }
            }
        }
    }
}
