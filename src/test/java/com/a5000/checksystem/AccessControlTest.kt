/*
 * Runs MainActivity and SettingsActivity against AccessControlServer, started in-process on a free
 * port. The tests check which values arrive as POST /accesscontrol requests and how the app shows
 * and records each answer. startServer sends System.out into printed before the server starts, so
 * sentValues can read the request lines the server prints, and stopServer restores the console.
 * saveConnection then points the settings at that port with the credentials the server was started
 * with, so each activity built later talks to it. Tests wait for the status text, the WebView's
 * last script, the two CSV files or toasts through AppTest's waitUntil and advance.
 */
package com.a5000.checksystem

import android.nfc.NfcAdapter
import android.view.KeyEvent
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.AccessControlServer

/** Access-control jobs against the access-control server's stand-in, started in-process. */
class AccessControlTest : AppTest() {
    /**
     * Reassigned when a test restarts the server on its old port.
     */
    private lateinit var server: HttpServer
    /**
     * Newline-separated codes handed to the server; these tests expect them to come back ✓ and
     * other values, such as ZZZ, ✗. The NFC test appends its tag id here.
     */
    private val codes: File = Files.createTempFile("codes", ".txt").toFile().apply { writeText("ABC123\nCARD-77\n") }
    /**
     * Receives everything printed while a test runs, autoflushed so each line is readable at once.
     */
    private val printed = ByteArrayOutputStream()
    private val console = System.out

