/*
 * A fun interface taking one value of type T and returning nothing.
 */
package com.dc.libs_ad_admob.utils

fun interface Action1<T> {
    fun call(t: T)
}
