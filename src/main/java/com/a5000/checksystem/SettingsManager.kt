/*
 * Keeps the app's settings in one private SharedPreferences file. Each setting is a typed property
 * whose getter returns the stored value or a default, and whose setter writes it with apply. Some
 * setters also broadcast a SETTINGS_CHANGED intent so other components can reload.
 * getSettingsAsJson turns the same properties into nested JSON, and exportSettings writes that
 * text to a file. importSettings feeds such text back through the setters, then saves and
 * broadcasts once more.
 */
package com.a5000.checksystem

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONObject
import java.io.File
import java.io.FileWriter

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context; the singleton therefore holds no Activity.
 */
class SettingsManager private constructor(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val applicationContext: Context = context.applicationContext

    companion object {
        private const val TAG = "SettingsManager"
        private const val PREFS_NAME = "CheckSystemPrefs"

        /**
         * These strings are the stored key names, so renaming one makes its getter fall back to
         * the default.
         */
        private const val KEY_WORK_MODE = "work_mode"
        private const val KEY_CONNECTION_TYPE = "connectionType"
        private const val KEY_SERVER_ADDRESS = "serverAddress"
        private const val KEY_LOGIN = "login"
        private const val KEY_PASSWORD = "password"
        private const val KEY_TERMINAL = "terminal"
        private const val KEY_MONITOR = "monitor"

        private const val KEY_RETRY_FAILED_SCANS = "retryFailedScans"
        private const val KEY_SCANNING_MODE = "scanningMode"
        private const val KEY_REGEX_ENABLED = "regex_enabled"
        private const val KEY_REGEX_PATTERN = "regex_pattern"
        private const val KEY_CAMERA_RETURN_DELAY = "camera_return_delay"
        private const val KEY_CODE_FEEDBACK_DURATION = "code_feedback_duration"

        //Константы режимов работы
        const val WORK_MODE_ACCESS_CONTROL = 0
        const val WORK_MODE_DATA_COLLECTION = 1

        //Значения по умолчанию
        private const val DEFAULT_CAMERA_RETURN_DELAY = 3000L
        /**
         * These fallbacks are shared by the duration getters and by importSettings when the JSON
         * omits the field.
         */
        private const val DEFAULT_CODE_FEEDBACK_DURATION = 3000L

        @Volatile
        private var instance: SettingsManager? = null

        fun getInstance(context: Context): SettingsManager {
            // This is double-checked locking: the fast path returns without locking, and only a
            // null result makes a thread lock and check again, so threads racing on first use
            // still create one object.
            return instance ?: synchronized(this) {
                instance ?: SettingsManager(context.applicationContext)
                    .also { instance = it }
            }
        }
    }

    //Режим работы (контроль доступа или сбор данных)
    var workMode: WorkMode
        get() = WorkMode.valueOf(prefs.getString(KEY_WORK_MODE, WorkMode.ACCESS_CONTROL.name) ?: WorkMode.ACCESS_CONTROL.name)
        set(value) {
            // The enum is stored by name, so its order does not affect what is read back; valueOf
            // in the getter throws if the stored name matches no constant.
            prefs.edit().putString(KEY_WORK_MODE, value.name).apply()
            // Only workMode, regexEnabled, regexPattern, cameraReturnDelay and
            // codeFeedbackDuration broadcast on change; the other setters write silently.
            notifySettingsChanged()
        }

    //Тип подключения (домен/IP)
    var connectionType: ConnectionType
        get() = ConnectionType.valueOf(prefs.getString(KEY_CONNECTION_TYPE, ConnectionType.DOMAIN.name) ?: ConnectionType.DOMAIN.name)
        set(value) = prefs.edit().putString(KEY_CONNECTION_TYPE, value.name).apply()

    //Адрес сервера
    var serverAddress: String
        get() = prefs.getString(KEY_SERVER_ADDRESS, "") ?: ""
        set(value) = prefs.edit().putString(KEY_SERVER_ADDRESS, value).apply()

    //Логин для доступа
    var login: String
        get() = prefs.getString(KEY_LOGIN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_LOGIN, value).apply()

    //Пароль
    var password: String
        get() = prefs.getString(KEY_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PASSWORD, value).apply()

    //Номер терминала
    var terminal: String
        get() = prefs.getString(KEY_TERMINAL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_TERMINAL, value).apply()

    //Номер монитора
    var monitor: Int
        get() = prefs.getInt(KEY_MONITOR, 1)
        set(value) = prefs.edit().putInt(KEY_MONITOR, value).apply()

    //Флаг повторной отправки неудачных сканирований
    var retryFailedScans: Boolean
        get() = prefs.getBoolean(KEY_RETRY_FAILED_SCANS, true)
        set(value) = prefs.edit().putBoolean(KEY_RETRY_FAILED_SCANS, value).apply()

    //Режим сканирования
    var scanningMode: ScanningMode
        get() = ScanningMode.valueOf(prefs.getString(KEY_SCANNING_MODE, ScanningMode.SCANNER.name) ?: ScanningMode.SCANNER.name)
        set(value) = prefs.edit().putString(KEY_SCANNING_MODE, value.name).apply()

    //Флаг использования регулярных выражений
    var regexEnabled: Boolean
        get() = prefs.getBoolean(KEY_REGEX_ENABLED, false)
        set(value) {
            prefs.edit().putBoolean(KEY_REGEX_ENABLED, value).apply()
            notifySettingsChanged()
        }

    //Шаблон регулярного выражения
    var regexPattern: String
        get() = prefs.getString(KEY_REGEX_PATTERN, "") ?: ""
        set(value) {
            prefs.edit().putString(KEY_REGEX_PATTERN, value).apply()
            notifySettingsChanged()
        }

    //Задержка возврата камеры
    var cameraReturnDelay: Long
        get() = prefs.getLong(KEY_CAMERA_RETURN_DELAY, DEFAULT_CAMERA_RETURN_DELAY)
        set(delay) {
            prefs.edit().putLong(KEY_CAMERA_RETURN_DELAY, delay).apply()
            notifySettingsChanged()
        }

    //Длительность отображения обратной связи по коду
    var codeFeedbackDuration: Long
        get() = prefs.getLong(KEY_CODE_FEEDBACK_DURATION, DEFAULT_CODE_FEEDBACK_DURATION)
        set(duration) {
            prefs.edit().putLong(KEY_CODE_FEEDBACK_DURATION, duration).apply()
            notifySettingsChanged()
        }

    fun getServerUrl(): String {
        val protocol = when (connectionType) {
            ConnectionType.DOMAIN -> "https://"
            ConnectionType.IP -> "http://"
        }
        val address = serverAddress.replace("^(https?://)?".toRegex(), "")
        return "$protocol$address"
    }

    /**
     * Enums are written as ordinals, so importSettings must index values() in the same constant
     * order. Any exception yields an empty string, which exportSettings treats as failure.
     */
    fun getSettingsAsJson(): String {
        try {
            val json = JSONObject()

            //Добавляем настройки подключения
            val connection = JSONObject().apply {
                put("type", connectionType.ordinal)
                put("server", serverAddress)
                put("login", login)
                put("password", password)
                put("terminal", terminal)
                put("monitor", monitor)
            }
            json.put("connection", connection)

            //Добавляем режим работы
            json.put("workMode", workMode.ordinal)

            //Добавляем настройки сканирования
            val scanning = JSONObject().apply {
                put("mode", scanningMode.ordinal)
                put("regexEnabled", regexEnabled)
                put("regexPattern", regexPattern)
                put("cameraReturnDelay", cameraReturnDelay)
                put("codeFeedbackDuration", codeFeedbackDuration)
            }
            json.put("scanning", scanning)

            //Добавляем настройки неудачных сканирований
            val failedScans = JSONObject().apply {
                put("retry", retryFailedScans)
            }
            json.put("failedScans", failedScans)

            return json.toString(2) //Форматированный вывод с отступами
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при формировании JSON", e)
            return ""
        }
    }

    /**
     * Overwrites settings.json in the app-specific external Documents directory. Returns false if
     * serialisation produced nothing or writing threw.
     */
    fun exportSettings(): Boolean {
        try {
            val jsonSettings = getSettingsAsJson()
            if (jsonSettings.isEmpty()) {
                return false
            }

            val documentsDir = applicationContext.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS)
            val jsonFile = File(documentsDir, "settings.json")

            // use closes the writer even when write throws, and the exception then reaches the
            // catch below.
            FileWriter(jsonFile).use { writer ->
                writer.write(jsonSettings)
            }

            Log.d(TAG, "Настройки успешно экспортированы в JSON и сохранены в файл")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при экспорте настроек", e)
            return false
        }
    }

    /**
     * Each section is optional: a missing connection, scanning or failedScans object leaves those
     * preferences unchanged, while workMode is always written. Malformed JSON or an out-of-range
     * ordinal throws, which makes the method return false, and any setters already run keep their
     * new values.
     */
    fun importSettings(jsonStr: String): Boolean {
        try {
            val json = JSONObject(jsonStr)

            json.optJSONObject("connection")?.let { connection ->
                connectionType = ConnectionType.values()[connection.optInt("type", 0)]
                serverAddress = connection.optString("server", "")
                login = connection.optString("login", "")
                password = connection.optString("password", "")
                terminal = connection.optString("terminal", "")
                monitor = connection.optInt("monitor", 1)
                Log.d(TAG, "Установлены настройки подключения. Тип: $connectionType, Сервер: $serverAddress, " +
                        "Логин: $login, Терминал: $terminal, Монитор: $monitor")
            }

            // workMode is read from the top level rather than from a section, so it is set even
            // when the key is absent, defaulting to ACCESS_CONTROL; its setter also broadcasts.
            workMode = WorkMode.values()[json.optInt("workMode", WorkMode.ACCESS_CONTROL.ordinal)]
            Log.d(TAG, "Установлен режим работы: $workMode")

            // Four of these setters broadcast individually, so a full document sends six intents
            // in all, counting those for workMode and the final one.
            json.optJSONObject("scanning")?.let { scanning ->
                scanningMode = ScanningMode.values()[scanning.optInt("mode", 0)]
                regexEnabled = scanning.optBoolean("regexEnabled", false)
                regexPattern = scanning.optString("regexPattern", "")
                cameraReturnDelay = scanning.optLong("cameraReturnDelay", DEFAULT_CAMERA_RETURN_DELAY)
                codeFeedbackDuration = scanning.optLong("codeFeedbackDuration", DEFAULT_CODE_FEEDBACK_DURATION)
                Log.d(TAG, "Установлены настройки сканирования. Режим: $scanningMode, " +
                        "Регулярное выражение: $regexEnabled, Шаблон: $regexPattern, " +
                        "Задержка возврата камеры: $cameraReturnDelay, " +
                        "Время отображения кода: $codeFeedbackDuration мс")
            }

            json.optJSONObject("failedScans")?.let { failedScans ->
                retryFailedScans = failedScans.optBoolean("retry", false)
                Log.d(TAG, "Установлены настройки неудачных сканирований. Повторять: $retryFailedScans")
            }

            // Rewrites all thirteen keys in one batch from the current getter values, which apply
            // has already updated in memory.
            saveSettings()
            // This final broadcast lets listeners reload after the silent connection and retry
            // settings have changed too.
            context.sendBroadcast(Intent("com.a5000.checksystem.SETTINGS_CHANGED"))
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при импорте настроек", e)
            return false
        }
    }

    private fun isCompatibleVersion(version: String): Boolean {
        return true
    }

    private fun loadSettings() {
        workMode = WorkMode.valueOf(prefs.getString(KEY_WORK_MODE, WorkMode.ACCESS_CONTROL.name) ?: WorkMode.ACCESS_CONTROL.name)
        connectionType = ConnectionType.valueOf(prefs.getString(KEY_CONNECTION_TYPE, ConnectionType.DOMAIN.name) ?: ConnectionType.DOMAIN.name)
        serverAddress = prefs.getString(KEY_SERVER_ADDRESS, "") ?: ""
        login = prefs.getString(KEY_LOGIN, "") ?: ""
        password = prefs.getString(KEY_PASSWORD, "") ?: ""
        terminal = prefs.getString(KEY_TERMINAL, "") ?: ""
        monitor = prefs.getInt(KEY_MONITOR, 1)
        retryFailedScans = prefs.getBoolean(KEY_RETRY_FAILED_SCANS, true)
        scanningMode = ScanningMode.valueOf(prefs.getString(KEY_SCANNING_MODE, ScanningMode.SCANNER.name) ?: ScanningMode.SCANNER.name)
        regexEnabled = prefs.getBoolean(KEY_REGEX_ENABLED, false)
        regexPattern = prefs.getString(KEY_REGEX_PATTERN, "") ?: ""
    }

    private fun saveSettings() {
        prefs.edit()
            .putString(KEY_WORK_MODE, workMode.name)
            .putString(KEY_CONNECTION_TYPE, connectionType.name)
            .putString(KEY_SERVER_ADDRESS, serverAddress)
            .putString(KEY_LOGIN, login)
            .putString(KEY_PASSWORD, password)
            .putString(KEY_TERMINAL, terminal)
            .putInt(KEY_MONITOR, monitor)
            .putBoolean(KEY_RETRY_FAILED_SCANS, retryFailedScans)
            .putString(KEY_SCANNING_MODE, scanningMode.name)
            .putBoolean(KEY_REGEX_ENABLED, regexEnabled)
            .putString(KEY_REGEX_PATTERN, regexPattern)
            .putLong(KEY_CAMERA_RETURN_DELAY, cameraReturnDelay)
            .putLong(KEY_CODE_FEEDBACK_DURATION, codeFeedbackDuration)
            .apply()
    }

    /**
     * The intent carries no extras, so receivers learn only that something changed and must reread
     * what they need.
     */
    private fun notifySettingsChanged() {
        val intent = Intent("com.a5000.checksystem.SETTINGS_CHANGED")
        context.sendBroadcast(intent)
        Log.d(TAG, "Отправлено уведомление об изменении настроек")
    }

    //Получить индекс режима работы
    fun getWorkMode(): Int = when (workMode) {
        // The when has no else branch, so adding a WorkMode constant requires a new branch here.
        WorkMode.ACCESS_CONTROL -> WORK_MODE_ACCESS_CONTROL
        WorkMode.DATA_COLLECTION -> WORK_MODE_DATA_COLLECTION
    }

    //Установить режим работы через индекс
    fun setWorkMode(mode: Int) {
        // Any other integer falls back to ACCESS_CONTROL; for example, setWorkMode(5) stores
        // ACCESS_CONTROL and still broadcasts through the setter.
        workMode = when (mode) {
            WORK_MODE_ACCESS_CONTROL -> WorkMode.ACCESS_CONTROL
            WORK_MODE_DATA_COLLECTION -> WorkMode.DATA_COLLECTION
            else -> WorkMode.ACCESS_CONTROL //Устанавливаем значение по умолчанию
        }
    }
}