    @Before
    fun startServer() {
        // Redirected before the server starts, so its first requests are captured too.
        System.setOut(PrintStream(printed, true))
        // Port 0 lets the system pick a free port, which is read back from server.address.
        server = AccessControlServer.start(0, "operator", "secret", codes.toPath())
        saveConnection("127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        server.stop(0)
        // JUnit runs @After even when the test fails, so later tests print to the real console
        // again.
        System.setOut(console)
    }

    /** The values of the POST /accesscontrol requests that the server printed. */
    private fun sentValues(): List<String> = printed.toString().lines()
        .filter { it.startsWith("POST /accesscontrol") }
        .map { Regex("\"value\":\"([^\"]*)\"").find(it)!!.groupValues[1] }

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.status() = binding.connectionStatusText.text.toString()

    @Test
    fun sendButtonSendsTypedCodeAndShowsAllowed() {
        val activity = start()
        activity.binding.scannerInput.setText("ABC123")
        activity.binding.sendButton.performClick()
        // The ✓ arrives only after the server answers, so the looper is run until it appears.
        waitUntil { activity.status() == "✓" }
        waitUntil { shadowOf(activity.binding.webView).lastEvaluatedJavascript?.contains("Значение успешно отправлено") == true }
        assertEquals(listOf("ABC123"), sentValues())
        // A sent value clears the input.
        assertEquals("", activity.binding.scannerInput.text.toString())
        val line = network.scannedDataFile.readLines().last()
        // The row format is date;time;value;HTTP status;response body, here with 200 and the
        // server's JSON.
        assertTrue(line, Regex("""\d\d\.\d\d\.\d{4};\d\d:\d\d:\d\d;ABC123;200;\{"result":"allowed"\}""").matches(line))
        // The password from saveConnection must not show up in any log message.
        assertTrue(ShadowLog.getLogs().none { "secret" in it.msg })
    }

    @Test
    fun enterKeySendsOnceAndShowsDenied() {
        val activity = start()
        activity.binding.scannerInput.setText("ZZZ")
        // Both key-down and key-up of Enter are dispatched; the single entry in sentValues shows
        // that only one of them triggers a send.
        activity.binding.scannerInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        activity.binding.scannerInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitUntil { activity.status() == "✗" }
        assertEquals(listOf("ZZZ"), sentValues())
    }

    @Test
    fun scannerNewlineEndsTheCode() {
        val activity = start()
        // Appending text that ends in a newline acts like a hardware scanner: the newline ends the
        // code and is not part of the sent value.
        activity.binding.scannerInput.append("CARD-77\n")
        waitUntil { activity.status() == "✓" }
        assertEquals(listOf("CARD-77"), sentValues())
    }

    @Test
    fun regexRuleSendsFirstGroupAndRefusesOtherValues() {
        settings.regexEnabled = true
        // With a capture group, only group 1 is expected to be sent: ID:ABC123 goes out as ABC123.
        settings.regexPattern = "^ID:(\\w+)$"
        val activity = start()
        activity.binding.scannerInput.setText("ID:ABC123")
        activity.binding.sendButton.performClick()
        waitUntil { activity.status() == "✓" }

        activity.binding.scannerInput.setText("other")
        activity.binding.sendButton.performClick()
        // A non-matching value is refused with a toast before anything is sent, so no wait is
        // needed.
        assertEquals("Значение не соответствует формату", lastToast())
        // Blank input sends nothing either, so sentValues still holds only ABC123.
        activity.binding.scannerInput.setText("  ")
        activity.binding.sendButton.performClick()
        assertEquals(listOf("ABC123"), sentValues())

        // The pattern changes on the running activity, so the rule is read at send time; with no
        // group, the whole CARD-77 is sent.
        settings.regexPattern = "^CARD-\\d+$"
        activity.binding.scannerInput.setText("CARD-77")
        activity.binding.sendButton.performClick()
        waitUntil { sentValues().size == 2 }
        assertEquals(listOf("ABC123", "CARD-77"), sentValues())
    }

    @Test
    fun failedSendsAreQueuedAndShowFailure() {
        // A wrong password makes the server answer 401.
        settings.password = "wrong"
        val activity = start()
        activity.binding.scannerInput.setText("ABC123")
        activity.binding.sendButton.performClick()
        waitUntil { activity.status() == "✗" }
        waitUntil { shadowOf(activity.binding.webView).lastEvaluatedJavascript?.contains("Ошибка отправки значения") == true }
        // The failed send is queued together with its status code, 401.
        assertTrue(network.failedScansFile.readLines().last().contains(";ABC123;401;"))

        // With the server gone the request cannot connect, and the row records -1 in place of a
        // status.
        server.stop(0)
        activity.binding.scannerInput.setText("CARD-77")
        activity.binding.sendButton.performClick()
        waitUntil { network.failedScansFile.readLines().last().contains(";CARD-77;-1;") }
        // Header plus the 401 row and the -1 row.
        assertEquals(3, network.failedScansFile.readLines().size)
    }

    @Test
    fun queuedScansStayOnceWhileServerIsDownAndAreResentWhenItAnswers() {
        // The saved connection names this port, so the restarted server must reuse it.
        val port = server.address.port
        server.stop(0)
        val queued = queueFailedScans("ABC123", "CARD-77")

        start()
        // At startup the app tries both queued values, and each try adds a scanned-data row,
        // giving the header plus two.
        waitUntil { network.scannedDataFile.exists() && network.scannedDataFile.readLines().size == 3 }
        // Real time for any further failing resends to run; afterwards the queue must still hold
        // each value once, unchanged.
        Thread.sleep(1500)
        assertEquals(queued, network.failedScansFile.readText())

        server = AccessControlServer.start(port, "operator", "secret", codes.toPath())
        // Fresh singletons, so the next activity starts a new resend pass against the now-running
        // server.
        resetSingletons()
        start()
        // The queue file is deleted once every queued value has gone through.
        waitUntil { !network.failedScansFile.exists() }
        assertEquals(listOf("ABC123", "CARD-77"), sentValues())
    }

    @Test
    fun successfulSendResendsQueuedScans() {
        settings.password = "wrong"
        val activity = start()
        activity.binding.scannerInput.setText("CARD-77")
        activity.binding.sendButton.performClick()
        waitUntil { network.failedScansFile.exists() }

        settings.password = "secret"
        activity.binding.scannerInput.setText("ABC123")
        activity.binding.sendButton.performClick()
        waitUntil { !network.failedScansFile.exists() }
        // CARD-77 is first sent with the wrong password; the successful ABC123 then resends the
        // queued CARD-77.
        assertEquals(listOf("CARD-77", "ABC123", "CARD-77"), sentValues())
    }

    @Test
    fun reloadButtonAndPageReconnectLoadAutologinAgain() {
        val activity = start()
        val web = shadowOf(activity.binding.webView)
        val autologin = web.lastLoadedUrl
        // Reload first blanks the page, then loads the autologin URL again after 1000 ms of looper
        // time.
        activity.binding.reloadPageButton.performClick()
        assertEquals("about:blank", web.lastLoadedUrl)
        advance(1000)
        assertEquals(autologin, web.lastLoadedUrl)

        // Blanking first makes the later autologin URL a fresh load.
        activity.binding.webView.loadUrl("about:blank")
        val page = web.getJavascriptInterface("Android")
        // Calls reconnect on the page's Android JavaScript interface by reflection, as page script
        // would.
        page.javaClass.getMethod("reconnect").apply { isAccessible = true }.invoke(page)
        waitUntil { web.lastLoadedUrl == autologin }
    }

    @Test
    fun settingsTestConnectionSendsTestValue() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().binding
        // With an empty test value, only a toast appears and nothing is sent.
        screen.testConnectionButton.performClick()
        assertEquals("Введите тестовое значение", lastToast())

        screen.testValueInput.setText("ABC123")
        screen.testConnectionButton.performClick()
        // The button stays disabled while the check runs and gets its label back afterwards.
        assertFalse(screen.testConnectionButton.isEnabled)
        waitUntil { screen.testConnectionButton.isEnabled }
        assertEquals("Соединение успешно проверено", lastToast())
        assertEquals("Проверить соединение", screen.testConnectionButton.text.toString())

        // With the server stopped the check fails, and sentValues shows that no second request
        // arrived.
        server.stop(0)
        screen.testConnectionButton.performClick()
        waitUntil { screen.testConnectionButton.isEnabled }
        assertEquals("Проверка соединения не удалась", lastToast())
        assertEquals(listOf("ABC123"), sentValues())
    }

