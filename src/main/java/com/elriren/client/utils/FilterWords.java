package com.elriren.client.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

public class FilterWords {

    /** Adds a filter to the EditText that drops emoji from whatever is typed or pasted. */
    public static void setProhibitEmoji(EditText et, Context context) {
        InputFilter[] old = et.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = EMOJI_FILTER;
        et.setFilters(filters);
    }

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                int n = Character.charCount(cp);
                if (isEmoji(cp)) {
                    changed = true;
                } else {
                    sb.append(source, i, i + n);
                }
                i += n;
            }
            return changed ? sb : null;
        }
    };

    private static boolean isEmoji(int cp) {
        return cp >= 0x1F000 // pictographs, emoticons, flags, symbols
                || (cp >= 0x2600 && cp <= 0x27BF) // misc symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF) // arrows and stars used as emoji
                || (cp >= 0xFE00 && cp <= 0xFE0F) // variation selectors
                || cp == 0x200D || cp == 0x20E3; // joiner, keycap
    }
}
