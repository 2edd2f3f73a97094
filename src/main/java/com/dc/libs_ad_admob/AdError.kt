package com.dc.libs_ad_admob

/**
 * Load outcomes. The codes follow the self-run video ad's (-1 success, 100 timeout, 102 unknown,
 * 106 ref, 107 timeout parameter); the others have their own. SUCCESS carries the class name and
 * response id of the last ad loaded.
 */
enum class AdError(private val code: Int, private val reason: String) {
    SUCCESS(-1, "success"),
    TIMEOUT(100, "timeout"),
    PLUGIN_ERROR(101, "plugin error"),
    UNKNOWN(102, "unknown error"),
    INTERNAL_ERROR(103, "internal error"),
    INVALID_REQUEST(104, "invalid request"),
    REF_PARAM_ERROR(106, "adRef error"),
    TIMEOUT_PARAM_ERROR(107, "timeout params error"),
    NETWORK_ERROR(108, "network error"),
    NO_FILL(109, "no fill");

    private var mClassName: String? = null
    private var mResponseId: String? = null

    fun code() = code

    fun reason() = reason

    fun className() = mClassName

    fun responseId() = mResponseId

    fun setClassName(className: String?): AdError {
        mClassName = className
        return this
    }

    fun setResponseId(responseId: String?): AdError {
        mResponseId = responseId
        return this
    }
}
