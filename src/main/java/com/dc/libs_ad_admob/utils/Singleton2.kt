package com.dc.libs_ad_admob.utils

/**
 * Base for a companion that keeps one instance, built by creator from the arguments of the first
 * getInstance call; later arguments are ignored.
 */
open class Singleton2<T, A, B>(private val creator: (A, B) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(a: A, b: B): T = instance ?: synchronized(this) {
        instance ?: creator(a, b).also { instance = it }
    }
}
