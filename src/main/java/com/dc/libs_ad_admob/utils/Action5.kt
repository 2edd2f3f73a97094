/*
 * A fun interface handed five values, one for each type parameter, in order.
 */
package com.dc.libs_ad_admob.utils

fun interface Action5<T0, T1, T2, T3, T4> {
    fun call(value0: T0, value1: T1, value2: T2, value3: T3, value4: T4)
}
