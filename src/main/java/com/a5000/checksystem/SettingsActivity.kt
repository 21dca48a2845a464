/*
 * Lets the user view and edit scanner settings held by SettingsManager, and hands scan records,
 * failed scans and the settings file to NetworkManager. onCreate inflates the binding and then
 * runs the setup methods, which fill each control from the stored value and attach listeners that
 * write changes back, mostly when a field loses focus. Export, import and CSV saving start other
 * activities and finish in onActivityResult, which tells the flows apart by request code. A
 * successful import runs the setup methods again so that the controls show the new values. The
 * server address is normalised on focus loss, on a connection-type change, before a test request
 * and in onPause.
 */
package com.a5000.checksystem

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.a5000.checksystem.databinding.ActivitySettingsBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Settings screen; every setup method and listener reads and writes through the shared
 * settingsManager and networkManager singletons.
 */
class SettingsActivity : AppCompatActivity() {
    
    /**
     * Created lazily on first access, which happens in onCreate after super.onCreate, so the
     * activity context is usable by then.
     */
    private val settingsManager by lazy { SettingsManager.getInstance(this) }
    internal val networkManager by lazy { NetworkManager.getInstance(this) }
    /**
     * Assigned in onCreate before any setup method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySettingsBinding
    
    companion object {
        /**
         * onActivityResult checks NetworkManager.SAVE_CSV_REQUEST_CODE before these codes, so each
         * must differ from it and from the scanner's request code to reach its own branch.
         */
        private const val REQUEST_CODE_SAVE_SETTINGS = 1002
        private const val REQUEST_CODE_SELECT_SETTINGS = 1003
    }

    /**
     * Holds the exported settings file between launching the save dialog and receiving its result;
     * it is cleared only when a successful result is handled.
     */
    private var tempSettingsFile: File? = null

    /**
     * The setup order matters: setupWorkModeSettings and setupCameraSettings run after
     * setupScanningSettings, so their listeners are attached last and stay active alongside the
     * focus listeners set earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Настройка UI
        setupConnectionSettings()
        setupScanningSettings()
        setupWorkModeSettings()
        setupCameraSettings()
        setupDataManagement()
    }

    /**
     * Called only after an import. It checks the radio button before setting the group listener,
     * but the listener from setupWorkModeSettings is still attached at that moment, so checking
     * the button also runs that listener and saves the mode through setWorkMode. Then this
     * method's listener replaces it.
     */
    private fun setupWorkMode() {
        // An exhaustive when over WorkMode; access control shows both the connection and scanning
        // cards, and data collection hides both.
        val currentMode = settingsManager.workMode
        when (currentMode) {
            WorkMode.ACCESS_CONTROL -> {
                binding.accessControlMode.isChecked = true
                binding.connectionSettingsCard.visibility = View.VISIBLE
                binding.scanningSettingsCard.visibility = View.VISIBLE
            }
            WorkMode.DATA_COLLECTION -> {
                binding.dataCollectionMode.isChecked = true
                binding.connectionSettingsCard.visibility = View.GONE
                binding.scanningSettingsCard.visibility = View.GONE
            }
        }

        binding.workModeGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.accessControlMode -> {
                    settingsManager.workMode = WorkMode.ACCESS_CONTROL
                    binding.connectionSettingsCard.visibility = View.VISIBLE
                    binding.scanningSettingsCard.visibility = View.VISIBLE
                }
                R.id.dataCollectionMode -> {
                    settingsManager.workMode = WorkMode.DATA_COLLECTION
                    binding.connectionSettingsCard.visibility = View.GONE
                    binding.scanningSettingsCard.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Fills the connection controls from settingsManager and attaches the listeners that save
     * them. When this runs again after an import, each set...Listener call replaces the listener
     * from the earlier run instead of adding a second one.
     */
    private fun setupConnectionSettings() {
        // The address is shown exactly as stored; it is normalised only later, on focus loss or
        // through the listeners below.
        binding.serverAddressInput.setText(settingsManager.serverAddress)
        // Настройка типа подключения
        when (settingsManager.connectionType) {
            // After an import, the connection-type listener from the first run is still attached
            // when this check happens, so it also runs validateAndUpdateServerAddress on the
            // address set just above.
            ConnectionType.DOMAIN -> {
                binding.domainConnection.isChecked = true
            }
            ConnectionType.IP -> {
                binding.ipConnection.isChecked = true
            }
        }
        
        // Обработчик выбора типа подключения
        binding.connectionTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // The type is stored first because validateAndUpdateServerAddress branches on
                // settingsManager.connectionType and not on the radio button.
                R.id.domainConnection -> {
                    settingsManager.connectionType = ConnectionType.DOMAIN
                    // Проверяем текущий адрес на наличие https:// и удаляем если нужно
                    validateAndUpdateServerAddress()
                }
                R.id.ipConnection -> {
                    settingsManager.connectionType = ConnectionType.IP
                    validateAndUpdateServerAddress()
                }
            }
        }
        
        // Настройка полей ввода
        binding.loginInput.setText(settingsManager.login)
        // Login, password and terminal are saved only when their fields lose focus, so text typed
        // just before leaving the screen is saved only if the field loses focus first.
        binding.passwordInput.setText(settingsManager.password)
        binding.terminalInput.setText(settingsManager.terminal)
        
        // Добавляем слушатели изменений для автоматического сохранения и проверки
        binding.serverAddressInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // При потере фокуса проверяем адрес
                validateAndUpdateServerAddress()
            }
        }
        
        binding.loginInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) settingsManager.login = binding.loginInput.text.toString()
        }
        
        binding.passwordInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) settingsManager.password = binding.passwordInput.text.toString()
        }
        
        binding.terminalInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) settingsManager.terminal = binding.terminalInput.text.toString()
        }
        
        // Настройка выбора монитора
        when (settingsManager.monitor) {
            // A stored monitor value outside 1 to 5 leaves every monitor button unchecked.
            1 -> binding.monitor1.isChecked = true
            2 -> binding.monitor2.isChecked = true
            3 -> binding.monitor3.isChecked = true
            4 -> binding.monitor4.isChecked = true
            5 -> binding.monitor5.isChecked = true
        }
        
        // The else branch maps any unknown checked id to monitor 1.
        binding.monitorGroup.setOnCheckedChangeListener { _, checkedId ->
            val monitorNumber = when (checkedId) {
                R.id.monitor1 -> 1
                R.id.monitor2 -> 2
                R.id.monitor3 -> 3
                R.id.monitor4 -> 4
                R.id.monitor5 -> 5
                else -> 1
            }
            settingsManager.monitor = monitorNumber
        }

        // Переключатель повторной отправки неудачных сканирований
        binding.retryFailedScansSwitch.isChecked = settingsManager.retryFailedScans
        // Saved right away on every toggle, unlike the text fields.
        binding.retryFailedScansSwitch.setOnCheckedChangeListener { _, isChecked ->
            settingsManager.retryFailedScans = isChecked
        }

        // Кнопка просмотра неудачных сканирований
        binding.viewFailedScans.setOnClickListener {
            // Both the dialog and the retry run inside NetworkManager; this activity only passes
            // itself as the context.
            networkManager.showFailedScansDialog(this)
        }

        // Кнопка очистки неудачных сканирований
        binding.clearFailedScans.setOnClickListener {
            showClearFailedScansDialog()
        }

        // Кнопка повторной отправки неудачных сканирований
        binding.retryFailedScans.setOnClickListener {
            networkManager.retryFailedScans(this)
        }

        // Обработчик кнопки тестирования соединения
        binding.testConnectionButton.setOnClickListener {
            // An empty test value stops the test with a toast, and nothing is saved.
            val testValue = binding.testValueInput.text.toString()
            if (testValue.isNotEmpty()) {
                // Важно: убеждаемся что все настройки сохранены перед тестом
                validateAndUpdateServerAddress()
                // The address, login, password and terminal are all written before the request,
                // because a field that still has focus has not been saved by its focus listener
                // yet.
                settingsManager.login = binding.loginInput.text.toString()
                settingsManager.password = binding.passwordInput.text.toString()
                settingsManager.terminal = binding.terminalInput.text.toString()
                
                Log.d("SettingsActivity", "Начинаем тестирование соединения")
                Log.d("SettingsActivity", "Тестовое значение: $testValue")
                Log.d("SettingsActivity", "Адрес сервера: ${settingsManager.serverAddress}")
                Log.d("SettingsActivity", "Логин: ${settingsManager.login}")
                Log.d("SettingsActivity", "Терминал: ${settingsManager.terminal}")
                
                // The button stays disabled while the request runs, so a second tap can't start
                // another request.
                binding.testConnectionButton.isEnabled = false
                binding.testConnectionButton.text = "Отправка..."
                
                // Используем корутину
                CoroutineScope(Dispatchers.Main).launch {
                    // The coroutine runs on the main dispatcher, so the toasts and button updates
                    // below happen on the UI thread. A false result and an exception give
                    // different messages.
                    try {
                        val success = networkManager.sendScanRequest(testValue)
                        Log.d("SettingsActivity", "Результат тестирования: $success")
                        
                        Toast.makeText(
                            this@SettingsActivity,
                            if (success) getString(R.string.connection_test_success)
                            else getString(R.string.connection_test_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        Log.e("SettingsActivity", "Ошибка при тестировании", e)
                        Toast.makeText(
                            this@SettingsActivity,
                            "${getString(R.string.connection_error)}: ${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    } finally {
                        // The finally block restores the button whether the request returned true
                        // or false or threw an exception.
                        binding.testConnectionButton.isEnabled = true
                        binding.testConnectionButton.text = getString(R.string.test_connection)
                    }
                }
            } else {
                Toast.makeText(this, "Введите тестовое значение", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * Called both at startup and after an import, so each call saves ScanningMode.SCANNER again,
     * overwriting any imported scanning mode.
     */
    private fun setupScanningSettings() {
        // Всегда устанавливаем режим сканирования на сканер
        settingsManager.scanningMode = ScanningMode.SCANNER
        binding.scannerMode.isChecked = true
        
        // Настройка regex правил
        binding.regexEnabledSwitch.isChecked = settingsManager.regexEnabled
        // The pattern field is shown only while regex filtering is on; switching it off hides the
        // field but keeps the stored pattern.
        binding.regexPatternLayout.visibility = if (settingsManager.regexEnabled) View.VISIBLE else View.GONE
        
        binding.regexEnabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            settingsManager.regexEnabled = isChecked
            binding.regexPatternLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        
        binding.regexPatternInput.setText(settingsManager.regexPattern)
        binding.regexPatternInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) settingsManager.regexPattern = binding.regexPatternInput.text.toString()
        }
        
        // Обработчик для задержки возврата к камере
        binding.cameraReturnDelayInput.setText(settingsManager.cameraReturnDelay.toString())
        // On focus loss, only positive whole numbers are saved. For example, 0 restores the stored
        // value with a toast, and text that is empty, non-numeric or beyond the Long range throws
        // NumberFormatException, which restores the stored value with a different toast.
        binding.cameraReturnDelayInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                try {
                    // The setText calls in this listener also fire the TextWatcher that
                    // setupCameraSettings adds to this field, and that watcher parses the restored
                    // value without error.
                    val delay = binding.cameraReturnDelayInput.text.toString().toLong()
                    if (delay > 0) {
                        settingsManager.cameraReturnDelay = delay
                    } else {
                        binding.cameraReturnDelayInput.setText(settingsManager.cameraReturnDelay.toString())
                        Toast.makeText(this, "Задержка должна быть больше нуля", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: NumberFormatException) {
                    binding.cameraReturnDelayInput.setText(settingsManager.cameraReturnDelay.toString())
                    Toast.makeText(this, "Введите корректное числовое значение", Toast.LENGTH_SHORT).show()
                }
            }
        }
        
        // Добавляем обработчик для времени отображения кода
        binding.codeFeedbackDurationInput.setText(settingsManager.codeFeedbackDuration.toString())
        // Validates the display time the same way as the delay above; the TextWatcher from
        // setupWorkModeSettings on the same field has usually saved valid input already while the
        // user typed.
        binding.codeFeedbackDurationInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                try {
                    val duration = binding.codeFeedbackDurationInput.text.toString().toLong()
                    if (duration > 0) {
                        settingsManager.codeFeedbackDuration = duration
                    } else {
                        binding.codeFeedbackDurationInput.setText(settingsManager.codeFeedbackDuration.toString())
                        Toast.makeText(this, "Время отображения должно быть больше нуля", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: NumberFormatException) {
                    binding.codeFeedbackDurationInput.setText(settingsManager.codeFeedbackDuration.toString())
                    Toast.makeText(this, "Введите корректное числовое значение", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * Only attaches click listeners; each button hands off to a dialog or to NetworkManager.
     */
    private fun setupDataManagement() {
        // Кнопка экспорта настроек
        binding.exportSettings.setOnClickListener {
            showExportSettingsDialog()
        }
        
        // Кнопка импорта настроек
        binding.importSettings.setOnClickListener {
            showImportSettingsDialog()
        }
        
        // Кнопка просмотра отсканированных данных
        binding.viewScannedData.setOnClickListener {
            networkManager.showScannedDataDialog(this)
        }
        
        // Кнопка очистки отсканированных данных
        binding.clearScannedData.setOnClickListener {
            showClearScannedDataDialog()
        }
        
        // Кнопка просмотра пути к файлам
        binding.viewLogPathButton.setOnClickListener {
            openScannedDataFile()
        }
    }
    
    /**
     * A failed export stops before opening the file; a successful export whose file can't be
     * opened shows the settings_exported toast and then the export_error toast.
     */
    private fun exportAndOpenSettings() {
        if (settingsManager.exportSettings()) {
            Toast.makeText(this, R.string.settings_exported, Toast.LENGTH_SHORT).show()
            if (!networkManager.openSettingsFile(this)) {
                Toast.makeText(this, R.string.export_error, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, R.string.export_error, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Writes the current settings to the file from networkManager.settingsFile, then lets the user
     * choose where a copy goes. The copy is written later in onActivityResult from
     * tempSettingsFile.
     */
    private fun exportAndSaveSettingsCopy() {
        try {
            // Сначала сохраняем настройки в файл
            if (!settingsManager.exportSettings()) {
                Toast.makeText(this, "Ошибка при экспорте настроек", Toast.LENGTH_SHORT).show()
                return
            }

            // Генерируем имя файла
            val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            // The name holds the local date and time as year, month and day, an underscore, then
            // hours, minutes and seconds, so each export made in a different second gets its own
            // suggested name.
            val timestamp = dateFormat.format(Date())
            val fileName = "acme_settings_$timestamp.json"

            // Создаем Intent для сохранения файла
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/json"
                putExtra(Intent.EXTRA_TITLE, fileName)
            }

            // Получаем файл настроек
            val settingsFile = networkManager.settingsFile
            // Checked after exportSettings returned true, so it catches the case where the export
            // reports success but the file isn't at the path NetworkManager uses.
            if (!settingsFile.exists()) {
                Toast.makeText(this, "Файл настроек не найден", Toast.LENGTH_SHORT).show()
                return
            }

            // Запускаем диалог сохранения
            tempSettingsFile = settingsFile
            // tempSettingsFile must be set before this call because onActivityResult reads it to
            // find the source file.
            startActivityForResult(intent, REQUEST_CODE_SAVE_SETTINGS)

        } catch (e: Exception) {
            Log.e("SettingsActivity", "Ошибка при подготовке к сохранению настроек", e)
            Toast.makeText(this, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Starts the ZXing embedded scanner for QR codes only; the result comes back through the else
     * branch of onActivityResult.
     */
    private fun importSettingsViaQrCode() {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setPrompt("Отсканируйте QR код с настройками")
        // Camera 0 is usually the back camera; setBarcodeImageEnabled also makes the library save
        // an image of the scanned code.
        integrator.setCameraId(0)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(true)
        integrator.initiateScan()
    }
    
    /**
     * The user picks a JSON document; its text is read and imported in the
     * REQUEST_CODE_SELECT_SETTINGS branch of onActivityResult.
     */
    private fun importSettingsViaFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/json"
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_SETTINGS)
    }

    /**
     * onConfirm runs only on the positive button; the negative button has no listener and just
     * closes the dialog.
     */
    private fun showConfirmDialog(message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(R.string.confirm_clear)
            .setMessage(message)
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.no, null)
            .show()
    }
    
    /**
     * Dispatches every result in order: CSV save, settings-copy save, settings-file open, then the
     * scanner. A cancelled save or open matches none of the first three branches and reaches the
     * else branch, where parseActivityResult returns null for non-scanner request codes, so
     * super.onActivityResult handles it.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Результат сохранения CSV
            requestCode == NetworkManager.SAVE_CSV_REQUEST_CODE -> {
                // The CSV branch passes every result code, including cancel, to NetworkManager to
                // handle.
                networkManager.processSaveCsvResult(resultCode, data, this)
            }
            requestCode == REQUEST_CODE_SAVE_SETTINGS && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    // A missing intent or URI leaves the branch without a toast or cleanup.
                    data.data?.let { uri ->
                        try {
                            // If openOutputStream returns null, or tempSettingsFile is null,
                            // nothing is copied, but the success toast below still shows.
                            contentResolver.openOutputStream(uri)?.use { outputStream ->
                                tempSettingsFile?.let { sourceFile ->
                                    FileInputStream(sourceFile).use { inputStream ->
                                        inputStream.copyTo(outputStream)
                                    }
                                }
                            }
                            Toast.makeText(this, R.string.settings_save_success, Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            Log.e("SettingsActivity", "Ошибка при сохранении настроек", e)
                            Toast.makeText(this, "${getString(R.string.export_error)}: ${e.message}", Toast.LENGTH_SHORT).show()
                        } finally {
                            // Удаляем временный файл
                            tempSettingsFile?.delete()
                            // The finally block runs after both success and failure, so a later
                            // save needs another export to set this field again.
                            tempSettingsFile = null
                        }
                    }
                }
            }
            requestCode == REQUEST_CODE_SELECT_SETTINGS && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    data.data?.let { uri ->
                        try {
                            // A null stream skips the import silently; read or import errors go to
                            // the catch block with the exception message.
                            contentResolver.openInputStream(uri)?.use { inputStream ->
                                val jsonSettings = inputStream.bufferedReader().use { it.readText() }
                                importAndShowSettings(jsonSettings)
                            }
                        } catch (e: Exception) {
                            Log.e("SettingsActivity", "Ошибка при импорте настроек из файла", e)
                            Toast.makeText(this, "${getString(R.string.import_error)}: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            else -> {
                // parseActivityResult returns null when requestCode isn't the scanner's request
                // code, so only unknown codes get as far as super.onActivityResult.
                val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                if (scanResult != null) {
                    try {
                        val contents = scanResult.contents
                        // Null contents means the scan was cancelled.
                        if (contents != null) {
                            importAndShowSettings(contents)
                        } else {
                            Toast.makeText(this, R.string.scanning_cancelled, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.e("SettingsActivity", "Ошибка при импорте настроек из QR", e)
                        Toast.makeText(this, "${getString(R.string.import_error)}: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
    
    // A failed import skips the UI refresh and is reported instead.
    private fun importAndShowSettings(jsonSettings: String) {
        // Returns without changing the UI when importSettings reports failure, so the screen keeps
        // showing the earlier values.
        if (settingsManager.importSettings(jsonSettings)) {
            Toast.makeText(this, R.string.settings_imported, Toast.LENGTH_SHORT).show()
            updateUIWithSettings()
        } else {
            Toast.makeText(this, R.string.import_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs the setup methods again so that every control shows the imported values.
     * setupCameraSettings and setupWorkModeSettings aren't called here, so their TextWatchers from
     * onCreate stay attached and also run when setupScanningSettings sets those fields' text.
     */
    private fun updateUIWithSettings() {
        setupConnectionSettings()
        setupWorkMode()
        setupScanningSettings()
    }

    // Проверка и обновление адреса сервера
    private fun validateAndUpdateServerAddress() {
        // Получаем текущий текст из поля
        val currentAddress = binding.serverAddressInput.text.toString()
        // Reads the field text instead of the stored address, so unsaved edits are the ones that
        // get normalised.
        Log.d("SettingsActivity", "Проверка адреса сервера: $currentAddress")
        Log.d("SettingsActivity", "Тип подключения: ${settingsManager.connectionType}")
        
        when (settingsManager.connectionType) {
            ConnectionType.DOMAIN -> {
                // Удаляем все возможные префиксы http:// или https://
                val cleanAddress = currentAddress.replace(Regex("^(https?://)?"), "")
                // Setting the field text from within the focus listener doesn't move focus, so it
                // doesn't trigger this method again.
                binding.serverAddressInput.setText(cleanAddress)
                settingsManager.serverAddress = cleanAddress
                Log.d("SettingsActivity", "Очищенный адрес для домена: $cleanAddress")
            }
            ConnectionType.IP -> {
                // Удаляем префиксы если есть
                val cleanAddress = currentAddress.replace(Regex("^(https?://)?"), "")
                // Проверяем наличие порта
                if (currentAddress.contains(":")) {
                    // Проверяем формат IP:PORT
                    val parts = cleanAddress.split(":")
                    // Exactly one colon after any http:// or https:// prefix and a numeric part after
                    // it count as IP:PORT. In that case the field text isn't rewritten, and only the
                    // stored address is updated.
                    if (parts.size == 2 && parts[1].toIntOrNull() != null) {
                        // Сохраняем адрес как есть
                        settingsManager.serverAddress = currentAddress
                        Log.d("SettingsActivity", "IP адрес с портом сохранен: $currentAddress")
                        return
                    }
                }
                // Добавляем стандартный порт
                val addressWithPort = "$cleanAddress:8081"
                // A value that already ends in :8081 passes the IP:PORT check on the next call, so
                // repeated runs such as onPause don't add the port twice.
                binding.serverAddressInput.setText(addressWithPort)
                settingsManager.serverAddress = addressWithPort
                Log.d("SettingsActivity", "Добавлен стандартный порт: $addressWithPort")
            }
        }
    }
    
    /**
     * Normalises and saves the address each time the activity pauses, so an address that still has
     * focus when the user leaves is still saved.
     */
    override fun onPause() {
        super.onPause()
        
        // Проверяем и обновляем адрес сервера при выходе из настроек
        // Это гарантирует, что URL будет сохранен в правильном формате
        validateAndUpdateServerAddress()
    }

    /**
     * Shows a toast only when NetworkManager reports that it couldn't open the file; opening the
     * file is handled by NetworkManager.
     */
    private fun openScannedDataFile() {
        if (!networkManager.openScannedDataFile(this)) {
            Toast.makeText(this, "Не удалось открыть файл отсканированных данных", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openFailedScansFile() {
        if (!networkManager.openFailedScansFile(this)) {
            Toast.makeText(this, "Не удалось открыть файл неудачных сканирований", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Encodes the full settings JSON as an 800 by 800 pixel QR bitmap and shows it in a dialog. If
     * the JSON is too large for a QR code, encodeBitmap throws, and the catch block shows the
     * generate_qr_error message.
     */
    private fun generateSettingsQrCode() {
        try {
            // Получаем текущие настройки в формате JSON
            val jsonSettings = settingsManager.getSettingsAsJson()
            // An empty JSON string counts as an export failure, so no empty code is drawn.
            if (jsonSettings.isEmpty()) {
                Toast.makeText(this, R.string.export_error, Toast.LENGTH_SHORT).show()
                return
            }

            // Генерируем QR код
            val barcodeEncoder = BarcodeEncoder()
            // BarcodeEncoder comes from the ZXing embedded library and returns a black-and-white
            // bitmap of exactly the requested size.
            val qrCodeBitmap: Bitmap = barcodeEncoder.encodeBitmap(
                jsonSettings,
                BarcodeFormat.QR_CODE,
                800,
                800
            )

            // Создаем и показываем диалог с QR кодом
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.qr_code_settings)
                .setMessage(R.string.qr_code_scan_message)
                .setPositiveButton(R.string.close, null)
                .create()

            // Создаем ImageView для QR кода
            val imageView = ImageView(this).apply {
                setImageBitmap(qrCodeBitmap)
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                // 16 dp converted to pixels; for example, a density of 2.0 gives 32 pixels of
                // padding on every side.
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
            }

            // The view is set after create() and before show(), so it appears in the dialog body
            // below the message.
            dialog.setView(imageView)
            dialog.show()

        } catch (e: Exception) {
            Log.e("SettingsActivity", "Ошибка при генерации QR-кода", e)
            Toast.makeText(this, "${getString(R.string.generate_qr_error)}: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears only after confirmation; the toast shows after clearFailedScans returns and doesn't
     * check the outcome.
     */
    private fun showClearFailedScansDialog() {
        showConfirmDialog(getString(R.string.clear_failed_scans_message)) {
            networkManager.clearFailedScans()
            Toast.makeText(this, R.string.failed_scans_cleared, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showClearScannedDataDialog() {
        showConfirmDialog(getString(R.string.clear_scanned_data_message)) {
            networkManager.clearScannedData()
            Toast.makeText(this, R.string.data_cleared, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The indices 0, 1 and 2 in the when below match the order of the options array, so reordering
     * one requires reordering the other.
     */
    private fun showExportSettingsDialog() {
        val options = arrayOf(
            getString(R.string.go_to_file),
            getString(R.string.save_copy),
            getString(R.string.generate_qr)
        )
        
        AlertDialog.Builder(this)
            .setTitle(R.string.choose_action)
            .setItems(options) { _, which ->
                when (which) {
                    // Open the exported file, save a copy through the document picker, or show the
                    // settings as a QR code.
                    0 -> exportAndOpenSettings()
                    1 -> exportAndSaveSettingsCopy()
                    2 -> generateSettingsQrCode()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Index 0 starts the QR scanner and index 1 opens the document picker, in the order of the
     * options array.
     */
    private fun showImportSettingsDialog() {
        val options = arrayOf(
            getString(R.string.scan_qr_code),
            getString(R.string.select_json_file)
        )
        
        AlertDialog.Builder(this)
            .setTitle(R.string.choose_import_method)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> importSettingsViaQrCode()
                    1 -> importSettingsViaFile()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Uses getWorkMode and setWorkMode with the SettingsManager constants instead of the workMode
     * property used in setupWorkMode; any value other than WORK_MODE_ACCESS_CONTROL is treated as
     * data collection.
     */
    private fun setupWorkModeSettings() {
        // Загрузка текущих настроек
        val currentMode = settingsManager.getWorkMode()
        // This method shows or hides only the connection card; the scanning card keeps its layout
        // visibility until setupWorkMode runs after an import.
        if (currentMode == SettingsManager.WORK_MODE_ACCESS_CONTROL) {
            binding.accessControlMode.isChecked = true
            binding.connectionSettingsCard.visibility = View.VISIBLE
        } else {
            binding.dataCollectionMode.isChecked = true
            binding.connectionSettingsCard.visibility = View.GONE
        }
        
        // Sets the same text as setupScanningSettings did earlier in onCreate, before the watcher
        // below is attached, so that watcher doesn't run for it.
        binding.codeFeedbackDurationInput.setText(settingsManager.codeFeedbackDuration.toString())

        // Слушатели изменений
        binding.workModeGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.accessControlMode) {
                // This listener stays attached until setupWorkMode replaces it after an import.
                settingsManager.setWorkMode(SettingsManager.WORK_MODE_ACCESS_CONTROL)
                binding.connectionSettingsCard.visibility = View.VISIBLE
            } else {
                settingsManager.setWorkMode(SettingsManager.WORK_MODE_DATA_COLLECTION)
                binding.connectionSettingsCard.visibility = View.GONE
            }
        }

        // Слушатель для времени отображения
        binding.codeFeedbackDurationInput.addTextChangedListener(object : android.text.TextWatcher {
            // Only afterTextChanged is used; the other two callbacks are required by TextWatcher
            // and do nothing.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Runs on every edit. Empty text is skipped, and zero or negative numbers aren't
                // saved, so typing 50 saves 5 first and then 50.
                s?.toString()?.takeIf { it.isNotEmpty() }?.let {
                    try {
                        val delay = it.toLong()
                        if (delay > 0) settingsManager.codeFeedbackDuration = delay
                    } catch (e: NumberFormatException) {
                        // Restoring the text fires this watcher again with the stored value, which
                        // parses, so the change doesn't repeat.
                        binding.codeFeedbackDurationInput.setText(settingsManager.codeFeedbackDuration.toString())
                    }
                }
            }
        })
    }

    /**
     * Saves the camera return delay on every edit; the focus listener from setupScanningSettings
     * on the same field handles the toasts and puts back rejected values.
     */
    private fun setupCameraSettings() {
        // Загрузка текущей задержки
        binding.cameraReturnDelayInput.setText(settingsManager.cameraReturnDelay.toString())

        // Слушатель изменений
        binding.cameraReturnDelayInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Empty text is skipped, so clearing the field while typing keeps the stored delay.
            // Zero and negative numbers aren't stored; the focus listener then restores the field.
            override fun afterTextChanged(s: android.text.Editable?) {
                s?.toString()?.takeIf { it.isNotEmpty() }?.let {
                    try {
                        val delay = it.toLong()
                        if (delay > 0) settingsManager.cameraReturnDelay = delay
                    } catch (e: NumberFormatException) {
                        // The restored text is the stored positive delay, so the nested watcher
                        // call parses it and saves the same value again.
                        binding.cameraReturnDelayInput.setText(settingsManager.cameraReturnDelay.toString())
                    }
                }
            }
        })
    }
}
