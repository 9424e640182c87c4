/*
 * A plain holder for one parsed manifest, built only by code in this package since the constructor
 * is package-private. The icon, permission and language lists are stored as passed, without a
 * copy, so changes made through them show here.
 */
package com.garbedex.joikushare.database2;

import java.util.List;

/**
 * Holds the values read from one webappmanifest.xml; absent elements stay null.
 */
public class ManifestEntry {
    public final String name;
    public final String description;
    public final String category;
    public final String version;
    /**
     * Lists are raw and hold whatever the parser put in.
     */
    public final List icons;
    public final List permissions;
    public final String manifestVersion;
    public final String cordovaVersion;
    public final String company;
    public final String prize;
    public final String size;
    public final List languages;

    /**
     * Assigns each argument to the field of the same name, in order.
     */
    ManifestEntry(String name, String description, String category, String version, List icons,
            List permissions, String manifestVersion, String cordovaVersion, String company,
            String prize, String size, List languages) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.version = version;
        this.icons = icons;
        this.permissions = permissions;
        this.manifestVersion = manifestVersion;
        this.cordovaVersion = cordovaVersion;
        this.company = company;
        this.prize = prize;
        this.size = size;
        this.languages = languages;
    }
}
