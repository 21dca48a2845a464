/*
 * Sends each scanned value to a server as a JSON POST and appends every outcome to a CSV log of
 * all scans. A failed send is also appended to a separate failed-scans CSV and to an in-memory
 * queue. Any 2xx reply, when enabled in settings, starts a background retry pass: it reloads the
 * queue from that file, resends each entry one second apart without queueing it again, then
 * rewrites or deletes the file so it holds only what still failed. One process-wide instance owns
 * the queue, the retry flag and the status callback. The save-copy flow needs processSaveCsvResult
 * called with the result of the document picker it launches.
 */
package com.a5000.checksystem

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Built only through getInstance, so all callers share one queue, one retry flag, one HTTP client
 * and one callback.
 */
class NetworkManager private constructor(private val context: Context) {
    private val settingsManager = SettingsManager.getInstance(context)
    /**
     * Both CSV files live in the app-specific external Documents directory, next to settings.json,
     * and share the column layout date;time;value;code;response.
     */
    val failedScansFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "failed_scans.csv")
    val scannedDataFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "scanned_data.csv")
    /**
     * Each single call on this list is locked, so saveFailedScan may add while a retry pass runs.
     * The pass works on a snapshot, so entries added during it are not sent then but stay queued.
     */
    private val failedScansQueue = Collections.synchronizedList(mutableListOf<FailedScan>())
    /**
     * Read without a lock in sendScanRequest and retryFailedScans. It is set only inside the
     * synchronized startRetryingFailedScans and cleared in the finally block of the retry
     * coroutine.
     */
    @Volatile
    private var isRetryingFailedScans = false

    /**
     * Only one listener is kept; a later set replaces the earlier one. sendScanRequest calls it
     * from inside withContext(Dispatchers.IO), so an implementation that touches views must switch
     * to the main thread itself.
     */
    private var connectionStatusCallback: ConnectionStatusCallback? = null

    // Метод для установки коллбэка
    fun setConnectionStatusCallback(callback: ConnectionStatusCallback) {
        this.connectionStatusCallback = callback
    }

    /**
     * A connect, read or write that takes longer than 30 seconds throws. sendScanRequest catches
     * that and records it with response code -1.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30000, TimeUnit.MILLISECONDS)
        .readTimeout(30000, TimeUnit.MILLISECONDS)
        .writeTimeout(30000, TimeUnit.MILLISECONDS)
        .build()

    // Класс для хранения неудачных сканирований
    data class FailedScan(
        val value: String,
        val responseCode: Int,
        val response: String,
        val timestamp: String
    )

    companion object {
        private const val TAG = "A5000_Network"

        // Для JSON запросов
        private const val MEDIA_TYPE_JSON = "application/json; charset=utf-8"

        // Код запроса для SAF
        const val SAVE_CSV_REQUEST_CODE = 1001

        // Переменная для хранения текущего файла, который мы хотим сохранить
        private var activeSourceFile: File? = null

        // Volatile with the double check in getInstance, so a thread that sees a non-null value
        // sees a fully built instance and the constructor runs at most once.
        @Volatile
        private var INSTANCE: NetworkManager? = null

        // Keeps the application context rather than the passed one, so the singleton never holds
        // an Activity.
        fun getInstance(context: Context): NetworkManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: NetworkManager(context.applicationContext).also { INSTANCE = it }
            }
        }

        // Интерфейс для уведомления об изменении статуса соединения
        interface ConnectionStatusCallback {
            /**
             * Called on a non-2xx reply, an exception, an empty server URL, a denied reply or an
             * unrecognised 2xx body, each with a short text.
             */
            fun onConnectionFailure(errorMessage: String)
            /**
             * Called only when a 2xx body contains "allowed", ignoring case.
             */
            fun onConnectionSuccess()
        }
    }

    // Путь к файлу настроек
    val settingsFile: File
        get() = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "settings.json")

    /**
     * The lock plus the flag check make sure at most one retry pass runs at a time. The file is
     * read on the calling thread before the coroutine is launched, so the pass starts with the
     * queue already rebuilt.
     */
    @Synchronized
    fun startRetryingFailedScans() {
        if (isRetryingFailedScans) {
            Log.d(TAG, "Фоновая отправка уже запущена")
            return
        }

        // Set before loading, so a second caller that arrives while the file is read is turned
        // away. Only the finally in retryFailedScansProcess sets it back.
        isRetryingFailedScans = true
        Log.d(TAG, "Запуск процесса фоновой отправки неудачных сканирований")

        // Сначала загружаем все неудачные сканирования из файла
        loadFailedScansFromFile()

        // Запускаем корутину для повторной отправки
        CoroutineScope(Dispatchers.IO).launch {
            // Runs in a new scope that no lifecycle owns, so the pass keeps going until its
            // snapshot is finished, even if screens close.
            retryFailedScansProcess()
        }
    }

    /**
     * Rebuilds the queue from the file, replacing whatever was in memory. A missing or zero-byte
     * file leaves the queue untouched, while a header-only file empties it.
     */
    private fun loadFailedScansFromFile() {
        try {
            if (!failedScansFile.exists() || failedScansFile.length() == 0L) {
                Log.d(TAG, "Файл неудачных сканирований не существует или пуст")
                return
            }

            // Cleared before parsing so entries already queued by saveFailedScan, which are also
            // in the file, are not queued twice.
            failedScansQueue.clear()

            val lines = failedScansFile.readLines()

            if (lines.size <= 1) {
                Log.d(TAG, "В файле нет данных для отправки (только заголовок)")
                return
            }

            // Пропускаем заголовок
            for (i in 1 until lines.size) {
                val line = lines[i]
                // Fields were sanitised on write, so ';' appears only as a separator. A line
                // "D;T;ABC;503;busy" splits into five parts. Lines with fewer than four parts are
                // skipped without a log.
                val parts = line.split(";")

                if (parts.size >= 4) {
                    try {
                        // The stored timestamp keeps the separator between date and time, so
                        // writing it back in updateFailedScansFile again yields two columns, e.g.
                        // "D;T".
                        val timestamp = "${parts[0]};${parts[1]}"
                        val value = parts[2]
                        // A non-numeric code becomes -1, the same value used for sends that got no
                        // HTTP response. The value loaded here is the sanitised one from the file,
                        // so a ';' or newline in the original is resent as '_' or a space.
                        val responseCode = parts[3].toIntOrNull() ?: -1
                        val response = if (parts.size > 4) parts[4] else ""

                        failedScansQueue.add(FailedScan(value, responseCode, response, timestamp))
                        Log.d(TAG, "Загружено неудачное сканирование: $value")
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка при разборе строки неудачного сканирования: $line", e)
                    }
                }
            }

            Log.d(TAG, "Загружено ${failedScansQueue.size} неудачных сканирований для повторной отправки")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при загрузке неудачных сканирований из файла", e)
        }
    }

    private suspend fun retryFailedScansProcess() {
        try {
            Log.d(TAG, "Запуск процесса повторной отправки ${failedScansQueue.size} неудачных сканирований")

            val successfullyRetried = mutableListOf<FailedScan>()

            // Перебираем все неудачные сканирования из очереди
            for (failedScan in failedScansQueue.toList()) {
                try {
                    // Попытка повторно отправить сканирование
                    Log.d(TAG, "Попытка повторной отправки: ${failedScan.value}")

                    // queueIfFailed = false keeps a failed retry from being appended to the file
                    // and queue again, since it is still in the queue. Each attempt still writes a
                    // line to scanned_data.csv and fires the callback. Because the flag is set, a
                    // 2xx here does not start a nested pass.
                    val success = sendScanRequest(failedScan.value, queueIfFailed = false)

                    // Any 2xx reply counts as success, including "denied" and unrecognised bodies,
                    // so those entries also leave the queue. With ten entries the pass takes at
                    // least ten seconds because of the one-second pause after each.
                    if (success) {
                        Log.d(TAG, "Успешная повторная отправка: ${failedScan.value}")
                        successfullyRetried.add(failedScan)
                    } else {
                        Log.d(TAG, "Повторная отправка не удалась: ${failedScan.value}")
                    }

                    // Небольшая пауза между попытками, чтобы не перегружать сервер
                    delay(1000)

                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при повторной отправке: ${failedScan.value}", e)
                }
            }

            // Удаляем успешно отправленные сканирования из очереди
            failedScansQueue.removeAll(successfullyRetried)

            // Обновляем файл неудачных сканирований
            if (successfullyRetried.isNotEmpty()) {
                Log.d(TAG, "Успешно повторно отправлено ${successfullyRetried.size} сканирований")
                // The file is rewritten only when at least one entry went through. If none did,
                // file and queue already match and nothing is written.
                updateFailedScansFile()
            }

            Log.d(TAG, "Процесс повторной отправки завершен, осталось ${failedScansQueue.size} неудачных сканирований")

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка в процессе повторной отправки", e)
        } finally {
            // Cleared even after an exception, so a later successful send or a manual retry can
            // start a new pass.
            isRetryingFailedScans = false
        }
    }

    // Метод для обновления файла неудачных сканирований
    private fun updateFailedScansFile() {
        // Makes the file mirror the queue after successes have been removed by equality of all
        // four FailedScan fields.
        try {
            // An empty queue deletes the file, so the existence checks in retryFailedScans and the
            // dialogs then report that there is nothing to show.
            if (failedScansQueue.isEmpty()) {
                // Если очередь пуста, удаляем файл
                if (failedScansFile.exists()) {
                    failedScansFile.delete()
                    Log.d(TAG, "Все сканирования успешно отправлены, файл неудачных сканирований удален")
                }
                return
            }

            // Создаем родительские папки, если их нет
            failedScansFile.parentFile?.mkdirs()

            // Перезаписываем файл, записывая только неотправленные сканирования
            FileWriter(failedScansFile).use { writer ->
                writer.write("Дата;Время;Значение;Код_ответа;Ответ\n")

                // Записываем только те сканирования, которые остались в очереди
                for (failedScan in failedScansQueue) {
                    // The timestamp is written unsanitised because its ';' must stay a column
                    // separator. Sanitising value and response again changes nothing for text that
                    // was already sanitised.
                    writer.write("${failedScan.timestamp};${sanitizeCsvField(failedScan.value)};${failedScan.responseCode};${sanitizeCsvField(failedScan.response)}\n")
                }
            }

            Log.d(TAG, "Файл неудачных сканирований обновлен, содержит ${failedScansQueue.size} записей")

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при обновлении файла неудачных сканирований", e)
        }
    }

    /**
     * Returns true for any 2xx reply, whatever the body says, and false for an empty URL, a
     * non-2xx code or any exception. All three false paths except the empty URL record the attempt
     * and, when queueIfFailed is true, queue it.
     */
    suspend fun sendScanRequest(scanData: String, queueIfFailed: Boolean = true): Boolean = withContext(Dispatchers.IO) {
        try {
            // Формирование JSON данных
            val jsonBody = JSONObject().apply {
                put("login", settingsManager.login)
                put("password", settingsManager.password)
                // The organisation id is a fixed string, not a setting.
                put("organisationId", "1")
                put("terminal", settingsManager.terminal)
                put("value", scanData)
            }.toString()

            // The log copy is parsed again from the string, so masking the password there does not
            // change the body that is sent.
            Log.d(TAG, "Отправляемые данные: ${JSONObject(jsonBody).put("password", "***")}")

            // Создание тела запроса
            val mediaType = "application/json".toMediaType()
            val requestBody = jsonBody.toRequestBody(mediaType)

            // Формирование URL запроса
            val serverUrl = settingsManager.getServerUrl()
            // This case returns false before any CSV write or queueing, so a scan made with no
            // server URL is not kept anywhere.
            if (serverUrl.isEmpty()) {
                Log.e(TAG, "Не удалось сформировать URL сервера")
                connectionStatusCallback?.onConnectionFailure("Пустой URL сервера")
                return@withContext false
            }

            // Полный URL для запроса
            val fullUrl = "$serverUrl/accesscontrol"

            // Создание запроса
            val request = Request.Builder()
                .url(fullUrl)
                .header("Accept", "*/*")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build()

            Log.d(TAG, "Отправка запроса на $fullUrl")

            // Отправка запроса
            client.newCall(request).execute().use { response ->
                val responseCode = response.code
                // The body can be read only once, so it is read here into a string and reused for
                // the logs, the checks and the CSV. It is null when the response has no body.
                val responseBody = response.body?.string()

                Log.d(TAG, "Код ответа: $responseCode")
                Log.d(TAG, "Тело ответа: $responseBody")

                // isSuccessful means a code from 200 to 299.
                if (response.isSuccessful) {
                    // Соединение установлено, поэтому запускаем фоновую отправку неудачных сканирований
                    if (!isRetryingFailedScans && settingsManager.retryFailedScans) {
                        // A 2xx proves the server is reachable, so a pass is started here. Because
                        // this runs on the IO thread inside withContext, the file is reloaded on
                        // this thread before the send returns.
                        startRetryingFailedScans()
                    }

                    // Обрабатываем результат используя ответ сервера
                    responseBody?.let {
                        try {
                            when {
                                // A case-insensitive substring test. "allowed" is checked first,
                                // so a body containing both words takes this branch. Callback then
                                // save, then return, so each reply is recorded once.
                                it.contains("allowed", true) -> {
                                    connectionStatusCallback?.onConnectionSuccess()
                                    saveScannedData(scanData, responseCode, it)
                                    return@withContext true
                                }
                                it.contains("denied", true) -> {
                                    connectionStatusCallback?.onConnectionFailure("Доступ запрещен")
                                    saveScannedData(scanData, responseCode, it)
                                    return@withContext true // Считаем что запрос выполнен, но результат негативный
                                }
                                else -> {
                                    // Ответ не распознан, но технически запрос выполнен
                                    Log.d(TAG, "Неопределенный ответ: $it")
                                    // This case does not return. It falls through to the save and
                                    // the true result after the let block.
                                    connectionStatusCallback?.onConnectionFailure("Неопределенный ответ")
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Ошибка при разборе ответа", e)
                        }
                    }

                    // Reached when the body is null, unrecognised, or the callback threw before
                    // the branch saved. So each 2xx reply gets exactly one line in
                    // scanned_data.csv.
                    saveScannedData(scanData, responseCode, responseBody ?: "")

                    return@withContext true
                } else {
                    Log.e(TAG, "Ошибка соединения: $responseCode")

                    // Если код 405 (метод не разрешен), у нас проблема с настройкой сервера
                    if (responseCode == 405) {
                        Log.e(TAG, "Метод не разрешен (405). Проверьте настройки сервера.")
                    }

                    connectionStatusCallback?.onConnectionFailure("Ошибка $responseCode")
                    // The failed scan is kept with the real HTTP code and body, so a retry pass
                    // can later show which code it first got.
                    if (queueIfFailed) saveFailedScan(scanData, responseCode, responseBody ?: "")
                    saveScannedData(scanData, responseCode, responseBody ?: "")
                    return@withContext false
                }
            }
        } catch (e: Exception) {
            // Covers no network, timeouts and a URL that Request.Builder cannot parse. These are
            // stored with code -1 and the exception message as the response.
            Log.e(TAG, "Исключение при отправке запроса", e)
            connectionStatusCallback?.onConnectionFailure(e.message ?: "Неизвестная ошибка")
            if (queueIfFailed) saveFailedScan(scanData, -1, "Ошибка: ${e.message}")
            saveScannedData(scanData, -1, "Ошибка: ${e.message}")
            return@withContext false
        }
    }

    /**
     * Appends the scan to the file and to the queue under the same timestamp string, so the queued
     * entry keeps the same timestamp that loadFailedScansFromFile would parse back. The append and
     * the add are separate steps, not one atomic step.
     */
    private fun saveFailedScan(value: String, responseCode: Int, response: String) {
        try {
            // Создаем родительские папки, если их нет
            failedScansFile.parentFile?.mkdirs()

            // Если файл не существует, создаем его с заголовком
            if (!failedScansFile.exists()) {
                Log.d(TAG, "Файл неудачных сканирований не существует, создаем: ${failedScansFile.absolutePath}")
                try {
                    // Создаем файл и записываем заголовок
                    failedScansFile.createNewFile()
                    // The header is written only when the file is created here. An existing file,
                    // even a zero-byte one, gets no header.
                    failedScansFile.appendText("Дата;Время;Значение;Код_ответа;Ответ\n")
                    Log.d(TAG, "Файл неудачных сканирований успешно создан")
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при создании файла неудачных сканирований", e)
                }
            }

            // Форматируем текущие дату и время
            val dateTimeFormat = SimpleDateFormat("dd.MM.yyyy;HH:mm:ss", Locale.getDefault())
            // A new formatter on each call, so no formatter is shared between threads. The pattern
            // puts ';' between date and time, filling the first two columns of the header.
            val currentDateTime = dateTimeFormat.format(Date())

            // Очищаем данные от символов, которые могут нарушить структуру CSV
            val sanitizedValue = sanitizeCsvField(value)
            // For example "A;B\nC" becomes "A_B C", so the line keeps exactly five columns.
            val sanitizedResponse = sanitizeCsvField(response)

            // Записываем данные в файл
            failedScansFile.appendText("$currentDateTime;$sanitizedValue;$responseCode;$sanitizedResponse\n")
            Log.d(TAG, "Неудачное сканирование сохранено в файл")

            // Добавляем в очередь для повторной отправки
            failedScansQueue.add(FailedScan(value, responseCode, response, currentDateTime))
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при сохранении неудачного сканирования", e)
        }
    }

    // Очищаем данные от символов, которые могут нарушить структуру CSV
    private fun sanitizeCsvField(text: String) = text.replace(";", "_").replace("\n", " ")

    /**
     * Log of every send outcome except an empty server URL, retries included. It is never trimmed
     * by this class, only deleted by clearScannedData.
     */
    fun saveScannedData(value: String, responseCode: Int, response: String) {
        try {
            // Создаем родительские папки, если их нет
            scannedDataFile.parentFile?.mkdirs()

            // Если файл не существует, создаем его с заголовком
            if (!scannedDataFile.exists()) {
                Log.d(TAG, "Файл сканирований не существует, создаем: ${scannedDataFile.absolutePath}")
                try {
                    // Создаем файл и записываем заголовок
                    scannedDataFile.createNewFile()
                    scannedDataFile.appendText("Дата;Время;Значение;Код_ответа;Ответ\n")
                    Log.d(TAG, "Файл сканирований успешно создан")
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при создании файла сканирований", e)
                }
            }

            // Форматируем текущие дату и время
            val dateTimeFormat = SimpleDateFormat("dd.MM.yyyy;HH:mm:ss", Locale.getDefault())
            val currentDateTime = dateTimeFormat.format(Date())

            // Очищаем данные от символов, которые могут нарушить структуру CSV
            val sanitizedValue = sanitizeCsvField(value)
            val sanitizedResponse = sanitizeCsvField(response)

            // Записываем данные в файл
            scannedDataFile.appendText("$currentDateTime;$sanitizedValue;$responseCode;$sanitizedResponse\n")
            Log.d(TAG, "Сканирование сохранено в файл")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при сохранении данных сканирования", e)
        }
    }

    /**
     * Checks the byte length, so a file holding only the header still counts as present and opens
     * the dialog.
     */
    fun showFailedScansDialog(context: Context) {
        // Отладочная информация
        Log.d(TAG, "Попытка показать диалог неудачных сканирований. Путь к файлу: ${failedScansFile.absolutePath}")
        Log.d(TAG, "Файл существует: ${failedScansFile.exists()}, размер: ${if (failedScansFile.exists()) failedScansFile.length() else 0} байт")

        // A missing file and a zero-byte file get the same toast; only the log line tells them
        // apart.
        val fileExists = failedScansFile.exists() && failedScansFile.length() > 0
        if (fileExists) {
            openFailedScansDialog(context, failedScansFile)
        } else {
            if (!failedScansFile.exists()) {
                Log.d(TAG, "Файл неудачных сканирований не найден по пути: ${failedScansFile.absolutePath}")
            } else {
                Log.d(TAG, "Файл неудачных сканирований пуст")
            }
            Toast.makeText(context, "Файл не найден или пуст", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same flow as showFailedScansDialog, with the dialog built inline for the scans log.
     */
    fun showScannedDataDialog(context: Context) {
        Log.d(TAG, "Попытка показать диалог сканирований. Путь к файлу: ${scannedDataFile.absolutePath}")
        Log.d(TAG, "Файл существует: ${scannedDataFile.exists()}, размер: ${if (scannedDataFile.exists()) scannedDataFile.length() else 0} байт")

        // Index 0 of the dialog list shows the folder path and index 1 starts the save-copy
        // picker; the order of the array decides this.
        val fileExists = scannedDataFile.exists() && scannedDataFile.length() > 0
        if (fileExists) {
            AlertDialog.Builder(context)
                .setTitle("Выберите действие")
                .setItems(arrayOf("Перейти к файлу", "Сохранить копию")) { _, which ->
                    when (which) {
                        0 -> openDirectory(context, scannedDataFile.parentFile)
                        1 -> saveCsvFileCopy(context, scannedDataFile, "scanned_data")
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        } else {
            if (!scannedDataFile.exists()) {
                Log.d(TAG, "Файл сканирований не найден по пути: ${scannedDataFile.absolutePath}")
            } else {
                Log.d(TAG, "Файл сканирований пуст")
            }
            Toast.makeText(context, "Файл не найден или пуст", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removes both the file and the queue. A pass already running still sends the entries it
     * copied before the clear.
     */
    fun clearFailedScans() {
        if (failedScansFile.exists()) {
            failedScansFile.delete()
        }
        failedScansQueue.clear()
    }

    /**
     * Only the file is removed; no in-memory state refers to it, and the next saveScannedData
     * creates it again with a header.
     */
    fun clearScannedData() {
        if (scannedDataFile.exists()) {
            scannedDataFile.delete()
        }
    }

    // Метод для открытия диалога с неудачными сканированиями
    private fun openFailedScansDialog(context: Context, file: File) {
        // Offers the same two actions as the scans log, applied to the given file.
        AlertDialog.Builder(context)
            .setTitle("Выберите действие")
            .setItems(arrayOf("Перейти к файлу", "Сохранить копию")) { _, which ->
                when (which) {
                    0 -> openDirectory(context, file.parentFile)
                    1 -> saveCsvFileCopy(context, file, "failed_scans")
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    // Метод для открытия директории с файлами
    private fun openDirectory(context: Context, directory: File?) {
        // Does not launch any file manager. It shows the folder path with steps to reach it and
        // can copy the path to the clipboard.
        try {
            // parentFile is null for a file without a parent path, so both cases get the same
            // toast.
            if (directory == null || !directory.exists()) {
                Toast.makeText(context, "Директория не найдена", Toast.LENGTH_SHORT).show()
                return
            }

            // Captured once so the clipboard receives exactly the path shown in the message.
            val directoryPath = directory.absolutePath

            // Показываем инструкцию с путем
            AlertDialog.Builder(context)
                .setTitle("Расположение файлов")
                .setMessage("Файлы находятся в директории:\n$directoryPath\n\nДля доступа:\n" +
                        "1. Откройте файловый менеджер\n" +
                        "2. Перейдите в Android/data/${context.packageName}/files/Documents")
                .setPositiveButton("Скопировать путь") { _, _ ->
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The label is shown to the user by the system; the clip text is the absolute
                    // path.
                    val clip = ClipData.newPlainText("Путь к файлам", directoryPath)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(context, "Путь скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("Закрыть", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при обработке директории", e)
            Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // Метод для сохранения копии CSV файла в доступное место
    private fun saveCsvFileCopy(context: Context, sourceFile: File, filePrefix: String) {
        // Only launches the system picker; the bytes are copied later in processSaveCsvResult. The
        // suggested name is the prefix plus a stamp, e.g. "failed_scans_<yyyyMMdd_HHmmss>.csv".
        try {
            val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val timestamp = dateFormat.format(Date())
            val fileName = "${filePrefix}_${timestamp}.csv"

            // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE lets the user pick a location and
            // returns a writable URI in the result intent.
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/csv"
                putExtra(Intent.EXTRA_TITLE, fileName)
            }

            // Используем context с типом Activity для запуска activityForResult
            if (context is Activity) {
                // The source file is stored in the companion so the later result callback knows
                // what to copy. Only one pending copy is tracked, so a second launch replaces the
                // first.
                context.startActivityForResult(intent, SAVE_CSV_REQUEST_CODE)

                // Сохраняем ссылку на оригинальный файл
                activeSourceFile = sourceFile
            } else {
                Toast.makeText(context, "Невозможно запустить выбор места сохранения", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при подготовке к сохранению файла", e)
            Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // Обработка результата выбора места сохранения копии
    fun processSaveCsvResult(resultCode: Int, data: Intent?, context: Context) {
        // Does not check the request code, so the Activity must call it only for
        // SAVE_CSV_REQUEST_CODE. It copies the file as it is when the result arrives, not as it
        // was when the picker opened.
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let { uri ->
                activeSourceFile?.let { file ->
                    try {
                        // Both streams are closed by use even if the copy throws.
                        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                            FileInputStream(file).use { inputStream ->
                                inputStream.copyTo(outputStream)
                            }
                        }
                        Toast.makeText(context, "Файл успешно сохранен", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка при копировании файла", e)
                        Toast.makeText(context, "Ошибка при сохранении: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Cleared on every path, including cancel and a null URI, so a later result cannot copy a
        // stale file.
        activeSourceFile = null
    }

    /**
     * Returns true once the file exists and the folder dialog was attempted. openDirectory catches
     * its own errors, so this catch is rarely reached.
     */
    fun openScannedDataFile(context: Context): Boolean {
        var success = false

        try {
            if (!scannedDataFile.exists()) {
                Log.e(TAG, "Файл отсканированных данных не найден")
                Toast.makeText(context, "Файл отсканированных данных не найден", Toast.LENGTH_SHORT).show()
                return false
            }

            openDirectory(context, scannedDataFile.parentFile)
            // Set only after openDirectory returns, so an exception thrown from it leaves the
            // result false.
            success = true

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при открытии директории", e)
            Toast.makeText(context, "Ошибка при открытии директории: ${e.message}", Toast.LENGTH_SHORT).show()
        }

        return success
    }

    /**
     * Same as openScannedDataFile, but for the failed-scans file; a zero-byte file still counts as
     * found.
     */
    fun openFailedScansFile(context: Context): Boolean {
        var success = false

        try {
            if (!failedScansFile.exists()) {
                Log.e(TAG, "Файл неудачных сканирований не найден")
                Toast.makeText(context, "Файл неудачных сканирований не найден", Toast.LENGTH_SHORT).show()
                return false
            }

            openDirectory(context, failedScansFile.parentFile)
            success = true

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при открытии директории", e)
            Toast.makeText(context, "Ошибка при открытии директории: ${e.message}", Toast.LENGTH_SHORT).show()
        }

        return success
    }

    /**
     * Same pattern for settings.json, returning directly instead of through a variable.
     */
    fun openSettingsFile(context: Context): Boolean {
        try {
            if (!settingsFile.exists()) {
                Log.e(TAG, "Файл настроек не найден")
                Toast.makeText(context, "Файл настроек не найден", Toast.LENGTH_SHORT).show()
                return false
            }

            openDirectory(context, settingsFile.parentFile)
            return true

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при открытии директории с настройками", e)
            Toast.makeText(context, "Ошибка при открытии директории: ${e.message}", Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Manual trigger that ignores the retryFailedScans setting checked in sendScanRequest. The
     * flag check here is lock-free and only picks the toast; startRetryingFailedScans checks again
     * under its lock.
     */
    fun retryFailedScans(context: Context) {
        if (isRetryingFailedScans) {
            Toast.makeText(context, "Повторная отправка уже выполняется", Toast.LENGTH_SHORT).show()
            return
        }

        // A header-only file passes this test, and the pass then finds nothing to send and ends at
        // once.
        if (!failedScansFile.exists() || failedScansFile.length() == 0L) {
            Toast.makeText(context, "Нет неудачных сканирований для повторной отправки", Toast.LENGTH_SHORT).show()
            return
        }

        // Показываем сообщение о начале процесса
        Toast.makeText(context, "Начат процесс повторной отправки неудачных сканирований", Toast.LENGTH_SHORT).show()

        // Запускаем процесс фоновой отправки
        startRetryingFailedScans()
    }
}
