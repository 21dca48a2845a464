/*
 * Drives SettingsActivity through its widgets and dialogs and checks what reaches SettingsManager,
 * the exported and imported JSON, the CSV files, the clipboard and toasts. Text fields are saved
 * when they lose focus, so type focuses a field, sets it and then moves focus to testValueInput;
 * switches and radio buttons are set directly. Dialog helpers read the latest AlertDialog, click a
 * list item or button, and idle the main looper so its handler has run before the asserts.
 * Document pickers and the QR scanner are answered through receiveResult, which points the
 * activity at temp files by file URI.
 */
package com.a5000.checksystem

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.a5000.checksystem.databinding.ActivitySettingsBinding
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.integration.android.IntentIntegrator
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {
    /**
     * Set by open; screen reads its binding each time, so open must be called first.
     */
    private lateinit var activity: SettingsActivity
    private val screen: ActivitySettingsBinding get() = activity.binding

    private fun open(): ActivitySettingsBinding {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        return screen
    }

    /** Types into [field] and moves the focus on, as a user leaving the field. */
    private fun type(field: android.widget.EditText, text: String) {
        // The save happens on focus loss, so the field must hold focus before its text changes.
        field.requestFocus()
        field.setText(text)
        // Leaving for another field triggers the save.
        screen.testValueInput.requestFocus()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun chooseItem(which: Int) {
        // Position and id both equal which; items are 0-based in the order the dialog lists them.
        dialog().listView.performItemClick(null, which, which.toLong())
        // The click handler posts work, and idling runs it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun assertFolderDialog() {
        val message = dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        // Export, the failed-scans view and the files-path button all show the same folder, the
        // one holding the failed-scans file.
        assertTrue(message, message.startsWith("Файлы находятся в директории:\n${network.failedScansFile.parent}"))
    }

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Also used as a CSV target, since only the copied bytes are compared.
     */
    private fun tempFile(): File = Files.createTempFile("picked", ".json").toFile()

    @Test
    fun domainAddressLosesSchemeAndFieldsAreSavedOnLeavingThem() {
        open()
        screen.domainConnection.isChecked = true
        // A scheme typed for a domain is stripped from both the field and the stored address.
        type(screen.serverAddressInput, "https://acs.example.org")
        type(screen.loginInput, "guard")
        type(screen.passwordInput, "pw")
        type(screen.terminalInput, "12")
        // A radio button saves at once, with no focus change.
        screen.monitor4.isChecked = true

        assertEquals("acs.example.org", screen.serverAddressInput.text.toString())
        // getServerUrl adds https for a domain.
        assertEquals("https://acs.example.org", settings.getServerUrl())
        assertEquals(listOf("guard", "pw", "12"), listOf(settings.login, settings.password, settings.terminal))
        assertEquals(4, settings.monitor)
    }

    @Test
    fun ipAddressGetsDefaultPortUnlessOneIsGiven() {
        open()
        screen.ipConnection.isChecked = true
        type(screen.serverAddressInput, "10.1.2.3")
        // An IP with no port gets 8081 and an http URL.
        assertEquals("10.1.2.3:8081", settings.serverAddress)
        assertEquals("http://10.1.2.3:8081", settings.getServerUrl())
        type(screen.serverAddressInput, "10.1.2.3:9000")
        assertEquals("10.1.2.3:9000", settings.serverAddress)
        // An explicit http scheme is kept in the URL.
        type(screen.serverAddressInput, "http://10.1.2.3:9000")
        assertEquals("http://10.1.2.3:9000", settings.getServerUrl())
    }

    @Test
    fun scanningRulesAreSaved() {
        open()
        screen.regexEnabledSwitch.isChecked = true
        type(screen.regexPatternInput, "^(\\d+)$")
        type(screen.cameraReturnDelayInput, "1500")
        type(screen.codeFeedbackDurationInput, "2500")
        assertTrue(settings.regexEnabled)
        assertEquals("^(\\d+)$", settings.regexPattern)
        // Delays are stored as Long milliseconds.
        assertEquals(1500L, settings.cameraReturnDelay)
        assertEquals(2500L, settings.codeFeedbackDuration)
    }

    @Test
    fun delaysRefuseZeroAndNegativeNumbers() {
        settings.cameraReturnDelay = 1500
        settings.codeFeedbackDuration = 2500
        open()
        // Zero is refused with a toast; the stored 1500 stays, and the field shows it again.
        type(screen.cameraReturnDelayInput, "0")
        assertEquals("Задержка должна быть больше нуля", lastToast())
        assertEquals(1500L, settings.cameraReturnDelay)
        assertEquals("1500", screen.cameraReturnDelayInput.text.toString())

        // Negative values are refused the same way for the feedback duration.
        type(screen.codeFeedbackDurationInput, "-5")
        assertEquals("Время отображения должно быть больше нуля", lastToast())
        assertEquals(2500L, settings.codeFeedbackDuration)
    }

    @Test
    fun exportGoToFileWritesSettingsJsonAndShowsFolder() {
        saveConnection("10.0.0.5:8000")
        open().exportSettings.performClick()
        // Item 0 writes settingsFile and shows its folder.
        chooseItem(0)
        val written = JSONObject(network.settingsFile.readText())
        assertEquals("10.0.0.5:8000", written.getJSONObject("connection").getString("server"))
        // Connection type and scanning mode are written as enum ordinals.
        assertEquals(ConnectionType.IP.ordinal, written.getJSONObject("connection").getInt("type"))
        assertEquals(ScanningMode.SCANNER.ordinal, written.getJSONObject("scanning").getInt("mode"))
        assertFolderDialog()
    }

    @Test
    fun exportSaveCopyCopiesIntoChosenDocument() {
        saveConnection("10.0.0.5:8000")
        open().exportSettings.performClick()
        // Item 1 asks the system to create a document, then copies the JSON into the chosen URI.
        chooseItem(1)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        val target = tempFile()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        assertEquals(settings.getSettingsAsJson(), target.readText())
        assertEquals("Копия настроек сохранена", lastToast())
    }

    @Test
    fun exportQrCodeShowsSettingsJsonWithSixteenDpPadding() {
        // At 420dpi the density is 2.625, so 16 dp of padding is 42 px.
        RuntimeEnvironment.setQualifiers("420dpi")
        saveConnection("10.0.0.5:8000")
        open().exportSettings.performClick()
        chooseItem(2)
        val image = dialog().findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ImageView
        assertEquals(42, image.paddingLeft)
        val bitmap: Bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // Decoding the shown bitmap proves it holds exactly the settings JSON.
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        assertEquals(settings.getSettingsAsJson(), text)
    }

    /**
     * Builds the JSON to import; the settings are overwritten afterwards, so the import has
     * something to change.
     */
    private fun exported(server: String, type: ConnectionType): String {
        saveConnection(server, type)
        settings.monitor = 5
        settings.regexEnabled = true
        settings.regexPattern = "^(\\w+)$"
        return settings.getSettingsAsJson()
    }

    @Test
    fun importJsonFileAppliesAndShowsImportedValues() {
        val json = exported("10.9.8.7:8000", ConnectionType.IP)
        saveConnection("old.example.org", ConnectionType.DOMAIN)
        settings.regexEnabled = false
        // Turned off here; the imported JSON was exported while retrying was on, so retrying is on
        // again afterwards.
        settings.retryFailedScans = false
        open().importSettings.performClick()
        // Item 1 opens a document picker; item 0 is the QR scan.
        chooseItem(1)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val picked = tempFile().apply { writeText(json) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        assertEquals("Настройки импортированы", lastToast())
        assertEquals("10.9.8.7:8000", settings.serverAddress)
        assertEquals(ConnectionType.IP, settings.connectionType)
        // The screen is refreshed from the imported values, not just the stored settings.
        assertTrue(screen.ipConnection.isChecked)
        assertEquals("10.9.8.7:8000", screen.serverAddressInput.text.toString())
        assertTrue(screen.monitor5.isChecked)
        assertTrue(screen.regexEnabledSwitch.isChecked)
        assertEquals("^(\\w+)$", screen.regexPatternInput.text.toString())
        assertTrue(screen.retryFailedScansSwitch.isChecked)
    }

    @Test
    fun importQrScanAppliesSettingsAndReportsCancelOrOtherCode() {
        val json = exported("qr.example.org", ConnectionType.DOMAIN)
        saveConnection("old.example.org", ConnectionType.DOMAIN)
        open().importSettings.performClick()
        chooseItem(0)
        val scan = shadowOf(activity).nextStartedActivityForResult
        // Item 0 starts the zxing IntentIntegrator scanner.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.component?.className)
        // Cancelling leaves the settings as they were.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Сканирование отменено", lastToast())
        assertEquals("old.example.org", settings.serverAddress)

        // Each receiveResult answers one pending request, so the scan is started again.
        activity.startActivityForResult(scan.intent, scan.requestCode)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://example.org"))
        // A scanned text that is not settings JSON gives an error toast.
        assertEquals("Ошибка импорта настроек", lastToast())

        activity.startActivityForResult(scan.intent, scan.requestCode)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", json))
        assertEquals("qr.example.org", settings.serverAddress)
        assertEquals("qr.example.org", screen.serverAddressInput.text.toString())
    }

    @Test
    fun failedScansViewOffersFolderOrSavedCopy() {
        queueFailedScans("A1")
        open().viewFailedScans.performClick()
        // Item 0 shows the folder; item 1 saves a copy through a picker.
        chooseItem(0)
        assertFolderDialog()

        screen.viewFailedScans.performClick()
        chooseItem(1)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The save request uses NetworkManager's SAVE_CSV_REQUEST_CODE.
        assertEquals(NetworkManager.SAVE_CSV_REQUEST_CODE, request.requestCode)
        val target = tempFile()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // The chosen document receives the queue file's exact text.
        assertEquals(network.failedScansFile.readText(), target.readText())
    }

    @Test
    fun filesPathButtonShowsDocumentsFolderAndCopiesItsPath() {
        open().viewLogPathButton.performClick()
        // Before any scanned data exists, the button only shows a toast.
        assertEquals("Не удалось открыть файл отсканированных данных", lastToast())

        network.saveScannedData("A1", 0, "")
        screen.viewLogPathButton.performClick()
        assertFolderDialog()
        // The positive button copies the folder path to the clipboard.
        click(AlertDialog.BUTTON_POSITIVE)
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)!!
        assertEquals(network.scannedDataFile.parent, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun clearAsksThenDeletesTheFile() {
        network.saveScannedData("A1", 0, "")
        open().clearScannedData.performClick()
        // The negative button keeps the file.
        click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(network.scannedDataFile.exists())
        screen.clearScannedData.performClick()
        // The positive button deletes the file and confirms with a toast.
        click(AlertDialog.BUTTON_POSITIVE)
        assertFalse(network.scannedDataFile.exists())
        assertEquals("Данные удалены", lastToast())
    }
}
