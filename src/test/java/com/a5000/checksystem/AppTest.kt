package com.a5000.checksystem

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Looper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Base of the app's tests: fresh singletons for each test, and waiting for work on Dispatchers.IO. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val settings: SettingsManager get() = SettingsManager.getInstance(app)
    protected val network: NetworkManager get() = NetworkManager.getInstance(app)

    @Before
    fun resetSingletons() {
        SettingsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        NetworkManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper (unless [idle] is false) until [done] holds, for at most [seconds]. */
    protected fun waitUntil(seconds: Long = 10, idle: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Moves the main looper's clock on by [millis], running what falls due. */
    protected fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    protected fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun saveConnection(server: String, type: ConnectionType = ConnectionType.IP) {
        settings.connectionType = type
        settings.serverAddress = server
        settings.login = "operator"
        settings.password = "secret"
        settings.terminal = "7"
        settings.monitor = 2
    }

    /** Writes failed_scans.csv as NetworkManager does, one failed send of each value; returns its text. */
    protected fun queueFailedScans(vararg values: String): String {
        val text = "Дата;Время;Значение;Код_ответа;Ответ\n" + values.joinToString("") { "01.12.2026;10:00:00;$it;-1;Ошибка\n" }
        network.failedScansFile.apply { parentFile!!.mkdirs() }.writeText(text)
        return text
    }

    /** A device with NFC present and switched on. */
    protected fun enableNfc() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    protected fun tagIntent(action: String, vararg id: Int): Intent = Intent(action)
        .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(ByteArray(id.size) { id[it].toByte() }, IntArray(0), arrayOf(), 0L))
}
