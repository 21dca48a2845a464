package com.a5000.checksystem

import org.json.JSONObject

/**
 * Отображение ошибки сканирования
 */
fun MainActivity.showScanError(e: Exception) {
    // Текст ошибки экранируется как строковый литерал JavaScript
    val quotedMessage = JSONObject.quote("Ошибка: ${e.message}")
    // Replaces whatever result text was shown, including an earlier success message.
    binding.webView.evaluateJavascript("document.getElementById('result').innerHTML = $quotedMessage;", null)
}