    @Test
    fun settingsRetryButtonResendsFailedScans() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().binding
        screen.retryFailedScans.performClick()
        // With an empty queue, only a toast appears.
        assertEquals("Нет неудачных сканирований для повторной отправки", lastToast())

        queueFailedScans("CARD-77")
        screen.retryFailedScans.performClick()
        waitUntil { !network.failedScansFile.exists() }
        assertEquals(listOf("CARD-77"), sentValues())
    }

    @Test
    fun retrySwitchOffStopsAutomaticResendsButNotTheButton() {
        queueFailedScans("CARD-77")
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().binding
        // Retrying is on by default.
        assertTrue(screen.retryFailedScansSwitch.isChecked)
        screen.retryFailedScansSwitch.isChecked = false

        val activity = start()
        activity.binding.scannerInput.setText("ABC123")
        activity.binding.sendButton.performClick()
        waitUntil { activity.status() == "✓" }
        // Half a second for any automatic resend to show up; none may arrive.
        Thread.sleep(500)
        assertEquals(listOf("ABC123"), sentValues())

        // The manual button still resends the queue while the switch is off.
        screen.retryFailedScans.performClick()
        waitUntil { !network.failedScansFile.exists() }
        assertEquals(listOf("ABC123", "CARD-77"), sentValues())
    }

    @Test
    fun nfcTagIsSentAsLowerCaseHex() {
        enableNfc()
        // The server must know the tag's code to answer ✓.
        codes.appendText("0abc01\n")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Tag id bytes 0A BC 01 become lowercase hex with two digits per byte: 0abc01.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, 0x0A, 0xBC, 0x01))
        waitUntil { controller.get().status() == "✓" }
        assertEquals(listOf("0abc01"), sentValues())
    }
}
