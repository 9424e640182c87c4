/*
 * Input filter that keeps only letters, digits, space characters, '.', '_' and '-' in typed or
 * pasted text.
 */
package com.garbedex.joikushare;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class NameInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence s, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		 // A SpannableStringBuilder source is edited in place and returned, deleting from the end
		 // so lower indices stay valid. Any other source is copied into a new string that holds
		 // only the allowed characters.
		 if (s instanceof SpannableStringBuilder) {
		      SpannableStringBuilder sb = (SpannableStringBuilder)s;
		      for (int i = end - 1; i >= start; i--) { 
		        char c = s.charAt(i);
		        if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)
		        		&& c != '.' && c != '_' && c != '-') {
		        	sb.delete(i, i + 1);
		        }         
		      }
		      return s;
		    } else {       
		      StringBuilder sb = new StringBuilder();
		      for (int i = start; i < end; i++) { 
		        char c = s.charAt(i);
		        if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c)
		        		|| c == '.' || c == '_' || c == '-') {
		          sb.append(c);
		        }         
		      }
		      return sb.toString();
		    }
	}

}
