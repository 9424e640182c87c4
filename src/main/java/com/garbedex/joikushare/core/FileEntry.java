/*
 * Represents one file or folder from a Provider and renders it as an XML or JSON record. The
 * constructors derive the display name from the path and, for real files, the MIME type;
 * setDirectory then makes directory paths end in "/". xmlEntry and jsonEntry build the record,
 * including file and thumbnail URLs under the provider's source name, and EntryList joins these
 * records into collection documents. Share flags are bits combined with OR, read back through
 * hasFlag and turned into one label by shareName.
 */
package com.garbedex.joikushare.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.apache.commons.codec.net.URLCodec;

import com.garbedex.joikushare.auth.ShareScope;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.HashMap;

public class FileEntry {
   
    /**
     * Share flags are bit values combined with addFlags; SHARE_ADMIN is zero and adds no bit, and
     * "admin" is what shareName reports when none of the other bits is set.
     */
    public static int SHARE_ADMIN = 0;
    public static int SHARE_FRIENDS = 1;
    public static int SHARE_PUBLIC = 2;
    public static int SHARE_TEMP = 4;
    
    /**
     * Timestamp layout for the date field of both the XML and JSON records; it has no time zone
     * part, so values are shown in the default zone.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static String FOLDER_MIME = "resource/folder";

    /**
     * Bytes left as they are when the path is URL-encoded: ASCII letters, digits and - _ . * /, so
     * slashes keep the path's structure while every other byte is encoded.
     */
    protected static final BitSet URL_SAFE_CHARS = new BitSet(256);

    static {
        // lower
        for (int i = 'a'; i <= 'z'; i++)
            URL_SAFE_CHARS.set(i);

        // upper
        for (int i = 'A'; i <= 'Z'; i++)
            URL_SAFE_CHARS.set(i);

        // numeric
        for (int i = '0'; i <= '9'; i++)
            URL_SAFE_CHARS.set(i);

        URL_SAFE_CHARS.set('-');        
        URL_SAFE_CHARS.set('_');        
        URL_SAFE_CHARS.set('.');        
        URL_SAFE_CHARS.set('*');
        URL_SAFE_CHARS.set('/');
    }

    private Provider provider;

    private String path;

    private boolean directory = false; 
    private long id = 0L;
    private long parentId = 0L;
    private long modified = 0L;
    private String name = "";
    private long size = 0L;
    private String mimeType = "";
    private int flags = 0;
    private HashMap attributes = null;
    private ShareScope share = null;
    
    private boolean hasThumbnail = true;
    private String label = null;

    private static String QUOTE_ESCAPE = "\\\\\"";

