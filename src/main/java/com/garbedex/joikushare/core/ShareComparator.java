package com.garbedex.joikushare.core;

import java.util.Comparator;

class ShareComparator implements Comparator {
   final EntryList list;

   ShareComparator(EntryList l) {
     list = l;
   }
   
   /**
    * Since SHARE_ADMIN is 0, hasFlag(SHARE_ADMIN) holds for every entry, so only entries without
    * the friends flag sort after those with it.
    */
   public int compareByShare(FileEntry a, FileEntry b) {
   
       if ( a.hasFlag(FileEntry.SHARE_FRIENDS) && b.hasFlag(FileEntry.SHARE_ADMIN) ) {
         return -1;
      }
      
      else if (a.hasFlag(FileEntry.SHARE_ADMIN) && b.hasFlag(FileEntry.SHARE_FRIENDS)) {
         return 1;
      }
      
      else {
         return 0;
      }
   }
  
   public int compare(Object o1, Object o2) {
      return compareByShare( (FileEntry)o1, (FileEntry)o2); 
   }
   
}
