/*
 * Holds app-wide string constants: a log tag and a fixed identifier.
 */
package com.brararix.medizinappprof.configs

object ConstantValues {
    const val APPTAG = "MAlert"
    const val ZEROADID = "00000000-0000-0000-0000-000000000000"
}
