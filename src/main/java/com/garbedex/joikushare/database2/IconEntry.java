/*
 * Wraps the text of one icon tag read from a manifest.
 */
package com.garbedex.joikushare.database2;

public class IconEntry {
    public final String value;

    IconEntry(String value) {
        this.value = value;
    }
}
