/*
 * A two-value status, READY or INVALID, with no data attached.
 */
package com.dc.libs_ad_admob

enum class AdStatus {
    READY, INVALID
}
