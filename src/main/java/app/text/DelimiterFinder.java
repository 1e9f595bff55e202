package app.text;

import W0.b_2;

import f1.p_2;

import g1.g_2;

import k1.a_2;
import k1.c_2;

import util.CandleUtils;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * For kind 0, data is a char[] and any one of its chars is a match. For other kinds, data is a
 * List of String delimiters. A result is b_2(index, length), or null when nothing matches.
 */
public final class DelimiterFinder extends g_2 implements p_2 {
    public final Object data;
    public final boolean ignoreCase;
    public final int kind;

    public DelimiterFinder(Object data, boolean ignoreCase, int kind) {
        super(2);
        this.kind = kind;
        this.data = data;
        this.ignoreCase = ignoreCase;
    }

    public final b_2 findNextMatch(int startIndex, CharSequence charSequence) {
        Object candidate;
        b_2 match;
        switch (this.kind) {
            case 0:
                CandleUtils.checkNotNullParameter(charSequence, "$this$$receiver");
                int charIndex = StringSearches.indexOfAnyChar(startIndex, charSequence, this.ignoreCase, (char[]) this.data);
                if (charIndex < 0) {
                    return null;
                }
                // A single-char match always has length 1.
                return new b_2(Integer.valueOf(charIndex), 1);
            default:
                CandleUtils.checkNotNullParameter(charSequence, "$this$$receiver");
                List list = (List) this.data;
                boolean ignoreCase = this.ignoreCase;
                // Only a single, case-sensitive delimiter takes the direct index search below.
                // Every other case tries each position in turn.
                if (ignoreCase || list.size() != 1) {
                    // A negative start is clamped to 0 before the scan.
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    a_2 progression = new c_2(startIndex, charSequence.length(), 1);
                    // Strings use regionMatchesString and other CharSequences use
                    // regionMatchesSequence. Both loops must be kept in step when either changes.
                    if (charSequence instanceof String) {
                        int step = progression.c;
                        int last = progression.b;
                        // With step 1, this is true only when startIndex is past last. The scan
                        // then ends with no match.
                        if ((step <= 0 || startIndex > last) && (step >= 0 || last > startIndex)) {
                            match = null;
                        } else {
                            while (true) {
                                // At each position the delimiters are tried in list order, and the
                                // first one that matches wins even if a later one is longer. For
                                // example, ["a", "ab"] on "ab" matches "a" with length 1.
                                Iterator iterator = list.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        candidate = null;
                                        break;
                                    }
                                    candidate = iterator.next();
                                    if (StringSearches.regionMatchesString(0, startIndex, ((String) candidate).length(), (String) candidate, (String) charSequence, ignoreCase)) {
                                        break;
                                    }
                                }
                                String found = (String) candidate;
                                if (found != null) {
                                    match = new b_2(Integer.valueOf(startIndex), found);
                                    break;
                                }
                                // Stops after checking last, so a position is never checked twice
                                // and the loop always ends.
                                if (startIndex == last) {
                                    match = null;
                                    break;
                                }
                                startIndex += step;
                            }
                        }
                    } else {
                        int step = progression.c;
                        int last = progression.b;
                        if ((step <= 0 || startIndex > last) && (step >= 0 || last > startIndex)) {
                            match = null;
                        } else {
                            while (true) {
                                Iterator iterator = list.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        candidate = null;
                                        break;
                                    }
                                    candidate = iterator.next();
                                    if (StringSearches.regionMatchesSequence((String) candidate, 0, charSequence, startIndex, ((String) candidate).length(), ignoreCase)) {
                                        break;
                                    }
                                }
                                String found = (String) candidate;
                                if (found != null) {
                                    match = new b_2(Integer.valueOf(startIndex), found);
                                    break;
                                }
                                if (startIndex == last) {
                                    match = null;
                                    break;
                                }
                                startIndex += step;
                            }
                        }
                    }
                } else {
                    int size = list.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    if (size != 1) {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                    String delimiter = (String) list.get(0);
                    int delimiterIndex = StringSearches.indexOfAnyString(charSequence, delimiter, startIndex, false, 4);
                    if (delimiterIndex < 0) {
                        match = null;
                    } else {
                        match = new b_2(Integer.valueOf(delimiterIndex), delimiter);
                    }
                }
                if (match == null) {
                    return null;
                }
                // Troca o delimitador encontrado pelo seu comprimento.
                return new b_2(match.a, Integer.valueOf(((String) match.b).length()));
        }
    }

    @Override
    public final Object e(Object input, Object start) {
        switch (this.kind) {
            case 0:
                CharSequence charSequence = (CharSequence) input;
                // The start argument must be a Number, or the cast throws.
                return findNextMatch(((Number) start).intValue(), charSequence);
            default:
                CharSequence sequence = (CharSequence) input;
                return findNextMatch(((Number) start).intValue(), sequence);
        }
    }
}
