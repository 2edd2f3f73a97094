/*
 * A supplier: call() takes nothing and returns a value of type R.
 */
package com.dc.libs_ad_admob.utils

fun interface Func0<R> {
    fun call(): R
}
