/*
 * Restricts text typed or pasted into a field to file-name characters. A SpannableStringBuilder
 * source has rejected characters deleted in place. Any other source is rebuilt as a filtered copy.
 */
package com.garbedex.joikushare;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Input filter that only lets through the characters we allow for file names:
 * letters, digits, spaces, '.', '_' and '-'.
 * 
 */

class FileNameFilter implements InputFilter {

	public CharSequence filter(CharSequence src, int start, int end,
			Spanned dst, int dstart, int dend) {
		// A SpannableStringBuilder is edited in place so its spans are kept, and the edited
		// builder itself is returned as the replacement.
		if (src instanceof SpannableStringBuilder) {
			SpannableStringBuilder sp = (SpannableStringBuilder) src;
			// Walks backwards from end - 1 so each delete does not shift indices still to be
			// checked; deleting '/' at index 2 of "ab/c" leaves indices 0 and 1 in place.
			for (int i = end - 1; i >= start; i--) {
				char c = src.charAt(i);
				if (!Character.isLetterOrDigit(c)
						&& !Character.isSpaceChar(c) && c != '.' && c != '_' && c != '-') {
					sp.delete(i, i + 1);
				}
			}
			return src;
		} else {
			// Other sources are copied keeping only accepted characters; an empty result drops the
			// whole inserted range.
			StringBuilder filtered = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = src.charAt(i);
				if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || c == '.' || c == '_' || c == '-') {
					filtered.append(c);
				}
			}

			return filtered.toString();
		}
	}
}
