/*
 * Counts down once per second on the activity's lockTimerHandler, showing the remaining count in a
 * toast, and flips the activity's isUiLocked flag when the count reaches zero.
 */
package com.a5000.checksystem

import android.widget.Toast

/**
 * Обработчик обратного отсчета для блокировки/разблокировки интерфейса
 */
class LockCountDownRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        if (activity.lockCountDown > 0) {
            val actionText = if (activity.isUiLocked) "разблокировки" else "блокировки"
            Toast.makeText(
                activity,
                "Удерживайте для $actionText: ${activity.lockCountDown}",
                Toast.LENGTH_SHORT
            ).show()
            // The count drops before the repost, so a start value of 3 shows 3, 2 and 1, then
            // toggles on the fourth run; a start of 0 toggles at once.
            activity.lockCountDown--
            activity.lockTimerHandler.postDelayed(this, 1000)
        } else {
            // Отсчет завершен, переключаем блокировку
            activity.isUiLocked = !activity.isUiLocked
            activity.updateUIForLockState()
            val message = if (activity.isUiLocked) {
                "Интерфейс заблокирован! Удерживайте кнопку настроек для разблокировки."
            } else {
                "Интерфейс разблокирован"
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }
}
