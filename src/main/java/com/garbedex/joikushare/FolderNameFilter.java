/*
 * Restricts folder names to letters, digits and space characters, removing anything else as text
 * is typed or pasted into the field.
 */
package com.garbedex.joikushare;

import android.text.Spanned;

class FolderNameFilter implements android.text.InputFilter {
    FolderNameFilter(CreateFolderClickListener listener) {
        owner = listener;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered;
        // A SpannableStringBuilder source is edited in place and returned. The loop walks from end
        // down to start so that deleting a character does not shift indexes still to be checked.
        if (source instanceof android.text.SpannableStringBuilder) {
            android.text.SpannableStringBuilder sourceAsSpannableBuilder = (android.text.SpannableStringBuilder) source;
            for (int i = end - 1; i >= start; i--) {
                char currentChar = source.charAt(i);
                // Tabs and line breaks are not space characters in this sense, so they are removed
                // along with punctuation.
                if (!Character.isLetterOrDigit(currentChar) && !Character.isSpaceChar(currentChar)) {
                    sourceAsSpannableBuilder.delete(i, i + 1);
                }
            }

            filtered = source;
        } else {
            // Other sources are copied into a new string that keeps only the allowed characters;
            // for example, "a/b c!" becomes "ab c".
            StringBuilder filteredStringBuilder= new StringBuilder();
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (Character.isLetterOrDigit(currentChar) || Character.isSpaceChar(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                }
            }

            filtered = filteredStringBuilder.toString();
        }
        return filtered;
    }

    final CreateFolderClickListener owner;
}
