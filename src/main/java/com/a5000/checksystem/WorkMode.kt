/*
 * Two operating modes; their order matters because exported settings store ordinals.
 */
package com.a5000.checksystem

enum class WorkMode {
    ACCESS_CONTROL,
    DATA_COLLECTION
}
