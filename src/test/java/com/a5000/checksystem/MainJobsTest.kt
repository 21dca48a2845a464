/*
 * Checks MainActivity's jobs beyond sending: work-mode switching from a live SettingsActivity,
 * data-collection feedback, NFC ids under the regex rule, the camera preview and frame decoding,
 * and the long-press UI lock. Camera tests register a front and a back camera on Robolectric's
 * CameraManager shadow and give the preview SurfaceView a real Surface through a proxy
 * SurfaceHolder. They then read the activity's private cameraDevice by reflection. Frames are
 * built here as single-plane YUV images holding a QR code and passed straight to the private
 * processImageForBarcode. Delays such as codeFeedbackDuration, cameraReturnDelay and the lock
 * countdown are checked to the millisecond by moving the main looper's clock with advance.
 */
package com.a5000.checksystem

import android.Manifest
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.Image
import android.nfc.NfcAdapter
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

class MainJobsTest : AppTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Empty when no script has run yet, so contains checks fail instead of throwing.
     */
    private fun MainActivity.lastScript() = shadowOf(binding.webView).lastEvaluatedJavascript ?: ""

    @Test
    fun workModeChosenInSettingsSwitchesRunningMainActivity() {
        // Supplies the server, credentials, terminal and monitor for the autologin URL checked at
        // the end.
        saveConnection("10.0.0.5:8000")
        val main = start()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().binding
        // A mode chosen in settings is expected to reach the MainActivity that is already running;
        // the test waits for that through the reload button's visibility.
        screen.dataCollectionMode.performClick()
        waitUntil { main.binding.reloadPageButton.visibility == View.GONE }
        assertEquals(WorkMode.DATA_COLLECTION, settings.workMode)
        assertEquals(View.GONE, main.binding.connectionStatusContainer.visibility)
        // Data collection shows local HTML through loadDataWithBaseURL, not a server page.
        assertTrue(shadowOf(main.binding.webView).lastLoadDataWithBaseURL.data.contains("ОТСКАНИРУЙТЕ КОД"))

        // Blanking the page makes the autologin URL below a new load.
        main.binding.webView.loadUrl("about:blank")
        screen.accessControlMode.performClick()
        waitUntil { main.binding.reloadPageButton.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.binding.connectionStatusContainer.visibility)
        assertEquals(
            "http://10.0.0.5:8000/#/autologin?login=operator&password=secret&terminal=7&monitor=2",
            shadowOf(main.binding.webView).lastLoadedUrl
        )
    }

    @Test
    fun dataCollectionSavesScannerCodeAndShowsItForFeedbackDuration() {
        settings.workMode = WorkMode.DATA_COLLECTION
        settings.codeFeedbackDuration = 2000
        val main = start()
        main.binding.scannerInput.setText("D-1")
        main.binding.sendButton.performClick()
        // In data collection nothing goes to the network: the code is shown and saved at once.
        assertTrue(main.lastScript().contains("КОД СЧИТАН"))
        assertTrue(main.lastScript().contains("\"D-1\""))
        // The code is saved with status 0 and an empty response, and is never queued as failed.
        assertTrue(network.scannedDataFile.readLines().last().endsWith(";D-1;0;"))
        assertFalse(network.failedScansFile.exists())

        // Feedback lasts exactly codeFeedbackDuration: it is still shown at 1999 ms and replaced
        // at 2000 ms.
        advance(1999)
        assertTrue(main.lastScript().contains("КОД СЧИТАН"))
        advance(1)
        assertTrue(main.lastScript().contains("ОТСКАНИРУЙТЕ КОД"))
    }

    @Test
    fun nfcTagInDataCollectionIsSavedAfterRegexRule() {
        enableNfc()
        settings.workMode = WorkMode.DATA_COLLECTION
        settings.regexEnabled = true
        // Group 1 drops the leading 0a: tag bytes 0A BC FF give 0abcff, which is saved as bcff.
        settings.regexPattern = "^0a(\\w+)$"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.newIntent(tagIntent(NfcAdapter.ACTION_TAG_DISCOVERED, 0x0A, 0xBC, 0xFF))
        // Header plus one row.
        waitUntil { network.scannedDataFile.exists() && network.scannedDataFile.readLines().size == 2 }
        // NFC rows carry nfc_data_collection_mode in their response column.
        assertTrue(network.scannedDataFile.readLines().last().endsWith(";bcff;0;nfc_data_collection_mode"))
        assertTrue(controller.get().lastScript().contains("\"bcff\""))

        // Id 1122 does not match ^0a…, so only a toast appears and no row is added.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, 0x11, 0x22))
        assertEquals("NFC ID не соответствует формату", lastToast())
        assertEquals(2, network.scannedDataFile.readLines().size)

        // With no group in the pattern, the whole id 1122 is saved.
        settings.regexPattern = "^11\\w*$"
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, 0x11, 0x22))
        waitUntil { network.scannedDataFile.readLines().size == 3 }
        assertTrue(network.scannedDataFile.readLines().last().endsWith(";1122;0;nfc_data_collection_mode"))
    }

    /**
     * Camera 0 faces front and camera 1 faces back; both offer 1280x720 and 640x480 outputs.
     */
    private fun addCameras() {
        val cameraManager = app.getSystemService(CameraManager::class.java)
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_FRONT, "1" to CameraCharacteristics.LENS_FACING_BACK)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            val shadow = shadowOf(characteristics)
            shadow.set(CameraCharacteristics.LENS_FACING, facing)
            shadow.set(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 720)).addOutputSize(Size(640, 480)).build()
            )
            shadowOf(cameraManager).addCamera(id, characteristics)
        }
    }

    /** Gives the preview's SurfaceView a real Surface, as the device does once it is laid out. */
    private fun MainActivity.createPreviewSurface(): SurfaceView {
        // The preview SurfaceView is taken as the container's first child.
        val view = binding.cameraContainer.getChildAt(0) as SurfaceView
        // A SurfaceTexture-backed Surface is a real Surface that a camera session can be given.
        val surface = Surface(SurfaceTexture(0))
        // The proxy answers getSurface with that Surface and every other SurfaceHolder method with
        // null.
        val holder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, _ ->
            if (method.name == "getSurface") surface else null
        } as SurfaceHolder
        // Calls each registered callback's surfaceCreated, iterating over a copy of the list.
        shadowOf(view).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        return view
    }

    /**
     * Null while no camera is open.
     */
    private fun MainActivity.openedCamera(): CameraDevice? =
        MainActivity::class.java.getDeclaredField("cameraDevice").apply { isAccessible = true }.get(this) as CameraDevice?

    @Test
    fun cameraButtonTogglesPreviewWithBackCamera() {
        // The permission is granted up front, so opening goes straight ahead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        addCameras()
        val main = start()
        main.binding.cameraButton.performClick()
        assertEquals(View.VISIBLE, main.binding.cameraContainer.visibility)
        main.createPreviewSurface()
        waitUntil { main.openedCamera() != null }
        // The back camera, id 1, is chosen over the front one.
        assertEquals("1", main.openedCamera()!!.id)

        main.binding.cameraButton.performClick()
        assertEquals(View.GONE, main.binding.cameraContainer.visibility)
        // Hiding the preview also closes the camera.
        assertNull(main.openedCamera())
    }

    @Test
    fun cameraAsksForPermissionWhenNotGranted() {
        addCameras()
        val main = start()
        main.binding.cameraButton.performClick()
        main.createPreviewSurface()
        // Without the permission, the activity requests it and shows a toast instead of opening a
        // camera.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("Необходимо разрешение на использование камеры", lastToast())
        assertNull(main.openedCamera())
    }

    /** A camera frame whose Y plane holds [text] as a QR code in its centre. */
    private fun qrFrame(text: String, side: Int = 400): Image {
        // For side 400 the QR matrix is 200x200, written at offset 100 in both directions so it
        // sits in the centre.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side / 2, side / 2)
        // White background: luminance 255 everywhere.
        val luminance = ByteArray(side * side) { 255.toByte() }
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Dark modules become 0 at row y+100, column x+100 of the Y plane.
            if (matrix[x, y]) luminance[(y + side / 4) * side + x + side / 4] = 0
        }
        // Only the Y plane is given, with row stride equal to the width and one byte per pixel,
        // which is enough for a luminance decoder.
        val plane = object : Image.Plane() {
            override fun getRowStride() = side
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
        }
        return object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = side
            override fun getHeight() = side
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(plane)
            override fun close() {}
        }
    }

    /** Hands a camera frame holding [text] to the activity, as the ImageReader's listener does. */
    private fun MainActivity.decodeFrame(text: String) {
        // Reflection reaches the private method, called the way the frame listener would call it.
        MainActivity::class.java.getDeclaredMethod("processImageForBarcode", Image::class.java)
            .apply { isAccessible = true }.invoke(this, qrFrame(text))
    }

    @Test
    fun codeDecodedFromFrameIsHandledAsScanAndCameraComesBack() {
        // The test expects no answer on this connection, so the send fails and is queued with -1.
        saveConnection("127.0.0.1:9")
        settings.cameraReturnDelay = 1500
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        addCameras()
        val main = start()
        main.binding.cameraButton.performClick()
        val preview = main.createPreviewSurface()
        waitUntil { main.openedCamera() != null }
        advance(1000) // frames are read at most every 200 ms of the clock

        main.decodeFrame("CAM-1")
        // A decoded code hides the preview at once.
        assertEquals(View.GONE, main.binding.cameraContainer.visibility)
        // The failed send posts its ✗ before it writes its row. Waiting for the row without running
        // the looper lets that status animation, whose frames move the clock on, play out first.
        waitUntil(idle = false) { network.failedScansFile.run { exists() && readText().contains(";CAM-1;") } }
        // The preview returns exactly cameraReturnDelay after the decode: hidden at 1499 ms, shown
        // at 1500 ms.
        advance(1499)
        assertEquals(View.GONE, main.binding.cameraContainer.visibility)
        advance(1)
        assertEquals(View.VISIBLE, main.binding.cameraContainer.visibility)
        // Returning builds a new SurfaceView instead of reusing the old one.
        assertNotSame(preview, main.binding.cameraContainer.getChildAt(0))
        assertTrue(network.failedScansFile.readLines().last().contains(";CAM-1;-1;"))
    }

    @Test
    fun secondCameraCodeInDataCollectionStaysShownForItsWholeDuration() {
        settings.workMode = WorkMode.DATA_COLLECTION
        settings.codeFeedbackDuration = 2000
        val main = start()
        // No camera is opened here; frames go to the decoder directly.
        main.decodeFrame("CAM-1")
        waitUntil { main.lastScript().contains("\"CAM-1\"") }
        // Halfway through the first code's 2000 ms.
        advance(1000)
        Thread.sleep(250) // frames are read at most every 200 ms of wall-clock time
        main.decodeFrame("CAM-2")
        waitUntil { main.lastScript().contains("\"CAM-2\"") }
        // The second code gets its own full 2000 ms; the first code's timer must not end it early.
        advance(1999)
        assertTrue(main.lastScript().contains("\"CAM-2\""))
        advance(1)
        assertTrue(main.lastScript().contains("ОТСКАНИРУЙТЕ КОД"))
    }

    private fun MainActivity.holdSettings() {
        // A long click starts the countdown, and idling shows its first toast.
        binding.settingsButton.performLongClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun longPressOnSettingsCountsDownThenLocksAndUnlocks() {
        val main = start()
        main.holdSettings()
        // One toast per second, counting 3, 2, 1; the lock comes at 3000 ms and not before.
        assertEquals("Удерживайте для блокировки: 3", lastToast())
        advance(1000)
        assertEquals("Удерживайте для блокировки: 2", lastToast())
        advance(1000)
        assertEquals("Удерживайте для блокировки: 1", lastToast())
        assertTrue(main.binding.sendButton.isEnabled)
        advance(1000)
        assertTrue(main.isUiLocked)
        with(main.binding) {
            // Locking disables the input, send, camera and reload controls.
            assertEquals(listOf(false, false, false, false), listOf(scannerInput, sendButton, cameraButton, reloadPageButton).map { it.isEnabled })
            // Settings still takes clicks but opens nothing while locked.
            settingsButton.performClick()
        }
        assertNull(shadowOf(main).nextStartedActivity)

        main.holdSettings()
        // Unlocking uses the same three-second countdown.
        assertEquals("Удерживайте для разблокировки: 3", lastToast())
        advance(3000)
        assertFalse(main.isUiLocked)
        assertTrue(main.binding.scannerInput.isEnabled)
    }

    @Test
    fun releasingSettingsButtonBeforeTheEndCancelsTheLock() {
        val main = start()
        main.holdSettings()
        advance(1000)
        // Lifting the finger after one second cancels the lock: there is still no lock 5 s later,
        // and the last toast stays at 2.
        main.binding.settingsButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        advance(5000)
        assertFalse(main.isUiLocked)
        assertEquals("Удерживайте для блокировки: 2", lastToast())
    }
}
