/*
 * Shows a short toast with a save-error label and the exception message.
 */
package com.a5000.checksystem

import android.widget.Toast

/**
 * Отображение ошибки сохранения данных
 */
fun MainActivity.showSaveError(e: Exception) {
    Toast.makeText(this, "Ошибка при сохранении данных: ${e.message}", Toast.LENGTH_SHORT).show()
}
