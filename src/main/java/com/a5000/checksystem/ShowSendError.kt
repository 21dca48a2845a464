/*
 * Shows a short toast with a send-error label and the exception message.
 */
package com.a5000.checksystem

import android.widget.Toast

/**
 * Отображение ошибки отправки данных
 */
fun MainActivity.showSendError(e: Exception) {
    Toast.makeText(this, "Ошибка при отправке данных: ${e.message}", Toast.LENGTH_SHORT).show()
}
