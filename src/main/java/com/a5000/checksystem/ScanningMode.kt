/*
 * Two scanning sources; exported settings store the chosen one's ordinal.
 */
package com.a5000.checksystem

enum class ScanningMode {
    SCANNER,
    CAMERA
}
