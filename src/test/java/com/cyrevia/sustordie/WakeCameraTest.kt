package com.cyrevia.sustordie

import android.Manifest
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import stubs.CameraStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WakeCameraTest {
    @Test fun captureSavesTheScene() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scene = File(app.cacheDir, "scene.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -31, 1, 2, 3, -1, -39)) }
        CameraStandIn.scene = scene
        val intent = Intent(app, WakeAlarmActivity::class.java).putExtra("test_mode", true)
        val controller = Robolectric.buildActivity(WakeAlarmActivity::class.java, intent).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.cameraBound)
        activity.takePhoto()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val photo = activity.photoFile
        assertNotNull(photo)
        assertArrayEquals(scene.readBytes(), photo!!.readBytes())
        assertTrue(activity.isFinishing) // test mode closes once the photo is accepted
        controller.pause().stop().destroy()
    }
}
