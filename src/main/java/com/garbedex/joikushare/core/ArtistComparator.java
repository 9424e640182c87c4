/*
 * Orders FileEntries by their "artist" attribute for EntryList.sortByArtist, placing entries
 * without an artist after all entries that have one.
 */
package com.garbedex.joikushare.core;

import java.util.Comparator;

class ArtistComparator implements Comparator {
   final EntryList list;

   ArtistComparator(EntryList l) {
     list = l;
   }
   
   public int compareByArtist(FileEntry a, FileEntry b) {
      String _a = a.getAttribute("artist");
      String _b = b.getAttribute("artist");
      
      // Two entries that both lack an artist compare equal, so the stable sort keeps their
      // existing order.
      if ( _a == null && _b == null) {
         return 0;
      }
      
      else if (_a == null && _b != null) {
         return 1;
      }
   
      else if (_a != null && _b == null) {
         return -1;
      }
      
      else {
         // Case-sensitive code-unit order, so "Zed" sorts before "abba".
         return _a.compareTo(_b);
      }

      
   }
   
   public int compare(Object o1, Object o2) {
      return compareByArtist( (FileEntry)o1, (FileEntry)o2); 
   }
   
}
