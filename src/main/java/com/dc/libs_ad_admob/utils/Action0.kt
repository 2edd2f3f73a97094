/*
 * A fun interface, so a Kotlin lambda can stand for it. It takes nothing and returns nothing.
 */
package com.dc.libs_ad_admob.utils

fun interface Action0 {
    fun call()
}
