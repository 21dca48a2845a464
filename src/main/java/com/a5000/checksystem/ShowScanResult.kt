/*
 * Logs whether sending a value succeeded and writes the matching fixed status text into the web
 * view element with id result.
 */
package com.a5000.checksystem

import android.util.Log

/**
 * Отображение результата сканирования
 */
fun MainActivity.showScanResult(success: Boolean) {
    if (success) {
        Log.i(TAG, "Значение успешно отправлено")
        binding.webView.evaluateJavascript("document.getElementById('result').innerHTML = 'Значение успешно отправлено';", null)
    } else {
        Log.e(TAG, "Ошибка отправки значения")
        binding.webView.evaluateJavascript("document.getElementById('result').innerHTML = 'Ошибка отправки значения';", null)
    }
}
