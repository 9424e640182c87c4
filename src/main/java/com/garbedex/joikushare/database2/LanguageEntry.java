/*
 * Wraps the text of one language tag read from a manifest.
 */
package com.garbedex.joikushare.database2;

public class LanguageEntry {
    public final String value;

    LanguageEntry(String value) {
        this.value = value;
    }
}
