/*
 * Holds FileEntries in a Vector and turns them into one XML or JSON collection document by
 * wrapping each entry's own record. The sort methods reorder the list in place using the package
 * comparators.
 */
package com.garbedex.joikushare.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/*
     Entry list class. A collection that contains FileEntries only.
     Generates xml output, or json output on request.
*/

public class EntryList extends Vector {
 
     
  public EntryList() {
    super();
  }
  
  public EntryList(Collection c) {
    super(c);
  }
  
  private String buildXml() {
     StringBuffer sb = new StringBuffer();
     Iterator i = null;
     
     sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
     sb.append("<collection> \n");
     
     i = this.iterator();
     while(i.hasNext()) {
        // Every element must be a FileEntry; anything else fails this cast with a
        // ClassCastException.
        FileEntry fe = (FileEntry)i.next();
        sb.append(fe.xmlEntry());
     }
     sb.append("</collection>");
     
     return sb.toString();
  }

  private String buildJson() {
     StringBuffer sb = new StringBuffer();
     Iterator i = null;
     
     sb.append("{\"collection\":{\"entry\":[ \n");
     
     i = this.iterator();
     while(i.hasNext()) {
        FileEntry fe = (FileEntry)i.next();
        sb.append(fe.jsonEntry());
        // A comma goes only between records, so there is no trailing comma, and an empty list
        // yields an empty entry array.
        if (i.hasNext())
            sb.append(",");
     }
     sb.append("]}}");
     
     return sb.toString();
  }

  /**
   * Collections.sort is stable, so calling sortByName and then sortByShare puts friends-shared
   * entries first, with each group still in name order.
   */
  public void sortByName() {
      Collections.sort(this, new NameComparator(this));
  }
  
  public void sortByArtist() {
      Collections.sort(this, new ArtistComparator(this));
  }

  public void sortByShare() {
      Collections.sort(this, new ShareComparator(this));
  }
  
  public String toXml() {
     return this.buildXml();
  }

  public String toJson() {
     return this.buildJson();
  }
  
  protected void finalize() throws Throwable {
    super.finalize();
    clear();
  }
}
