package com.garbedex.joikushare.core;

import java.util.Comparator;

class ShareComparator implements Comparator {
   final EntryList list;

   ShareComparator(EntryList l) {
     list = l;
   }
   
   /**
    * Entries with the friends flag sort before those without it; two entries that both have it,
    * or both lack it, compare equal.
    */
   public int compareByShare(FileEntry a, FileEntry b) {
   
       if ( a.hasFlag(FileEntry.SHARE_FRIENDS) && !b.hasFlag(FileEntry.SHARE_FRIENDS) ) {
         return -1;
      }
      
      else if (!a.hasFlag(FileEntry.SHARE_FRIENDS) && b.hasFlag(FileEntry.SHARE_FRIENDS)) {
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
