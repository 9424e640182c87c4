/*
 * Orders FileEntries with directories before files, and within each group by name.
 */
package com.garbedex.joikushare.core;

import java.util.Comparator;

class NameComparator implements Comparator {
   final EntryList list;

   NameComparator(EntryList l) {
     list = l;
   }
   
   public int compareByName(FileEntry a, FileEntry b) {
   
      if ( a.isDirectory() && !b.isDirectory() ) {
         return -1;
      }
      
      else if (!a.isDirectory() &&  b.isDirectory()) {
         return 1;
      }
      
      else {
         // Case-sensitive code-unit order, so "B.txt" sorts before "a.txt".
         return a.getName().compareTo(b.getName());
      }
   }
   
   public int compare(Object o1, Object o2) {
      return compareByName( (FileEntry)o1, (FileEntry)o2); 
   }
   
}
