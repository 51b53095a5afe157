/*
 * Pairs a value read from a source with the fingerprint it stayed stable under.
 */
package com.renvizo.common.live.parse

internal data class StableSourceRead<out F, out V>(
    val fingerprint: F,
    val value: V
)