    /**
     * Replaces the five XML special characters with entities, e.g. "R&B <live>" becomes "R&amp;B
     * &lt;live&gt;"; null passes through as null, which StringBuffer.append writes as the text
     * "null".
     */
    private static String escapeXml(String s) {
       if (s == null) return null;
       StringBuffer out = new StringBuffer(s.length());
       for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
             case '&': out.append("&amp;"); break;
             case '<': out.append("&lt;"); break;
             case '>': out.append("&gt;"); break;
             case '"': out.append("&quot;"); break;
             case '\'': out.append("&apos;"); break;
             default: out.append(c);
          }
       }
       return out.toString();
    }

    private static String escapeJson(String s) {
       if (s == null) return null;
       StringBuffer out = new StringBuffer(s.length());
       for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
             case '"': out.append("\\\""); break;
             case '\\': out.append("\\\\"); break;
             case '\n': out.append("\\n"); break;
             case '\r': out.append("\\r"); break;
             case '\t': out.append("\\t"); break;
             case '<': case '>': case '&':
                out.append(String.format("\\u%04x", (int) c)); break;
             default:
                if (c < 0x20 || c == '\u2028' || c == '\u2029')
                   out.append(String.format("\\u%04x", (int) c));
                else
                   out.append(c);
          }
       }
       return out.toString();
    }
    
    public FileEntry(Provider source, String path, ShareScope share, File file, ContentResolver resolver) {
      // Delegates with the file's hashCode as the id, its length and modification time, and an
      // empty MIME type that is filled in below for non-directories.
      this(source, path, file.isDirectory(), file.hashCode(), share, file.length(), "", 0, file.lastModified());

      if (!file.isDirectory()) {
         String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getPath());
         // When the URL-style lookup finds no extension, this falls back to the text after the
         // last dot of the name; with no dot, lastIndexOf gives -1 and the whole name is used.
         if (ext == null || ext.length() < 1)
             ext = name.substring(name.lastIndexOf(".") + 1, name.length());
         
         this.mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

         // The resolver is asked only when the extension map has no match, and
         // "application/unknown" is the last fallback, so a file's mimeType is not null after this
         // block.
         if (this.mimeType == null && resolver != null) {
            this.mimeType = resolver.getType(Uri.fromFile(file));
         }

         if (this.mimeType == null) this.mimeType = "application/unknown";
      }
      // The label is the absolute file path, not the provider-relative path passed in.
      setLabel(file.getAbsolutePath());
    }

    public FileEntry(Provider source, String path, boolean isDirectory, 
                      long id, ShareScope share) {
        this.provider = source;
        this.path = path;
        this.id = id;
        this.share = share;

        // The name is the last path segment, e.g. "/music/a.mp3" gives "a.mp3" and "/music/" gives
        // "music"; paths shorter than two characters, such as "/", give an empty name.
        if (path.length() < 2) {
           this.name = "";
        }

        else {
          if (this.path.endsWith("/")) {
              String[] ssegs = path.split("/");
              // split drops the trailing empty segment, so "/music/" yields ["", "music"], while a
              // single segment such as "a/" gives an empty name.
              if (ssegs.length < 2) this.name = ""; else this.name = ssegs[ssegs.length-1];
          }
          else {
              int pos = path.lastIndexOf('/');
              if (pos==-1)
                this.name = path;
              else
                this.name = path.substring(pos+1);
          }
        }
        
        // Runs after the name is taken, so the slash that setDirectory appends to directory paths
        // does not affect the name.
        setDirectory(isDirectory);
        this.attributes = new HashMap();
    }
    
    public FileEntry(Provider source, String path, boolean isDirectory, long id, ShareScope share,
                     long size, String mimeType, int flags, long modified) {
                         
      this(source, path, isDirectory, id, share);
      this.size = size;
      this.flags = flags;
      // Skipped for directories so that the folder MIME type assigned by setDirectory is kept.
      if (!isDirectory)
        this.mimeType = mimeType;
        
      setModified(modified);
    } 

     /**
      * Wraps this entry's record in a collection root of its own, like the one EntryList uses.
      */
     private String xmlDocument() {
        StringBuffer sb = new StringBuffer();
      
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
        sb.append("<collection>");
        sb.append(xmlEntry());
        sb.append("</collection>");
     
       return sb.toString(); 
     }

     /**
      * Here the entry key holds a single object, not the array that EntryList.toJson writes.
      */
     private String jsonDocument() {
        StringBuffer sb = new StringBuffer();
      
        sb.append("{\"collection\":{\"entry\": \n");
        sb.append(jsonEntry());
        sb.append("}}");
     
       return sb.toString(); 
     }

     /**
      * The bits are checked in this order, so an entry with both the friends and public bits
      * (flags 3) reports "friends".
      */
     private String shareName() {
       if (this.hasFlag(FileEntry.SHARE_FRIENDS) )
           return "friends";
           
       if (this.hasFlag(FileEntry.SHARE_PUBLIC) )
           return "public";
           
       if (this.hasFlag(FileEntry.SHARE_TEMP) )
           return "temp";

       return "admin";
  
     }
     
     public String toXml() {
       return this.xmlDocument();
     }

    /**
     * Returns null when the key was never put.
     */
    public String getAttribute(String id) {
        return (String)this.attributes.get(id);
    }
     

    /**
     * Adds bits without clearing existing ones, unlike setFlags, which replaces them all.
     */
    public void addFlags(int f) {
       flags = flags | f ;
    }
    
    public void setId(long i) {
       this.id = i;
    }
    
    public void putAttribute(String key, String value) {
       this.attributes.put(key, value);
    }


    /**
     * Marks a directory with the folder MIME type, no thumbnail and a path ending in "/"; passing
     * false only clears the flag and leaves those values as they are.
     */
    public void setDirectory(boolean isdir) {
      if ( isdir )  {
         mimeType = FOLDER_MIME;
         this.hasThumbnail = false;

         if (!path.endsWith("/")) 
             path = path + "/";
      }

      this.directory = isdir;
    }

    public String toJson() {
       return this.jsonDocument();
    }
    
    public void setLabel(String l) {
      this.label = l;
    }
    
    public void setHasThumbnail(boolean b) {
       this.hasThumbnail = b;
    }
    
    /**
     * True only when every bit of f is set: with flags 6, hasFlag(2) and hasFlag(4) are true but
     * hasFlag(3) is false.
     */
    public boolean hasFlag(int f) {
       return (flags & f) == f;
    }
    
    public void setParentId(long pid) {
       this.parentId = pid;
    }
    
    public StringBuffer xmlEntry() {
       // Encodes the path from its default-charset bytes; the XML path element and both URLs carry
       // this encoded form.
       byte[] encodedBytes = URLCodec.encodeUrl(URL_SAFE_CHARS, path.getBytes());
       String encodedPath = new String(encodedBytes);
       StringBuffer sb = new StringBuffer();
       
       sb.append("<entry>");
       sb.append("<id>");
       sb.append(Long.toString(id));
       sb.append("</id>");
       sb.append("<name>");
       sb.append(escapeXml(name));
       sb.append("</name>");
       sb.append("<size>");
       sb.append(Long.toString(size));
       sb.append("</size>");
       sb.append("<isdir>");
       sb.append(Boolean.toString(directory));
       sb.append("</isdir>");

       // A new formatter is made on each call, because a SimpleDateFormat instance holds mutable
       // state and must not be used by several threads at once.
       SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
       sb.append("<date>");
       sb.append(format.format(new java.util.Date(modified)));
       sb.append("</date>");

       sb.append("<mime>");
       sb.append(escapeXml(mimeType));
       sb.append("</mime>");
       sb.append("<source>");
       sb.append(provider.getSourceName()); 
       sb.append("</source>");
       sb.append("<path>");
       sb.append(encodedPath);
       sb.append("</path>");
       sb.append("<file>");

  
       // The public source goes under /public/files/, any other source under /filesys/files/ plus
       // the source name, e.g. source "storage" with path "/docs/x.txt" gives
       // "/filesys/files/storage/docs/x.txt".
       if ("public".equals(provider.getSourceName()))
            sb.append("/public/files/" + encodedPath);
       else
            sb.append("/filesys/files/" + provider.getSourceName() + encodedPath);
         	
       sb.append("</file>");
       sb.append("<thumb>");
       
       // Without a thumbnail, the thumb element is written empty.
       if (hasThumbnail) {
         if ("public".equals(provider.getSourceName()))
            sb.append("/public/thumbnails/" + encodedPath);
         else
            sb.append("/filesys/thumbnails/" + provider.getSourceName() + encodedPath);
       }
       sb.append("</thumb>");    
       sb.append("<parent_id>");               
       sb.append(Long.toString(parentId));
       sb.append("</parent_id>");
       sb.append("<share>");
       sb.append(this.shareName());
       sb.append("</share>");
       
       // Only these three attributes are written; other keys set through putAttribute stay out of
       // the record.
       if (this.attributes.containsKey("artist")) {
          sb.append("<artist>");
          sb.append(escapeXml((String)this.attributes.get("artist")));
          sb.append("</artist>");
       }

       if (this.attributes.containsKey("album")) {
          sb.append("<album>");
          sb.append(escapeXml((String)this.attributes.get("album")));
          sb.append("</album>");
       }

       if (this.attributes.containsKey("title")) {
          sb.append("<title>");
          sb.append(escapeXml((String)this.attributes.get("title")));
          sb.append("</title>");
       }
       
       sb.append("</entry> \n");
       
       return sb;      
    }

    public void setFlags(int f) {
       this.flags = f;
    }
    
    public void setModified(long date) {
       this.modified = date;
    }
    
    public EntryList firstChildren(int maxCount) {
       EntryList list = listChildren();
       EntryList retList = null;
       
       // Copies only when the provider returned more than maxCount entries; otherwise the
       // provider's own list is returned as is, and a negative maxCount yields an empty list.
       if ( maxCount < list.size()) {
            retList = new EntryList();
            
            for(int i=0; i < maxCount; i++) { 
               FileEntry fe =(FileEntry) list.get(i);
               retList.add(fe);
            }
            
            return retList;
       }
       
       else {
          return list;
       }
       
    }

    public StringBuffer jsonEntry() { 
       // Unlike the XML record, the JSON path field holds the raw path escaped for JSON; the
       // encoded form is used only inside the URLs.
       byte[] encodedBytes = URLCodec.encodeUrl(URL_SAFE_CHARS, path.getBytes());
	     String encodedPath =  new String(encodedBytes);
       
       StringBuffer sb = new StringBuffer();
       
       sb.append("{");
       sb.append("\"id\":" + Long.toString(id) + ",");
       sb.append("\"name\":\"" + escapeJson(name) +  "\","); 
       sb.append("\"size\":" + Long.toString(size)  + ",");
       sb.append("\"isdir\":" + Boolean.toString(directory) + ",");
       sb.append("\"mime\":\"" + escapeJson(mimeType) + "\",");
       sb.append("\"source\":\"" + provider.getSourceName() + "\",");
       sb.append("\"path\":\"" + escapeJson(path)  + "\",");

       SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
       sb.append("\"date\":\"" + format.format(new java.util.Date(this.modified)) + "\",");
       
       if ("public".equals(provider.getSourceName()))
              sb.append("\"file\":\"/public/files/" + encodedPath + "\",");
       else
    
              sb.append("\"file\":\"/filesys/files/" + provider.getSourceName() + encodedPath + "\",");
              
      if (this.hasThumbnail) {
          if ("public".equals(provider.getSourceName()))
              sb.append("\"thumb\":\"/public/thumbnails/" + encodedPath + "\",");
          else
            sb.append("\"thumb\":\"/filesys/thumbnails/" + provider.getSourceName() + encodedPath + "\",");
       }
       else {
                // Without a thumbnail, the key is still present with an empty string.
                sb.append("\"thumb\":\"\",");
       }
       sb.append("\"parent_id\":" + Long.toString(parentId) + ",");
        // Each optional attribute ends with a comma because share is always written last, so the
        // object never has a trailing comma.
        if (this.attributes.containsKey("artist")) {
          sb.append("\"artist\":\"" + escapeJson((String)this.attributes.get("artist")) + "\",");
        }
        if (this.attributes.containsKey("album")) {
          sb.append("\"album\":\"" + escapeJson((String)this.attributes.get("album")) + "\",");
        }
        if (this.attributes.containsKey("title")) {
          sb.append("\"title\":\"" + escapeJson((String)this.attributes.get("title")) + "\",");
        }
       sb.append("\"share\":\"" + this.shareName() + "\"");
       sb.append("}");
       
       return sb;    
  
    }
    
    public Provider getProvider() {
       return provider;
    }
    
    public String getPath() {
       return path;
    }
    
    protected void finalize() {
         this.attributes.clear();
         this.attributes = null;
         this.provider = null;
    }

    
    public boolean isDirectory() {
      return directory;
    }
    
    public String getName() {
       return name;
    }
    
    
    public long getSize() {
       return size;
    }
    
    public String getMimeType() {
       return mimeType;
    }
    
    public long getId() {
       return id; 
    }
    
    public long getParentId() {
        return parentId;
    }
    
    public int getFlags() {
       return flags;
    }
    
    /**
     * Lists entries through the owning provider with this entry's share scope and no attribute
     * filter.
     */
    public EntryList listChildren() {
      return provider.listEntries(path, null, this.share);
    }

    public long getModified() {
      return modified;
    }
    
    public String getLabel() {
       return label;
    }
    
    public ShareScope getShare() {
       return share;
    }
    
}
