package com.renmevik.golden.sentence.util

import android.content.Context
import java.io.IOException

/** Reads UTF-8 text files from assets; a missing file reads as empty. */
object TextFileReader {

    /** The whole file. */
    @JvmStatic
    fun readText(context: Context, path: String): String {
        return try {
            // use closes the stream even when the read throws.
            context.assets.open(path).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            ""
        }
    }

    /** Every line, in order. */
    @JvmStatic
    fun readLines(context: Context, path: String): MutableList<String> {
        return try {
            // A mutable copy, so callers may edit the list.
            context.assets.open(path).bufferedReader().use { it.readLines() }.toMutableList()
        } catch (e: IOException) {
            mutableListOf()
        }
    }

    /** The lines that hold text, one entry each. */
    @JvmStatic
    fun getArrayText(context: Context, path: String): List<String> {
        // Lines of only whitespace count as blank and are dropped.
        return readLines(context, path).filter { it.isNotBlank() }
    }
}
