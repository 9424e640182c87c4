/*
 * Parses a web app manifest into a one-element list holding a ManifestEntry. parse sets up an
 * Android pull parser with namespace handling off and moves to the root tag. readManifest requires
 * that root to be webappmanifest, walks its direct children, sends each known tag to a matching
 * reader and skips the rest with skipElement. Each reader checks its start tag, gets the text
 * through readText and checks its end tag, so each returns with the parser on the closing tag it
 * began with. The three list tags collect their child values in document order, wrapped as
 * IconEntry, PermissionEntry or LanguageEntry.
 */
package com.garbedex.joikushare.database2;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebAppManifestParser {

    // We don't use namespaces
    private static final String namespace = null;


    /**
     * The list always holds exactly one entry, or an exception is thrown instead.
     */
    private List readManifests(XmlPullParser parser) throws IOException, XmlPullParserException {
        List manifests = new ArrayList();

        manifests.add(readManifest(parser));

        return manifests;
    }

    private ManifestEntry readManifest(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // Any other root tag makes require throw XmlPullParserException, so no entry is built.
        parser.require(XmlPullParser.START_TAG, namespace, "webappmanifest");
        String appName = null;
        String description = null;
        String category = null;
        String version = null;
        List icons = null;
        List permissions = null;
        String manifestVersion = null;
        String cordovaVersion = null;
        String company = null;
        String prize = null;
        String size = null;
        List languages = null;        

        // The loop stops at the root's end tag: each reader leaves the parser on its own child's
        // end tag, and next() moves past it. Text and whitespace between children are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // A tag given twice keeps the later value; a tag never given stays null in the entry,
            // which WebAppManager turns into "" or an empty list.
            String name = parser.getName();
            if (name.equals("name")) {
                appName = readName(parser);
            } else if (name.equals("description")) {
                description = readDescription(parser);
            } else if (name.equals("category")) {
                category = readCategory(parser);
            } else if (name.equals("version")) {
                version = readVersion(parser);
            } else if (name.equals("icons")) {
                icons = readIcons(parser);
            } else if (name.equals("permissions")) {
                permissions = readPermissions(parser);
            }else if (name.equals("manifest_version")) {
                manifestVersion = readManifestVersion(parser);
            }else if (name.equals("cordova_version")) {
                cordovaVersion = readCordovaVersion(parser);
            }else if (name.equals("company")) {
                company = readCompany(parser);
            }else if (name.equals("prize")) {
                prize = readPrize(parser);
            }else if (name.equals("size")) {
                size = readSize(parser);
            }else if (name.equals("languages")) {
            	languages = readLanguages(parser);
            }
            
            else {
                // Unknown children are skipped together with everything nested inside them.
                skipElement(parser);
            }
        }
        return new ManifestEntry(appName, description, category, version, icons, permissions, manifestVersion,
                cordovaVersion, company, prize, size, languages);
    }

    
    
	/**
	 * Collects icon16, icon48 and icon128 children in the order written, not by size.
	 * WebAppManager assigns icons by list position, so a manifest listing icon48 before icon16
	 * puts the 48 value in the first slot. Repeated tags are all kept.
	 */
	private List readIcons(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		List items = new ArrayList();
        // Here and in the other readers, a null namespace makes require check only the tag name.
        parser.require(XmlPullParser.START_TAG, null, "icons");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the icon 16 tag
            if (name.equals("icon16")) {
                items.add(readIcon16(parser));
            } else if (name.equals("icon48")) {
            	items.add(readIcon48(parser));
            } else if (name.equals("icon128")) {
            	items.add(readIcon128(parser));
            }
            else {
                skipElement(parser);
            }
        }
        return items;
	}
    
    
	/**
	 * Gathers each permission child's text in document order; other tags inside are skipped, and
	 * an empty permissions element yields an empty list.
	 */
	private List readPermissions(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		List items = new ArrayList();
        parser.require(XmlPullParser.START_TAG, null, "permissions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("permission")) {
            	items.add(readPermission(parser));
            } 
            else {
                skipElement(parser);
            }
        }
        return items;
	}
    
	/**
	 * Same walk as readPermissions, for language children.
	 */
	private List readLanguages(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		List items = new ArrayList();
        parser.require(XmlPullParser.START_TAG, null, "languages");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("language")) {
            	items.add(readLanguage(parser));
            } 
            else {
                skipElement(parser);
            }
        }
        return items;
	}
    
    /**
     * Like every single-value reader, this confirms the start tag, reads the text and confirms the
     * end tag, which leaves the parser where readManifest's loop expects it.
     */
    private String readName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "name");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "name");
        return text;
    }

    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "description");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "description");
        return text;
    }

    private String readCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "category");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "category");
        return text;
    }

    private String readVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "version");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "version");
        return text;
    }

    /**
     * An empty icon16 element gives an IconEntry holding "", which still takes a list position.
     */
    private IconEntry readIcon16(XmlPullParser parser) throws IOException, XmlPullParserException {        
        parser.require(XmlPullParser.START_TAG, namespace, "icon16");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "icon16");
        return new IconEntry(text);
    }
    
    private IconEntry readIcon48(XmlPullParser parser) throws IOException, XmlPullParserException {        
        parser.require(XmlPullParser.START_TAG, namespace, "icon48");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "icon48");
        return new IconEntry(text);
    }
    
    private IconEntry readIcon128(XmlPullParser parser) throws IOException, XmlPullParserException {        
        parser.require(XmlPullParser.START_TAG, namespace, "icon128");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "icon128");
        return new IconEntry(text);
    }
    
    private PermissionEntry readPermission(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "permission");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "permission");
        return new PermissionEntry(text);
    }
    
    private String readManifestVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "manifest_version");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "manifest_version");
        return text;
    }
    
    private String readCordovaVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "cordova_version");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "cordova_version");
        return text;
    }
    
    private String readCompany(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "company");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "company");
        return text;
    }
    
    private String readPrize(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "prize");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "prize");
        return text;
    }
    
    private String readSize(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "size");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "size");
        return text;
    }
    
    private LanguageEntry readLanguage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "language");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "language");
        return new LanguageEntry(text);
    }
    
    
    /**
     * Returns the element's text and leaves the parser on its end tag. For an empty element such
     * as <name/>, next() gives END_TAG at once, so the result is "" and the caller's end-tag check
     * still passes. If the element starts with a child tag instead of text, "" is returned while
     * the parser sits on that start tag, and the caller's END_TAG check throws.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the following tag; if that tag is a nested start tag rather
            // than this element's end tag, the caller's END_TAG check throws.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skips the element the parser is on, nested elements included, and stops on its matching end
     * tag. Example for <a><b/>x</a> starting on a: b's start makes depth 2, b's end makes 1, the
     * text changes nothing, and a's end makes 0.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Depth counting assumes it starts on an opening tag, so any other position is refused.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    /**
     * No encoding is given, so the parser works it out from the stream. The stream is closed on
     * return and on any exception.
     */
    public List parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag names are compared as written, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the XML declaration and whitespace to the root start tag; non-whitespace
            // text before the root makes nextTag throw.
            parser.nextTag();            
            return readManifests(parser);
        } finally {
            in.close();
        }
    }
}
