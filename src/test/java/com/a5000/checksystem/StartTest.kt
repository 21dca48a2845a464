/*
 * Robolectric tests of the app's start-up. Each test saves a connection with saveConnection,
 * builds MainActivity, then checks what its WebView was told to load or which screen its settings
 * button opens. No page is actually fetched: the shadow WebView records the last requested URL,
 * and page events are fired by hand on the registered WebViewClient.
 */
package com.a5000.checksystem

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class StartTest : AppTest() {
    @Test
    fun mainActivityLoadsAutologinPageOfSavedSettings() {
        saveConnection("example.org", ConnectionType.DOMAIN)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(
            "https://example.org/#/autologin?login=operator&password=secret&terminal=7&monitor=2",
            shadowOf(activity.binding.webView).lastLoadedUrl
        )
    }

    @Test
    fun autologinEncodesCredentialsAndPageEventsLogNoPassword() {
        saveConnection("example.org", ConnectionType.DOMAIN)
        // Set after saveConnection and before the activity is built, so the URL uses this
        // password. In the URL, & would otherwise start a new query parameter and # a fragment,
        // hence %26 and %23.
        settings.password = "p&ss#1"
        val web = Robolectric.buildActivity(MainActivity::class.java).setup().get().binding.webView
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("https://example.org/#/autologin?login=operator&password=p%26ss%231&terminal=7&monitor=2", url)
        // Robolectric loads no page, so the client's callbacks are called directly to trigger
        // whatever logging they do.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        // Only the encoded form is searched for, since that is the form carried by the URL passed
        // to the callbacks.
        assertTrue(ShadowLog.getLogs().none { "p%26ss%231" in it.msg })
    }

    @Test
    fun mainActivityLoadsNothingWithoutLogin() {
        saveConnection("example.org")
        // Clearing the login after saving means the test expects no URL at all, not one with an
        // empty login.
        settings.login = ""
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun settingsButtonOpensSettingsShowingSavedValues() {
        saveConnection("10.0.0.5:8000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.settingsButton.performClick()
        // Robolectric only records the started intent, so it is handed to a fresh SettingsActivity
        // below to reproduce the navigation.
        val started: Intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component?.className)

        val screen = Robolectric.buildActivity(SettingsActivity::class.java, started).setup().get().binding
        assertTrue(screen.ipConnection.isChecked)
        assertEquals("10.0.0.5:8000", screen.serverAddressInput.text.toString())
        assertEquals("operator", screen.loginInput.text.toString())
        assertEquals("secret", screen.passwordInput.text.toString())
        assertEquals("7", screen.terminalInput.text.toString())
        assertTrue(screen.monitor2.isChecked)
        assertTrue(screen.accessControlMode.isChecked)
    }
}
