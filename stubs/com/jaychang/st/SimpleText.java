// Stand-in for com.jaychang:simpletext (not served here): a SpannableString that selects the
// whitespace-separated words starting with given prefixes and can make them bold.
package com.jaychang.st;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class SimpleText extends SpannableString {

    private final List<int[]> selected = new ArrayList<>();

    private SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(CharSequence text) {
        return new SimpleText(text);
    }

    /** Selects every word that starts with one of the prefixes, replacing the previous selection. */
    public SimpleText allStartWith(String... prefixes) {
        selected.clear();
        String text = toString();
        int i = 0;
        int n = text.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(text.charAt(i))) i++;
            int start = i;
            while (i < n && !Character.isWhitespace(text.charAt(i))) i++;
            if (i > start) {
                String word = text.substring(start, i);
                for (String prefix : prefixes) {
                    if (prefix != null && word.startsWith(prefix)) {
                        selected.add(new int[] {start, i});
                        break;
                    }
                }
            }
        }
        return this;
    }

    public SimpleText bold() {
        for (int[] range : selected) {
            setSpan(new StyleSpan(Typeface.BOLD), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
