/*
 * Holds relative storage path strings, a picture name and log tags; the PDF, DOC and notes paths
 * share the MAlert/ folder prefix.
 */
package com.brararix.medizinappprof.configs

object FileDirectories {
    const val MAINTAG = "MAlert"
    const val NOTEPAD_PDF_DIR = "MAlert/PDF/"
    const val NOTEPAD_DOC_DIR = "MAlert/DOC/"
    const val NOTES_DIRECTORY = "MAlert/"
    const val NOTES_FILENAME = "MAlertPictures"
    const val ZNOTESTAG = "MAlert"
    const val NOTES_ZIPDIR = "MAlertZipDir/"
    const val FOTO_DIRECTORY = "MAlertPictures"

}
