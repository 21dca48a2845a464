package com.a5000.checksystem

/**
 * Перечисление типов подключения к серверу
 */
enum class ConnectionType {
    /**
     * The two ways a server address can be given; no others exist.
     */
    DOMAIN, // Использовать доменное имя
    IP      // Использовать IP-адрес
}
