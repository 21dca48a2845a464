/*
 * Runs the scanning screen: codes come from the scanner text field, from NFC tags, or from camera
 * frames decoded with ZXing, and typed and NFC input is first filtered through an optional regex
 * from SettingsManager. isDataCollectionMode, refreshed by checkWorkMode in onCreate, onResume and
 * on the settings broadcast, picks the route for every code. In data-collection mode an inline
 * HTML page is shown and codes are saved with NetworkManager.saveScannedData, followed by a timed
 * 'code read' display. In access-control mode the WebView loads the server page with login,
 * password and terminal in the URL, and codes go to NetworkManager.sendScanRequest. Camera state
 * is spread over isCameraModeEnabled, isCameraActive and the device and reader fields, and all
 * camera callbacks and delayed resets run through handlers on the main looper.
 */
package com.a5000.checksystem

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.a5000.checksystem.databinding.ActivityMainBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    /**
     * Assigned first in onCreate. Every setup method and callback reaches the views through it, so
     * nothing that touches the UI may run before that assignment.
     */
    internal lateinit var binding: ActivityMainBinding
    /**
     * Both managers are obtained lazily on first use. The first reads happen inside onCreate, once
     * the activity can serve as a context.
     */
    internal val settingsManager by lazy { SettingsManager.getInstance(this) }
    internal val networkManager by lazy { NetworkManager.getInstance(this) }
    private lateinit var nfcAdapter: NfcAdapter
    /**
     * The user's camera toggle, flipped by cameraButton. It outlives pause and resume: onResume
     * reopens the preview when this is true and isCameraActive is false, and a delayed camera
     * return fires only while it is still true.
     */
    private var isCameraModeEnabled = false
    private var cameraDevice: CameraDevice? = null
    /**
     * Assigned in the session's onConfigured and never read back. Closing cameraDevice in
     * stopCamera ends the session along with the device.
     */
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    /**
     * Runs the camera open and session callbacks, the ImageReader listener and the delayed camera
     * return. Because it is bound to the main looper, frame decoding shares the UI thread.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())
    /**
     * Carries only the timer that resets the 'code read' page, so clearing all of its callbacks
     * cancels exactly that pending reset.
     */
    internal var codeFeedbackHandler = Handler(Looper.getMainLooper())
    /**
     * Carries resetScreenRunnable for data-collection scans from the text field. processNfcTag
     * clears every callback on it before showing a new code.
     */
    internal val handler = Handler(Looper.getMainLooper()) 
    private var cameraReturnRunnable: Runnable? = null
    private var resetScreenRunnable: Runnable? = null
    internal val TAG = "MainActivity"
    /**
     * Becomes true only in onPageFinished. It is cleared on load errors, on a hard reload and when
     * the settings broadcast arrives. checkWorkMode and onCreate load the login URL only while it
     * is false.
     */
    private var isPageLoaded = false
    private var codeFeedbackRunnable: Runnable? = null
    private var isCameraActive = false
    /**
     * Time of the last frame that got past the 200 ms throttle in processImageForBarcode. Frames
     * arriving sooner are dropped without being decoded.
     */
    private var lastImageProcessTime = 0L
    private var isDataCollectionMode = false
    /**
     * Set by showScanFeedback and cleared once its reset script has run. While it is true,
     * showDataCollectionScreen does not reload the page, so a mode check from onResume or a
     * settings change leaves the displayed code in place.
     */
    private var isShowingScannedCode = false
    /**
     * When true, taps on the settings button are ignored and updateUIForLockState disables the
     * input controls. onCreate always starts unlocked.
     */
    internal var isUiLocked = false
    /**
     * Reset to LOCK_TIMEOUT on every long press of the settings button, just before a fresh
     * LockCountDownRunnable is posted.
     */
    internal var lockCountDown = 0
    internal var lockTimerHandler = Handler(Looper.getMainLooper())
    private var lockTimerRunnable: Runnable? = null
    companion object {
        /**
         * Must equal the value checked in onRequestPermissionsResult. Any number not used by
         * another permission request will do.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 1001
    }
    /**
     * Starting count given to lockCountDown by a long press on the settings button.
     */
    private val LOCK_TIMEOUT = 3
    /**
     * Setup order matters. binding has to exist before any setup call. setupScannerOverlay runs
     * after setupScannerInput, so the editor-action listener set in setupScannerOverlay is the one
     * scannerInput keeps. All steps share one try, so an exception stops the remaining setup and
     * is reported only by a toast and a log.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate начат")
        try {
            binding = ActivityMainBinding.inflate(layoutInflater)
            setContentView(binding.root)
            setupWebView()
            setupScannerInput()
            setupScannerOverlay()
            setupButtons()
            setupNfc()
            setupConnectionStatusCallback()
            setupCameraButton()
            // NetworkManager's retry loop is started only if the setting is on at startup. A later
            // change to the setting does not start or stop it here.
            if (settingsManager.retryFailedScans) networkManager.startRetryingFailedScans()
            // Paired with unregisterReceiver in onDestroy. A broadcast with this action re-reads
            // the work mode and reloads the page.
            registerReceiver(settingsChangedReceiver, IntentFilter("com.a5000.checksystem.SETTINGS_CHANGED"))
            // Keeps the soft keyboard closed when the window opens. setupScannerInput keeps it
            // closed afterwards.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // Must run before the check below, because it sets isDataCollectionMode, and in
            // access-control mode it may already start loading the login URL.
            checkWorkMode()
            isUiLocked = false
            updateUIForLockState()
            // The login page is loaded only in access-control mode. The data-collection page has
            // already been loaded by checkWorkMode.
            if (!isDataCollectionMode && !isPageLoaded) {
                Log.d(TAG, "Страница не загружена в onCreate, вызываем loadInitialUrl")
                loadInitialUrl()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка в onCreate", e)
            Toast.makeText(this, "Ошибка инициализации приложения: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Cancels any pending camera return as well as closing the camera. If onCreate failed before
     * registering the receiver, unregisterReceiver throws IllegalArgumentException and the catch
     * only logs it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            stopCameraActivities()
            unregisterReceiver(settingsChangedReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при отмене регистрации приемника", e)
        }
    }
    /**
     * Configures the WebView. JavaScript and DOM storage are on, the HTTP cache is bypassed so
     * every load fetches from the network, and WebAppInterface is bridged in. The client keeps
     * every navigation in this view, replaces failed loads with an inline error page, refuses
     * pages with certificate errors and logs every request.
     */
    private fun setupWebView() {
        Log.d(TAG, "Настройка WebView")
        try {
            binding.webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                // Lets an HTTPS page pull in HTTP subresources instead of having them blocked.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                defaultTextEncodingName = "UTF-8"
                allowContentAccess = true
                allowFileAccess = true
                databaseEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptCanOpenWindowsAutomatically = true
                // LOAD_NO_CACHE makes each load fetch from the network. The reload button sets it
                // again before reloading.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                setGeolocationEnabled(true)
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
            }
            // Makes WebAppInterface visible to page scripts as window.Android, so the page can
            // call Android.reconnect().
            binding.webView.addJavascriptInterface(WebAppInterface(), "Android")
            binding.webView.webViewClient = object : WebViewClient() {
                // The URL is loaded into the same view and true is returned, so no link is handed
                // to another app. When view or url is null, nothing loads but the navigation is
                // still cancelled.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.d(TAG, "shouldOverrideUrlLoading вызван с URL: $url")
                    if (url != null && view != null) {
                        try {
                            view.loadUrl(url)
                        } catch (e: Exception) {
                            Log.e(TAG, "Ошибка при загрузке URL: $url", e)
                            Toast.makeText(this@MainActivity, "Ошибка при загрузке страницы: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    return true
                }
                // Shows a small inline page with the error description and a button that reloads
                // it. isPageLoaded is cleared so the state reflects the failed server page.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    Log.e(TAG, "Ошибка загрузки страницы: $errorCode - $description, URL: $failingUrl")
                    try {
                        // about:blank is loaded first to stop the failed page. loadData then shows
                        // the error text.
                        view?.loadUrl("about:blank")
                        view?.loadData("<html><body style='margin:20px;font-family:sans-serif;'><h3>Ошибка соединения</h3><p>Не удалось загрузить страницу: $description</p><button onclick='window.location.reload()'>Попробовать снова</button></body></html>", "text/html", "UTF-8")
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка при обработке ошибки WebView", e)
                    }
                    isPageLoaded = false
                }
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Log.d(TAG, "Начало загрузки страницы: ${maskPassword(url)}")
                }
                // This is the only place isPageLoaded becomes true. It also fires for about:blank
                // and for the inline pages loaded with loadData.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.d(TAG, "Страница загружена: ${maskPassword(url)}")
                    isPageLoaded = true
                }
                // Cancelling the handler rejects the certificate, so a page with any SSL error
                // fails to load instead of going on.
                override fun onReceivedSslError(view: WebView?, handler: android.webkit.SslErrorHandler?, error: android.net.http.SslError?) {
                    Log.w(TAG, "SSL Error: ${error?.primaryError}")
                    handler?.cancel()
                }
                // Only logs the request and returns the default, so WebView loads every resource
                // normally. WebView calls this method off the UI thread.
                override fun shouldInterceptRequest(view: WebView?, request: android.webkit.WebResourceRequest?): android.webkit.WebResourceResponse? {
                    Log.d(TAG, "=== WebView запрос ===")
                    Log.d(TAG, "Метод: ${request?.method}")
                    Log.d(TAG, "URL: ${request?.url}")
                    Log.d(TAG, "Заголовки: ${request?.requestHeaders}")
                    Log.d(TAG, "Время: ${System.currentTimeMillis()}")
                    Log.d(TAG, "=====================")
                    return super.shouldInterceptRequest(view, request)
                }
            }
            binding.webView.apply {
                // Consuming the long press suppresses text selection and the context menu on the
                // page.
                setOnLongClickListener { true }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при настройке WebView", e)
            Toast.makeText(this, "Ошибка инициализации WebView: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Wires four ways to submit the scanner field: a hardware Enter key, an IME send or done
     * action, a trailing newline in the text, and the send button. Each path ends in
     * sendScannedValue(), which reads and trims the field.
     */
    private fun setupScannerOverlay() {
        binding.scannerOverlay.visibility = View.VISIBLE
        binding.scannerInput.requestFocus()
        Log.d(TAG, "Поле ввода получило фокус")
        // Only ACTION_DOWN submits, so one Enter press gives one submission. Returning true
        // consumes the key, so the field gets no newline from it.
        binding.scannerInput.setOnKeyListener { _, keyCode, event ->
            Log.d(TAG, "Нажата клавиша: $keyCode, event: $event")
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                Log.d(TAG, "Обнаружен Enter, отправляем значение")
                sendScannedValue()
                true
            } else {
                false
            }
        }
        // TextView holds a single editor-action listener. Since onCreate calls this method after
        // setupScannerInput, this listener replaces the one set there.
        binding.scannerInput.setOnEditorActionListener { _, actionId, _ ->
            Log.d(TAG, "Получено действие редактора: $actionId")
            when (actionId) {
                EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE -> {
                    Log.d(TAG, "Запуск отправки значения по действию редактора")
                    sendScannedValue()
                    true
                }
                else -> false
            }
        }
        // This watcher is added alongside the one from setupScannerInput, and both run on every
        // edit.
        binding.scannerInput.addTextChangedListener(object : TextWatcher {
            // Length before the current edit. afterTextChanged compares against it to tell an
            // insertion from a deletion or a clear.
            private var previousLength = 0
            private var isUserInput = true
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousLength = s?.length ?: 0
                Log.d(TAG, "beforeTextChanged: $s, start: $start, count: $count, after: $after")
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "onTextChanged: $s, start: $start, before: $before, count: $count")
            }
            override fun afterTextChanged(s: Editable?) {
                Log.d(TAG, "afterTextChanged: $s")
                if (s == null) return
                // Handles scanners that end a code with a newline. For example '1234' becomes
                // '1234\n' (length 4 to 5), so the newline is deleted and '1234' is sent. The
                // deletion re-enters this watcher with previousLength 5 and length 4, which fails
                // the check, so there is no loop.
                if (s.length > previousLength && s.endsWith('\n')) {
                    Log.d(TAG, "Обнаружен перенос строки, удаляем его и отправляем значение")
                    s.delete(s.length - 1, s.length)
                    sendScannedValue()
                } else if (s.length > previousLength && !isUserInput) {
                    Log.d(TAG, "Автоматический ввод, проверяем на перенос строки")
                    if (s.endsWith('\n')) {
                        s.delete(s.length - 1, s.length)
                        sendScannedValue()
                    }
                }
            }
        })
        binding.sendButton.setOnClickListener {
            Log.d(TAG, "Нажата кнопка отправки")
            sendScannedValue()
        }
    }
    /**
     * trim removes surrounding whitespace, including a newline left by a scanner, before
     * validation.
     */
    private fun sendScannedValue() {
        val value = binding.scannerInput.text.toString().trim()
        sendScannedValue(value)
    }
    /**
     * Rejects empty values with only a log, then checks the optional regex and starts
     * processScannedValue in a coroutine. A value that does not match, or a pattern that fails to
     * compile, is rejected with a toast and the field keeps its text. The field is cleared only in
     * SCANNER mode. processScannedValue receives the raw value and applies the pattern again, so
     * the extraction logged here only feeds the log.
     */
    private fun sendScannedValue(value: String) {
        Log.i(TAG, "================================================")
        Log.i(TAG, "НАЧАЛО ПРОЦЕССА ОТПРАВКИ")
        Log.i(TAG, "Подготовка к отправке значения: '$value'")
        Log.i(TAG, "Текущий поток: ${Thread.currentThread().name}")
        if (value.isNotEmpty()) {
            if (settingsManager.regexEnabled && settingsManager.regexPattern.isNotEmpty()) {
                try {
                    val regex = settingsManager.regexPattern.toRegex()
                    val matchResult = regex.find(value)
                    if (matchResult != null) {
                        // Capturing group 1 wins when it exists: pattern ID(\d+) on 'ID42' gives
                        // '42'. Without a capturing group, e.g. \d+ on 'ab12', the result is the
                        // whole input 'ab12', not just the match.
                        val extractedValue = matchResult.groups.elementAtOrNull(1)?.value ?: value
                        Log.i(TAG, "Извлеченное значение после применения регулярного выражения: '$extractedValue'")
                        if (settingsManager.scanningMode == ScanningMode.SCANNER) {
                            binding.scannerInput.text?.clear()
                        }
                        Log.i(TAG, "Запуск корутины для отправки извлеченного значения")
                        // lifecycleScope coroutines are cancelled when the activity is destroyed,
                        // so a pending submission is dropped with it.
                        lifecycleScope.launch {
                            processScannedValue(value)
                        }
                        return
                    } else {
                        Log.w(TAG, "Значение не соответствует регулярному выражению: ${settingsManager.regexPattern}")
                        Toast.makeText(this, "Значение не соответствует формату", Toast.LENGTH_SHORT).show()
                        return
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при применении регулярного выражения", e)
                    Toast.makeText(this, "Ошибка в регулярном выражении: ${e.message}", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            if (settingsManager.scanningMode == ScanningMode.SCANNER) {
                binding.scannerInput.text?.clear()
            }
            Log.i(TAG, "Запуск корутины для отправки значения")
            lifecycleScope.launch {
                processScannedValue(value)
            }
        } else {
            Log.w(TAG, "Попытка отправить пустое значение")
        }
        Log.i(TAG, "КОНЕЦ ПРОЦЕССА ОТПРАВКИ")
        Log.i(TAG, "================================================")
    }
    /**
     * Applies the regex again and routes by mode. In data collection it hides the camera, shows
     * feedback, saves locally and schedules a status text reset, all on the UI thread. In access
     * control it hands the value to processScanRequest in a new coroutine. Any exception here is
     * only logged.
     */
    private fun processScannedValue(value: String) {
        try {
            val processedValue = if (settingsManager.regexEnabled && settingsManager.regexPattern.isNotEmpty()) {
                val pattern = settingsManager.regexPattern
                if (pattern.isNotEmpty()) {
                    try {
                        val regex = pattern.toRegex()
                        // Falls back to the raw value when nothing matches or the pattern has no
                        // group 1. groupValues gives an empty string for an optional group 1 that
                        // took no part in the match.
                        regex.find(value)?.groupValues?.getOrNull(1) ?: value
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка при обработке регулярного выражения: ${e.message}")
                        value
                    }
                } else value
            } else value
            if (isDataCollectionMode) {
                runOnUiThread {
                    binding.connectionStatusContainer.visibility = View.GONE
                    hideCamera()
                    showScanFeedback(processedValue)
                    networkManager.saveScannedData(processedValue, 0, "")
                    // Created once and then reused, so removeCallbacks on the next scan finds the
                    // pending instance and the reset timer restarts instead of running twice.
                    if (resetScreenRunnable == null) {
                        resetScreenRunnable = Runnable {
                            binding.connectionStatusText.text = "Отсканируйте код"
                            binding.connectionStatusText.setTextColor(Color.BLACK)
                        }
                    }
                    handler.removeCallbacks(resetScreenRunnable!!)
                    // postDelayed reads this setting as milliseconds; for example, 3000 leaves the
                    // text in place for 3 s after the latest scan.
                    val resetDelay = settingsManager.codeFeedbackDuration
                    handler.postDelayed(resetScreenRunnable!!, resetDelay)
                }
            } else {
                lifecycleScope.launch {
                    processScanRequest(processedValue)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при обработке отсканированного значения: ${e.message}")
        }
    }
    /**
     * Sends the value through NetworkManager and shows the outcome on the main thread. Any
     * exception, including one thrown by the send, goes to showScanError instead of
     * showScanResult.
     */
    private suspend fun processScanRequest(value: String) {
        try {
            Log.i(TAG, "Запуск отправки значения через NetworkManager")
            val success = networkManager.sendScanRequest(value)
            Log.i(TAG, "Результат отправки: $success")
            withContext(Dispatchers.Main) {
                showScanResult(success)
            }
        } catch (e: Exception) {
            Log.e(TAG, "ИСКЛЮЧЕНИЕ ПРИ ОТПРАВКЕ ЗНАЧЕНИЯ", e)
            Log.e(TAG, "Тип исключения: ${e.javaClass.simpleName}")
            Log.e(TAG, "Сообщение об ошибке: ${e.message}")
            withContext(Dispatchers.Main) {
                showScanError(e)
            }
        }
    }
    private fun setupButtons() {
        binding.settingsButton.setOnClickListener {
            // While the UI is locked, short taps on the settings button do nothing.
            if (!isUiLocked) {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
        }
        // Restarts the lock countdown. Any pending countdown step is removed first, so repeated
        // long presses never leave two countdowns posted. lockCountDown is reset to 3 and the new
        // runnable is posted at once. Returning true consumes the long press, so no click follows
        // it.
        binding.settingsButton.setOnLongClickListener {
            lockTimerRunnable?.let { lockTimerHandler.removeCallbacks(it) }
            lockCountDown = LOCK_TIMEOUT
            lockTimerRunnable = LockCountDownRunnable(this)
            lockTimerHandler.post(lockTimerRunnable!!)
            true
        }
        // Lifting or cancelling the touch removes the pending countdown step. Returning false
        // leaves click and long-click detection to the button itself.
        binding.settingsButton.setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_CANCEL -> {
                    lockTimerRunnable?.let { lockTimerHandler.removeCallbacks(it) }
                }
            }
            false
        }
        // Hard reload. It clears the cache, history, form data, SSL decisions, find matches,
        // cookies and web storage, blanks the page, then loads the login URL again after 1000 ms.
        binding.reloadPageButton.setOnClickListener {
            Log.d(TAG, "Жесткая перезагрузка страницы...")
            binding.webView.clearCache(true)
            binding.webView.clearHistory()
            binding.webView.clearFormData()
            binding.webView.clearSslPreferences()
            binding.webView.clearMatches()
            binding.webView.settings.apply {
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = false
                javaScriptEnabled = true
            }
            binding.webView.loadUrl("about:blank")
            android.webkit.CookieManager.getInstance().removeAllCookies(null)
            android.webkit.WebStorage.getInstance().deleteAllData()
            // isPageLoaded is reset inside the delayed block. That way a finish event from
            // about:blank arriving during the delay cannot leave it true before the new load.
            binding.webView.postDelayed({
                isPageLoaded = false
                Log.d(TAG, "Перезагрузка - загружаем URL заново")
                loadInitialUrl()
            }, 1000)
        }
    }
    /**
     * Builds the login URL from settings and loads it. If the server address, login, password or
     * terminal is empty, the load is skipped with only a log. Login 'a b' and terminal 'T1' give
     * <server>/#/autologin?login=a%20b&password=…&terminal=T1&monitor=<monitor>, with monitor
     * inserted unencoded. The parameters follow '#', so they are part of the fragment read by the
     * page's script, not of the HTTP request.
     */
    private fun loadInitialUrl() {
        try {
            if (settingsManager.serverAddress.isEmpty() ||
                settingsManager.login.isEmpty() ||
                settingsManager.password.isEmpty() ||
                settingsManager.terminal.isEmpty()) {
                Log.e(TAG, "Не все настройки заполнены")
                return
            }
            val serverUrl = settingsManager.getServerUrl()
            if (serverUrl.isNotEmpty()) {
                val url = "$serverUrl/#/autologin" +
                    "?login=${Uri.encode(settingsManager.login)}" +
                    "&password=${Uri.encode(settingsManager.password)}" +
                    "&terminal=${Uri.encode(settingsManager.terminal)}" +
                    "&monitor=${settingsManager.monitor}"
                // The masked copy goes to the log. The real URL is only passed to loadUrl.
                Log.d(TAG, "Загрузка URL: ${maskPassword(url)}")
                binding.webView.loadUrl(url)
            } else {
                Log.e(TAG, "Не удалось сформировать базовый URL")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при загрузке URL", e)
        }
    }
    // The password is masked in the log output
    private fun maskPassword(url: String?) = url?.replace(Regex("password=[^&]*"), "password=***")
    /**
     * Acts only on the settings-changed action. It re-reads the work mode, and in access-control
     * mode it reloads the login URL so a changed server or credentials take effect.
     */
    private val settingsChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.a5000.checksystem.SETTINGS_CHANGED") {
                Log.d(TAG, "Получено уведомление об изменении настроек")
                checkWorkMode()
                if (!isDataCollectionMode) {
                    isPageLoaded = false
                    loadInitialUrl()
                }
            }
        }
    }
    /**
     * Re-reads the work mode, gives focus back to the scanner field and reopens the camera if the
     * toggle is on. It then enables NFC foreground dispatch, so tags reach this activity while it
     * is in front.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume запущен")
        try {
            checkWorkMode()
            if (isDataCollectionMode) {
                binding.connectionStatusContainer.visibility = View.GONE
            }
            binding.scannerInput.requestFocus()
            binding.scannerOverlay.visibility = View.VISIBLE
            if (isCameraModeEnabled && !isCameraActive) {
                Log.d(TAG, "Восстанавливаем работу камеры")
                showCamera()
            }
            // If setupNfc left nfcAdapter uninitialized, reading it here throws. The catch below
            // logs it after the camera and focus steps have already run.
            nfcAdapter.let { adapter ->
                val intent = Intent(this, javaClass).apply {
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                // FLAG_MUTABLE lets the system add the tag extras to this intent.
                // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val ndefFilter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
                val techFilter = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
                val tagFilter = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
                val filters = arrayOf(ndefFilter, techFilter, tagFilter)
                // Each inner array names one technology. A tag matches when it supports every
                // entry of any one array, so a tag with any of these seven technologies is
                // dispatched.
                val techLists = arrayOf<Array<String>>(
                    arrayOf(android.nfc.tech.NfcA::class.java.name),
                    arrayOf(android.nfc.tech.NfcB::class.java.name),
                    arrayOf(android.nfc.tech.NfcF::class.java.name),
                    arrayOf(android.nfc.tech.NfcV::class.java.name),
                    arrayOf(android.nfc.tech.IsoDep::class.java.name),
                    arrayOf(android.nfc.tech.MifareClassic::class.java.name),
                    arrayOf(android.nfc.tech.MifareUltralight::class.java.name)
                )
                Log.d(TAG, "Включаем NFC foreground dispatch")
                // Foreground dispatch may only be enabled while the activity is resumed. onPause
                // disables it again.
                adapter.enableForegroundDispatch(this, pendingIntent, filters, techLists)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка в onResume", e)
        }
    }
    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground. onResume reopens it if
        // the toggle is still on.
        stopCamera()
        // The adapter stays uninitialized on devices without NFC
        if (::nfcAdapter.isInitialized) {
            nfcAdapter.let { adapter ->
                adapter.disableForegroundDispatch(this)
            }
        }
    }
    override fun onStop() {
        super.onStop()
        // A second stop after onPause does no harm, because stopCamera nulls the device and reader
        // after closing them.
        stopCamera()
    }
    /**
     * Dispatched tags arrive here because of the SINGLE_TOP PendingIntent. setIntent makes
     * getIntent return this latest intent. All three NFC actions take the same path.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "================================================")
        Log.d(TAG, "onNewIntent вызван")
        Log.d(TAG, "Action: ${intent.action}")
        Log.d(TAG, "Категории: ${intent.categories}")
        Log.d(TAG, "Тип: ${intent.type}")
        Log.d(TAG, "Данные: ${intent.data}")
        Log.d(TAG, "Extras: ${intent.extras?.keySet()?.joinToString()}")
        setIntent(intent)
        when (intent.action) {
            NfcAdapter.ACTION_TECH_DISCOVERED -> {
                Log.d(TAG, "Обнаружено NFC действие TECH_DISCOVERED")
                handleNfcTag(intent)
            }
            NfcAdapter.ACTION_TAG_DISCOVERED -> {
                Log.d(TAG, "Обнаружено NFC действие TAG_DISCOVERED")
                handleNfcTag(intent)
            }
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                Log.d(TAG, "Обнаружено NFC действие NDEF_DISCOVERED")
                handleNfcTag(intent)
            }
            else -> Log.d(TAG, "Получено неизвестное действие: ${intent.action}")
        }
        Log.d(TAG, "================================================")
    }
    /**
     * Reads the Tag from the intent extras. NDEF messages are only counted in the log: processing
     * uses only the tag ID.
     */
    private fun handleNfcTag(intent: Intent) {
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null) {
            Log.d(TAG, "Получен NFC тег:")
            Log.d(TAG, "ID: ${bytesToHexString(tag.id)}")
            Log.d(TAG, "Технологии: ${tag.techList.joinToString()}")
            val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            if (rawMsgs != null) {
                Log.d(TAG, "Найдены NDEF сообщения: ${rawMsgs.size}")                
            }
            processNfcTag(tag)
        } else {
            Log.e(TAG, "NFC тег равен null")
            Toast.makeText(this, "Ошибка чтения NFC метки: тег не найден", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Turns the tag ID into lowercase hex and filters it through the regex like typed input. In
     * data collection it then saves on an IO coroutine, cancels every pending reset on both
     * handlers and shows the 'code read' page. Otherwise it passes the value to
     * handleScannedValue. Both paths vibrate for 100 ms when VIBRATE is granted.
     */
    private fun processNfcTag(tag: Tag) {
        try {
            val newValue = bytesToHexString(tag.id)
            Log.i(TAG, "================================================")
            Log.i(TAG, "НАЧАЛО ОБРАБОТКИ NFC")
            Log.i(TAG, "Обнаружена NFC метка с ID: $newValue")
            Log.i(TAG, "Поддерживаемые технологии: ${tag.techList.joinToString()}")
            val processedValue = if (settingsManager.regexEnabled && settingsManager.regexPattern.isNotEmpty()) {
                try {
                    val regex = settingsManager.regexPattern.toRegex()
                    val matchResult = regex.find(newValue)
                    if (matchResult != null) {
                        // Same group-1 rule as typed input: pattern ^(.{8}) on '04a1b2c3d4e5f6'
                        // gives '04a1b2c3'.
                        val extractedValue = matchResult.groups.elementAtOrNull(1)?.value ?: newValue
                        Log.i(TAG, "Извлеченное значение из NFC ID: '$extractedValue'")
                        extractedValue
                    } else {
                        Log.w(TAG, "NFC ID не соответствует регулярному выражению: ${settingsManager.regexPattern}")
                        runOnUiThread {
                            Toast.makeText(this, "NFC ID не соответствует формату", Toast.LENGTH_SHORT).show()
                        }
                        // This return leaves processNfcTag itself, so a tag that does not match is
                        // neither saved nor sent.
                        return
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при применении регулярного выражения к NFC ID", e)
                    runOnUiThread {
                        Toast.makeText(this, "Ошибка в регулярном выражении: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
            } else {
                newValue
            }
            // onNewIntent runs on the main thread, so runOnUiThread runs this block immediately
            // instead of posting it.
            runOnUiThread {
                if (isDataCollectionMode) {
                    Log.d(TAG, "Обработка NFC в режиме сбора данных")
                    lifecycleScope.launch(Dispatchers.IO) {
                        saveNfcTag(processedValue)
                    }
                    val currentDisplayTime = settingsManager.codeFeedbackDuration
                    Log.d(TAG, "NFC: Время отображения результата: ${currentDisplayTime} мс")
                    // Removing all callbacks on both handlers drops a pending resetScreenRunnable
                    // and the previous feedback reset. showScanFeedback then schedules a single
                    // fresh reset.
                    handler.removeCallbacksAndMessages(null)
                    codeFeedbackHandler.removeCallbacksAndMessages(null)
                    binding.connectionStatusContainer.visibility = View.GONE
                    Log.d(TAG, "NFC: Вызываем showScanFeedback с valueToSend=$processedValue")
                    showScanFeedback(processedValue)
                    binding.webView.invalidate()
                    try {
                        if (checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
                            // VibrationEffect exists from API 26. Older devices use the deprecated
                            // millisecond overload with the same 100 ms.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                vibrator.vibrate(android.os.VibrationEffect.createOneShot(100, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(100)
                            }
                        } else {
                            Log.w(TAG, "Нет разрешения на вибрацию VIBRATE")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка при использовании вибрации: ${e.message}")
                    }
                } else {
                    handleScannedValue(processedValue)
                    try {
                        if (checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                vibrator.vibrate(android.os.VibrationEffect.createOneShot(100, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(100)
                            }
                        } else {
                            Log.w(TAG, "Нет разрешения на вибрацию VIBRATE")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка при использовании вибрации: ${e.message}")
                    }
                }
            }
            Log.i(TAG, "КОНЕЦ ОБРАБОТКИ NFC")
            Log.i(TAG, "================================================")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при чтении NFC метки", e)
            runOnUiThread {
                Toast.makeText(this, "Ошибка при чтении NFC метки: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Writes two lowercase hex digits per byte, in order: bytes 0x04 and 0xA1 give '04a1'.
     * Formatter prints a negative Byte such as 0xA1 (-95) as its unsigned value, so no sign or
     * extra digits appear. An empty ID gives an empty string.
     */
    private fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView's back/forward list in the bundle. onRestoreInstanceState puts it
        // back into the new view.
        binding.webView.saveState(outState)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        binding.webView.restoreState(savedInstanceState)
    }
    /**
     * Keeps the soft keyboard off the scanner field. It never opens on focus, and it is hidden
     * again on focus, on tap and after every text change. The editor-action listener set here is
     * later replaced by the one in setupScannerOverlay.
     */
    private fun setupScannerInput() {
        binding.scannerInput.showSoftInputOnFocus = false
        binding.scannerInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                hideKeyboard()
            }
        }
        binding.scannerInput.setOnClickListener {
            hideKeyboard()
        }
        binding.scannerInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                hideKeyboard()
            }
        })
        // Accepts done, next, go or an Enter key event. A non-empty trimmed value clears the field
        // and goes straight to handleScannedValue, bypassing the regex check.
        binding.scannerInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || 
                actionId == EditorInfo.IME_ACTION_NEXT || 
                actionId == EditorInfo.IME_ACTION_GO ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                val barcode = v.text.toString().trim()
                if (barcode.isNotEmpty()) {
                    v.text = ""
                    hideKeyboard()
                    handleScannedValue(barcode)
                }
                true
            } else {
                false
            }
        }
    }
    /**
     * Uses the scanner field's window token. If the keyboard is not showing, the call has no
     * effect.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.scannerInput.windowToken, 0)
    }
    /**
     * getDefaultAdapter returns null on a device without NFC. Assigning null to the non-null
     * lateinit throws, the catch shows a toast, and nfcAdapter stays uninitialized, which onPause
     * checks for.
     */
    private fun setupNfc() {
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            // An adapter that exists but is switched off is kept. onResume still enables dispatch
            // for it, and only this toast asks the user to turn NFC on.
            if (!nfcAdapter.isEnabled) {
                Log.w(TAG, "NFC отключен на устройстве")
                Toast.makeText(this, "Пожалуйста, включите NFC", Toast.LENGTH_SHORT).show()
                return
            }
            Log.d(TAG, "NFC успешно инициализирован")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при инициализации NFC", e)
            Toast.makeText(this, "Ошибка при инициализации NFC: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    private fun setupConnectionStatusCallback() {
        // runOnUiThread moves the UI work to the main thread, so NetworkManager may invoke these
        // callbacks from any thread.
        networkManager.setConnectionStatusCallback(object : NetworkManager.Companion.ConnectionStatusCallback {
            override fun onConnectionSuccess() {
                Log.d(TAG, "Соединение успешно - статус allowed")
                runOnUiThread {
                    showConnectionStatus(true)
                }
            }
            override fun onConnectionFailure(errorMessage: String) {
                Log.d(TAG, "Соединение неуспешно - ошибка: $errorMessage")
                runOnUiThread {
                    showConnectionStatus(false)
                }
            }
        })
    }
    /**
     * Shows a green ✓ or red ✗, scales it to 1.2x over 300 ms and back over 300 ms, then sets the
     * indicator to a grey '?' 3000 ms after the call. In data-collection mode the container is
     * only hidden.
     */
    private fun showConnectionStatus(isSuccess: Boolean) {
        if (isDataCollectionMode) {
            binding.connectionStatusContainer.visibility = View.GONE
            return
        }
        val color = if (isSuccess) Color.parseColor("#4CAF50") else Color.parseColor("#F44336")
        val text = if (isSuccess) "✓" else "✗"
        binding.connectionStatusIndicator.setBackgroundColor(color)
        binding.connectionStatusText.text = text
        binding.connectionStatusText.setTextColor(Color.WHITE)
        binding.connectionStatusContainer.animate()
            .scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(300)
            .withEndAction {
                binding.connectionStatusContainer.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .start()
            }
            .start()
        binding.connectionStatusContainer.postDelayed({
            binding.connectionStatusIndicator.setBackgroundColor(Color.parseColor("#CCCCCC"))
            binding.connectionStatusText.text = "?"
            binding.connectionStatusText.setTextColor(Color.WHITE)
        }, 3000)
    }
    private fun setupCameraButton() {
        binding.cameraButton.visibility = View.VISIBLE
        binding.cameraButton.setOnClickListener {
            Log.d(TAG, "Нажата кнопка камеры, текущее состояние: $isCameraModeEnabled")
            // Turning the mode on opens the preview at once. Turning it off also cancels a pending
            // camera return, so the preview does not reappear after a scan.
            isCameraModeEnabled = !isCameraModeEnabled
            if (isCameraModeEnabled) {
                binding.cameraButton.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    Color.parseColor("#4CAF50")  
                )
                showCamera()
            } else {
                binding.cameraButton.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    resources.getColor(R.color.colorPrimary, theme)
                )
                stopCameraActivities()
            }
        }
    }
    /**
     * Builds a fresh SurfaceView in cameraContainer and lifts the container above the WebView. The
     * camera is opened only in surfaceCreated, because the preview surface does not exist before
     * then. stopCamera first releases any device left from an earlier preview.
     */
    private fun showCamera() {
        if (isCameraActive) {
            Log.d(TAG, "Камера уже активна, ничего не делаем")
            return
        }
        stopCamera()
        Log.d(TAG, "Начинаем показ камеры")
        binding.cameraContainer.removeAllViews()
        val surfaceView = SurfaceView(this)
        surfaceView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.cameraContainer.addView(surfaceView)
        binding.cameraContainer.visibility = View.VISIBLE
        binding.cameraContainer.elevation = 10f
        binding.cameraContainer.bringToFront()
        binding.root.requestLayout()
        binding.root.invalidate()
        Log.d(TAG, "SurfaceView инициализирован и добавлен в контейнер")
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.d(TAG, "Поверхность камеры создана")
                startCamera(holder.surface)
            }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.d(TAG, "Поверхность камеры изменена: $width x $height")
            }
            // Closing the camera when the surface goes away stops frames from being sent to a
            // surface that no longer exists.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                Log.d(TAG, "Поверхность камеры уничтожена")
                stopCamera()
            }
        })
    }
    /**
     * Opens the first back-facing camera, or else the first camera listed, with two outputs: the
     * preview surface and a YUV ImageReader of the preview size whose frames go to
     * processImageForBarcode. A missing permission, no camera, no stream configuration or no
     * output size each stop here with a toast.
     */
    private fun startCamera(surface: Surface) {
        Log.d(TAG, "Запуск камеры")
        try {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Нет разрешения на использование камеры")
                // The request completes later in onRequestPermissionsResult, which reopens the
                // camera only when scanningMode is CAMERA.
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_PERMISSION_REQUEST_CODE
                )
                Toast.makeText(this, "Необходимо разрешение на использование камеры", Toast.LENGTH_SHORT).show()
                return
            }
            val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraId = cameraManager.cameraIdList.find { id ->
                val characteristics = cameraManager.getCameraCharacteristics(id)
                characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: cameraManager.cameraIdList.firstOrNull()
            if (cameraId == null) {
                Log.e(TAG, "Не найден доступный идентификатор камеры")
                Toast.makeText(this, "Камера не найдена", Toast.LENGTH_SHORT).show()
                return
            }
            Log.d(TAG, "Используем камеру с идентификатором: $cameraId")
            val streamConfigurationMap = cameraManager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            if (streamConfigurationMap == null) {
                Log.e(TAG, "Не удалось получить конфигурацию потока камеры")
                Toast.makeText(this, "Ошибка инициализации камеры", Toast.LENGTH_SHORT).show()
                return
            }
            // Takes the first size in the order given by SizeAreaComparator. The ImageReader uses
            // the same size, so the decoder sees the preview resolution.
            val previewSize = streamConfigurationMap.getOutputSizes(SurfaceHolder::class.java)
                .sortedWith(SizeAreaComparator())
                .firstOrNull()
            if (previewSize == null) {
                Log.e(TAG, "Не удалось получить размер предпросмотра")
                Toast.makeText(this, "Ошибка настройки камеры", Toast.LENGTH_SHORT).show()
                return
            }
            Log.d(TAG, "Размер предпросмотра: ${previewSize.width}x${previewSize.height}")
            // maxImages is 1, so only one frame can be held at a time. acquireLatestImage drops
            // older queued frames.
            imageReader = ImageReader.newInstance(
                previewSize.width,
                previewSize.height,
                ImageFormat.YUV_420_888,
                1
            )
            imageReader?.setOnImageAvailableListener({ reader ->
                if (!isCameraActive) return@setOnImageAvailableListener
                val image = reader.acquireLatestImage() ?: return@setOnImageAvailableListener
                processImageForBarcode(image)
                // Closing frees the reader's single slot. Without it, no further frames could be
                // acquired.
                image.close()
            }, cameraHandler)
            Log.d(TAG, "Открываем камеру")
            cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                // isCameraActive becomes true only after the device opens and the session has been
                // requested. Frames that arrive earlier are dropped by the listener.
                override fun onOpened(camera: CameraDevice) {
                    Log.d(TAG, "Камера успешно открыта")
                    cameraDevice = camera
                    createCameraSession(surface)
                    isCameraActive = true
                }
                // Both failure callbacks close the device and clear the state, so a later
                // showCamera starts over from scratch.
                override fun onDisconnected(camera: CameraDevice) {
                    Log.d(TAG, "Камера отключена")
                    camera.close()
                    cameraDevice = null
                    isCameraActive = false
                }
                override fun onError(camera: CameraDevice, error: Int) {
                    Log.e(TAG, "Ошибка камеры: $error")
                    camera.close()
                    cameraDevice = null
                    isCameraActive = false
                    Toast.makeText(this@MainActivity, "Ошибка камеры: $error", Toast.LENGTH_SHORT).show()
                }
            }, cameraHandler)
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при запуске камеры", e)
            Toast.makeText(this, "Ошибка при запуске камеры: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Creates a session with both outputs and a repeating preview request that targets both, so
     * every frame is drawn on screen and also delivered to the ImageReader. Autofocus is
     * continuous and exposure is automatic. Configuration failures are only logged.
     */
    private fun createCameraSession(surface: Surface) {
        val camera = cameraDevice ?: return
        try {
            val surfaces = listOf(surface, imageReader?.surface).filterNotNull()
            camera.createCaptureSession(
                surfaces,
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        // cameraDevice is null if stopCamera ran while the session was being
                        // configured. In that case the session is left unused.
                        if (cameraDevice == null) return
                        cameraCaptureSession = session
                        try {
                            val captureRequest = camera.createCaptureRequest(
                                CameraDevice.TEMPLATE_PREVIEW
                            ).apply {
                                addTarget(surface)
                                imageReader?.surface?.let { addTarget(it) }
                                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                                set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                                set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF)
                                set(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF)
                                set(CaptureRequest.JPEG_QUALITY, 70.toByte())
                            }
                            session.setRepeatingRequest(captureRequest.build(), null, cameraHandler)
                        } catch (e: Exception) {
                            Log.e(TAG, "Ошибка при создании запроса съемки", e)
                        }
                    }
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        Log.e(TAG, "Ошибка конфигурации сессии камеры")
                    }
                },
                cameraHandler
            )
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при создании сессии камеры", e)
        }
    }
    /**
     * Decodes at most one frame every 200 ms. It copies a centred square of the luminance plane
     * and runs ZXing's MultiFormatReader on it with TRY_HARDER and all formats. On a hit it hides
     * the camera, passes the text to handleScannedValue and, while camera mode stays on, schedules
     * the camera to reopen.
     */
    private fun processImageForBarcode(image: Image) {
        try {
            val now = System.currentTimeMillis()
            if (now - lastImageProcessTime < 200) {  
                return
            }
            lastImageProcessTime = now
            // Plane 0 of YUV_420_888 is luminance, which is all PlanarYUVLuminanceSource reads.
            val buffer = image.planes[0].buffer
            val rowStride = image.planes[0].rowStride
            val pixelStride = image.planes[0].pixelStride
            val width = image.width
            val height = image.height
            val centerX = width / 2
            val centerY = height / 2
            // The square's side is half the shorter dimension. A 1920x1080 frame gives 540, so
            // rows 270–809 and columns 690–1229 are copied into a 540x540 array of 291600 bytes.
            val frameSize = minOf(width, height) / 2  
            val data = ByteArray(frameSize * frameSize)
            for (y in 0 until frameSize) {
                // rowStride and pixelStride turn crop coordinates into buffer offsets, because a
                // row in memory can be wider than the image.
                val rowStart = (centerY - frameSize/2 + y) * rowStride + (centerX - frameSize/2) * pixelStride
                for (x in 0 until frameSize) {
                    // Offsets past the buffer's capacity are skipped, and those bytes stay zero.
                    if (rowStart + x * pixelStride < buffer.capacity()) {
                        data[y * frameSize + x] = buffer[rowStart + x * pixelStride]
                    }
                }
            }
            // The array already holds only the crop, so the source covers it in full from (0,0)
            // without mirroring.
            val source = com.google.zxing.PlanarYUVLuminanceSource(
                data, frameSize, frameSize,
                0, 0, frameSize, frameSize,
                false
            )
            val binaryBitmap = com.google.zxing.BinaryBitmap(com.google.zxing.common.HybridBinarizer(source))
            val hints = HashMap<com.google.zxing.DecodeHintType, Any>().apply {
                put(com.google.zxing.DecodeHintType.TRY_HARDER, true)  
                put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, com.google.zxing.BarcodeFormat.values().toList())
            }
            val reader = com.google.zxing.MultiFormatReader()
            try {
                val result = reader.decode(binaryBitmap, hints)
                val qrCode = result.text
                // cameraHandler runs on the main looper, so this block runs immediately on the
                // same thread.
                runOnUiThread {
                    Log.d(TAG, "Отсканирован код: $qrCode")
                    hideCamera()
                    if (isDataCollectionMode) {
                        binding.connectionStatusContainer.visibility = View.GONE
                    }
                    // Camera codes go straight to handleScannedValue, without the regex filter
                    // applied to typed and NFC input.
                    handleScannedValue(qrCode)
                    if (isCameraModeEnabled) {
                        // The runnable checks the toggle again when it fires, so turning camera
                        // mode off during the delay keeps the camera closed. stopCameraActivities
                        // also removes it.
                        cameraReturnRunnable = Runnable {
                            if (isCameraModeEnabled) {
                                showCamera()
                            }
                        }
                        // In data collection the camera comes back when the 'code read' display
                        // resets. In access-control mode it waits for cameraReturnDelay.
                        val qrDelay = if (isDataCollectionMode)
                            settingsManager.codeFeedbackDuration
                        else
                            settingsManager.cameraReturnDelay
                        Log.d(TAG, "Задержка возврата камеры: $qrDelay мс")
                        cameraHandler.removeCallbacks(cameraReturnRunnable!!)
                        cameraHandler.postDelayed(cameraReturnRunnable!!, qrDelay)
                    }
                }
            } catch (e: Exception) {
                // No code recognized in this frame
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при обработке изображения", e)
        }
    }
    /**
     * Does nothing when no camera is active. Otherwise it drops the container's elevation so the
     * WebView is on top again.
     */
    private fun hideCamera() {
        if (!isCameraActive) return
        Log.d(TAG, "Скрываем камеру")
        stopCamera()
        binding.cameraContainer.visibility = View.GONE
        binding.cameraContainer.elevation = 0f
        binding.root.requestLayout()
        binding.root.invalidate()
    }
    /**
     * isCameraActive is cleared before anything is closed, so an image callback already queued on
     * cameraHandler returns early. Closing the device also ends its capture session. Because the
     * fields are nulled, repeated calls are harmless.
     */
    private fun stopCamera() {
        Log.d(TAG, "Останавливаем камеру")
        isCameraActive = false
        try {
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
            binding.cameraContainer.visibility = View.GONE
            Log.d(TAG, "Камера успешно остановлена")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при остановке камеры: ${e.message}")
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> {
                // grantResults is empty when the permission request was interrupted, so that case
                // counts as a refusal.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Разрешение на камеру получено, повторяем попытку запуска камеры")
                    if (settingsManager.scanningMode == ScanningMode.CAMERA) {
                        showCamera()
                    }
                } else {
                    Log.e(TAG, "Разрешение на камеру не получено")
                    Toast.makeText(this, "Камера недоступна без разрешений", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * Full camera shutdown used when camera mode is turned off and in onDestroy. It also removes a
     * scheduled camera return.
     */
    private fun stopCameraActivities() {
        stopCamera()
        cameraReturnRunnable?.let { cameraHandler.removeCallbacks(it) }
        cameraReturnRunnable = null
        Log.d(TAG, "Все активности камеры остановлены")
    }
    /**
     * Reads the work mode into isDataCollectionMode, which every scan path checks. Data collection
     * sets a white background, hides the status indicator and reload button, and loads the inline
     * page. Access control shows both and loads the login URL if no page has finished loading yet.
     */
    private fun checkWorkMode() {
        isDataCollectionMode = settingsManager.getWorkMode() == SettingsManager.WORK_MODE_DATA_COLLECTION
        if (isDataCollectionMode) {
            binding.webView.visibility = View.VISIBLE
            binding.connectionStatusContainer.visibility = View.GONE
            binding.root.setBackgroundColor(Color.WHITE)
            binding.reloadPageButton.visibility = View.GONE
            showDataCollectionScreen()
        } else {
            binding.webView.visibility = View.VISIBLE
            binding.connectionStatusContainer.visibility = View.VISIBLE
            binding.root.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
            binding.reloadPageButton.visibility = View.VISIBLE
            if (!isPageLoaded) {
                loadInitialUrl()
            }
        }
    }
    /**
     * Loads an inline page with the three ids that showScanFeedback's scripts address:
     * status-icon, scan-message and scan-value. Renaming any of them breaks those scripts. The
     * null base URL gives the page no origin of its own.
     */
    private fun showDataCollectionScreen() {
        if (isShowingScannedCode) {
            Log.d(TAG, "Пропускаем перезагрузку экрана - активно отображение кода")
            return
        }
        binding.webView.loadDataWithBaseURL(
            null,
            """
            <!DOCTYPE html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <style>
                    body {
                        font-family: Arial, sans-serif;
                        background-color: white;
                        margin: 0;
                        padding: 0;
                        display: flex;
                        flex-direction: column;
                        align-items: center;
                        justify-content: center;
                        height: 100vh;
                        text-align: center;
                    }
                    .message {
                        font-size: 24px;
                        color: #333;
                        margin-bottom: 20px;
                    }
                    .scan-value {
                        font-size: 18px;
                        color: #333;
                        word-break: break-all;
                        max-width: 90%;
                        padding: 10px;
                        display: none;
                        margin-top: 10px;
                    }
                    .status-container {
                        display: flex;
                        flex-direction: column;
                        align-items: center;
                        margin-bottom: 20px;
                    }
                    .status-icon {
                        width: 60px;
                        height: 60px;
                        border-radius: 50%;
                        background-color: #CCCCCC;
                        color: white;
                        display: flex;
                        align-items: center;
                        justify-content: center;
                        font-size: 32px;
                        margin-bottom: 10px;
                    }
                    .success {
                        background-color: #4CAF50;
                    }
                </style>
            </head>
            <body>
                <div class="status-container">
                    <div class="status-icon" id="status-icon">?</div>
                </div>
                <div class="message" id="scan-message">ОТСКАНИРУЙТЕ КОД</div>
                <div class="scan-value" id="scan-value"></div>
            </body>
            </html>
            """,
            "text/html",
            "UTF-8",
            null
        )
    }
    /**
     * Switches the inline page to the 'code read' state and schedules the reset after
     * codeFeedbackDuration. Removing all codeFeedbackHandler callbacks first means a second scan
     * within that time restarts the timer, instead of the first scan's timer resetting the page
     * early.
     */
    private fun showScanFeedback(value: String) {
        codeFeedbackHandler.removeCallbacksAndMessages(null)
        Log.d(TAG, "showScanFeedback: Обновляем веб-интерфейс для значения '$value'")
        try {
            isShowingScannedCode = true
            // The scanned value is quoted as a JS string literal
            binding.webView.evaluateJavascript("""
                document.getElementById('scan-message').textContent = 'КОД СЧИТАН';
                document.getElementById('scan-value').textContent = ${JSONObject.quote(value)};
                document.getElementById('scan-value').style.display = 'block';
                document.getElementById('status-icon').textContent = '✓';
                document.getElementById('status-icon').classList.add('success');
            """.trimIndent()) { result ->
                Log.d(TAG, "JavaScript выполнен с результатом: $result")
            }
            val currentDisplayTime = settingsManager.codeFeedbackDuration
            Log.d(TAG, "WEB: Время отображения результата: ${currentDisplayTime} мс")
            codeFeedbackRunnable = Runnable {
                Log.d(TAG, "Выполняется сброс отображения по таймеру")
                binding.webView.evaluateJavascript("""
                    document.getElementById('scan-message').textContent = 'ОТСКАНИРУЙТЕ КОД';
                    document.getElementById('scan-value').style.display = 'none';
                    document.getElementById('status-icon').textContent = '?';
                    document.getElementById('status-icon').classList.remove('success');
                """.trimIndent()) { result ->
                    Log.d(TAG, "Сброс интерфейса выполнен с результатом: $result")
                    // The flag is cleared in the script callback, after the page has been reset,
                    // so showDataCollectionScreen stays blocked until then.
                    isShowingScannedCode = false
                }
                Log.d(TAG, "✓ WEB сброс контента выполнен")
            }
            Log.d(TAG, "Запланирован сброс веб-контента через ${currentDisplayTime} мс")
            codeFeedbackHandler.postDelayed(codeFeedbackRunnable!!, currentDisplayTime)
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при обновлении интерфейса: ${e.message}", e)
            // Clears the flag if the update throws, so later mode checks can load the page again.
            isShowingScannedCode = false
        }
    }
    /**
     * The settings button is not disabled, so its long press can still start the lock countdown
     * and its click is gated by isUiLocked.
     */
    internal fun updateUIForLockState() {
        if (isUiLocked) {
            binding.cameraButton.isEnabled = false
            binding.scannerInput.isEnabled = false
            binding.sendButton.isEnabled = false
            binding.reloadPageButton.isEnabled = false
        } else {
            binding.cameraButton.isEnabled = true
            binding.scannerInput.isEnabled = true
            binding.sendButton.isEnabled = true
            binding.reloadPageButton.isEnabled = true
        }
    }
    /**
     * JavascriptInterface methods run on a WebView background thread, so reconnect switches to the
     * UI thread before touching the WebView.
     */
    private inner class WebAppInterface {
        @JavascriptInterface
        fun reconnect() {
            Log.d(TAG, "WebAppInterface: вызван метод reconnect()")
            runOnUiThread {
                try {
                    Toast.makeText(this@MainActivity, "Попытка переподключения...", Toast.LENGTH_SHORT).show()
                    loadInitialUrl()
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при переподключении", e)
                    Toast.makeText(this@MainActivity, "Ошибка при переподключении: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * Shared sink for camera codes, NFC tags in access-control mode and the editor action from
     * setupScannerInput. Data collection saves the value with 'data_collection_mode' as the third
     * argument, then calls showScannedValue. Access control sends it with sendScanRequest and only
     * logs the result, calling showSendError only when the send throws.
     */
    private fun handleScannedValue(value: String) {
        Log.d(TAG, "Обработка отсканированного значения: $value")
        if (isDataCollectionMode) {
            Log.d(TAG, "Режим сбора данных - сохраняем без отправки")
            lifecycleScope.launch {
                try {
                    networkManager.saveScannedData(value, 0, "data_collection_mode")
                    withContext(Dispatchers.Main) {
                        showScannedValue(value)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при сохранении данных", e)
                    withContext(Dispatchers.Main) {
                        showSaveError(e)
                    }
                }
            }
        } else {
            Log.d(TAG, "Режим контроля доступа - отправляем на сервер")
            lifecycleScope.launch {
                try {
                    val success = networkManager.sendScanRequest(value)
                    Log.d(TAG, "Результат отправки на сервер: $success")
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при отправке данных на сервер", e)
                    withContext(Dispatchers.Main) {
                        showSendError(e)
                    }
                }
            }
        }
    }
}
