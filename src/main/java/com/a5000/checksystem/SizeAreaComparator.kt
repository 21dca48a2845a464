/*
 * Orders Size values by area, width times height, so 640x480 sorts before 1280x720.
 */
package com.a5000.checksystem

import android.util.Size

import kotlin.comparisons.compareValues

class SizeAreaComparator : Comparator<Size> {
    override fun compare(a: Size, b: Size): Int {
        return compareValues(a.width * a.height, b.width * b.height)
    }
}
