/*
 * Stores an NFC tag value through networkManager with the fixed arguments 0 and a mode string;
 * exceptions are only logged and never reach the caller.
 */
package com.a5000.checksystem

import android.util.Log

/**
 * Сохранение данных с NFC-тега
 */
fun MainActivity.saveNfcTag(valueToSend: String) {
    try {
        // Сохраняем данные с NFC-тега
        networkManager.saveScannedData(valueToSend, 0, "nfc_data_collection_mode")
        Log.d(TAG, "✓ Данные NFC успешно сохранены: $valueToSend")
    } catch (e: Exception) {
        Log.e(TAG, "Ошибка при сохранении данных NFC: ${e.message}", e)
    }
}
