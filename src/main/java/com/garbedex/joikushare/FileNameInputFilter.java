/*
 * Restricts text typed into a file-name field to letters, digits, space characters, '.', '_' and
 * '-', and drops everything else, so "my/file?.txt" becomes "myfile.txt".
 */
package com.garbedex.joikushare;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class FileNameInputFilter implements InputFilter {
  
  final JoikuShareFilesActivity activity;
  
  FileNameInputFilter(JoikuShareFilesActivity activity) {
    this.activity = activity;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    if (source instanceof SpannableStringBuilder) {
      SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
      // Walks from the end, so each delete shifts only characters already checked and the lower
      // indices stay valid.
      for (int i = end - 1; i >= start; i--) { 
        char currentChar = source.charAt(i);
        if(!Character.isLetterOrDigit(currentChar) && !Character.isSpaceChar(currentChar) 
            && currentChar != '.' && currentChar != '_' && currentChar != '-' ) {
          sourceAsSpannableBuilder.delete(i, i+1); 
        }     
      }
      // The editable source has been edited in place and is returned as the replacement.
      return source;
    } else {
      // Any other source gets a new string holding only the allowed characters from start to end.
      StringBuilder filteredStringBuilder = new StringBuilder();
      for (int i = start; i < end; i++) { 
        char currentChar = source.charAt(i);
        if(Character.isLetterOrDigit(currentChar) || Character.isSpaceChar(currentChar) 
            || currentChar == '.' || currentChar == '_' || currentChar == '-' ) {
          filteredStringBuilder.append(currentChar);
        }
      }
      
      return filteredStringBuilder.toString();
    }
  }
}
