package com.a5000.checksystem

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import org.json.JSONObject

/**
 * Отображение значения отсканированного штрих-кода
 */
fun MainActivity.showScannedValue(value: String) {
    Log.d(TAG, "Обновление UI для обработанного значения: $value")

    // Используем настраиваемое время отображения результата
    val displayDuration = settingsManager.codeFeedbackDuration
    Log.d(TAG, "SCANNER: Время отображения результата: $displayDuration мс")

    // Очищаем любые предыдущие обработчики для гарантии свежего отображения
    handler.removeCallbacksAndMessages(null)
    codeFeedbackHandler.removeCallbacksAndMessages(null)

    // Значение экранируется как строковый литерал JavaScript
    val quotedValue = JSONObject.quote(value)

    // Обновляем UI для показа результата сканирования
    binding.webView.evaluateJavascript("""
        document.getElementById('scan-message').textContent = 'КОД СЧИТАН';
        document.getElementById('scan-value').textContent = $quotedValue;
        document.getElementById('scan-value').style.display = 'block';
        document.getElementById('status-icon').textContent = '✓';
        document.getElementById('status-icon').classList.add('success');
    """.trimIndent(), null)

    // Возвращаем UI к виду ожидания сканирования
    // The reset runs on codeFeedbackHandler after displayDuration ms, so the next scan cancels it.
    // For example, 2000 shows the scanned code for two seconds before the prompt returns.
    codeFeedbackHandler.postDelayed({
        binding.webView.evaluateJavascript("""
            document.getElementById('scan-message').textContent = 'ОТСКАНИРУЙТЕ КОД';
            document.getElementById('scan-value').style.display = 'none';
            document.getElementById('status-icon').textContent = '?';
            document.getElementById('status-icon').classList.remove('success');
        """.trimIndent(), null)
        Log.d(TAG, "✓ SCANNER сброс веб-интерфейса выполнен (displayDuration: $displayDuration)")
    }, displayDuration)

    // Добавляем вибрацию для подтверждения
    try {
        // Without the VIBRATE permission the scan result still shows; only the vibration is
        // skipped and logged.
        if (checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26 (O). Older devices use the deprecated
            // millisecond overload with the same 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(100)
            }
        } else {
            Log.w(TAG, "Нет разрешения на вибрацию VIBRATE")
        }
    } catch (e: Exception) {
        // Any vibration failure is logged and swallowed, so it never interrupts the scan display.
        Log.e(TAG, "Ошибка при использовании вибрации: ${e.message}")
    }
}
