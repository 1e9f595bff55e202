/*
 * A Function2 that finds the next delimiter in a text from a start index and returns a Pair of its
 * index and length, or null when none is left. When kind is 0, data is treated as a char array and
 * any single character matches. Any other kind treats data as a list of strings. DelimitedSequence
 * stores one as its search function.
 */
package app.text;

import kotlin.Pair;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class DelimiterFinder extends Lambda implements Function2 {
    public final Object data;
    public final boolean ignoreCase;
    public final int kind;

    /**
     * super(2) declares the lambda's arity of two arguments.
     */
    public DelimiterFinder(Object data, boolean ignoreCase, int kind) {
        super(2);
        this.kind = kind;
        this.data = data;
        this.ignoreCase = ignoreCase;
    }

    public final Pair findNextMatch(int startIndex, CharSequence charSequence) {
        Object candidate;
        Pair match;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
                // indexOfAny returns the first position at or after startIndex holding any of the
                // chars, ignoring case when ignoreCase is set.
                int charIndex = StringsKt.indexOfAny(charSequence, (char[]) this.data, startIndex, this.ignoreCase);
                if (charIndex < 0) {
                    return null;
                }
                // A character delimiter always spans one position.
                return new Pair(Integer.valueOf(charIndex), 1);
            default:
                Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
                List list = (List) this.data;
                boolean ignoreCase = this.ignoreCase;
                // A single delimiter matched case-sensitively takes the direct indexOf path below;
                // every other case scans position by position.
                if (ignoreCase || list.size() != 1) {
                    // A negative start is clamped to 0. The range includes length itself, a
                    // position where only an empty delimiter can match.
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    IntProgression progression = new IntRange(startIndex, charSequence.length());
                    if (charSequence instanceof String) {
                        int step = progression.getStep();
                        int last = progression.getLast();
                        // IntRange has step 1, so this reduces to no match when startIndex is past
                        // the text length.
                        if ((step <= 0 || startIndex > last) && (step >= 0 || last > startIndex)) {
                            match = null;
                        } else {
                            while (true) {
                                // At each position the delimiters are tried in list order, and the
                                // first that matches wins, not the longest. Example: list ["ab",
                                // "abc"], text "xabc", start 0. Position 0 fails, and at 1 "ab"
                                // matches first, giving index 1 and, after mapping, length 2. An
                                // empty delimiter matches at the first position tried.
                                Iterator iterator = list.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        candidate = null;
                                        break;
                                    }
                                    candidate = iterator.next();
                                    if (StringsKt.regionMatches((String) candidate, 0, (String) charSequence, startIndex, ((String) candidate).length(), ignoreCase)) {
                                        break;
                                    }
                                }
                                String found = (String) candidate;
                                if (found != null) {
                                    match = new Pair(Integer.valueOf(startIndex), found);
                                    break;
                                }
                                if (startIndex == last) {
                                    match = null;
                                    break;
                                }
                                startIndex += step;
                            }
                        }
                    } else {
                        // Same scan as the String branch, using the CharSequence overload of
                        // regionMatches.
                        int step = progression.getStep();
                        int last = progression.getLast();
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
                                    if (StringsKt.regionMatches((String) candidate, 0, charSequence, startIndex, ((String) candidate).length(), ignoreCase)) {
                                        break;
                                    }
                                }
                                String found = (String) candidate;
                                if (found != null) {
                                    match = new Pair(Integer.valueOf(startIndex), found);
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
                    // Case-sensitive search from startIndex; the found delimiter is kept so its
                    // length can be taken below.
                    int delimiterIndex = StringsKt.indexOf(charSequence, delimiter, startIndex, false);
                    if (delimiterIndex < 0) {
                        match = null;
                    } else {
                        match = new Pair(Integer.valueOf(delimiterIndex), delimiter);
                    }
                }
                if (match == null) {
                    return null;
                }
                // Troca o delimitador encontrado pelo seu comprimento.
                return new Pair(match.getFirst(), Integer.valueOf(((String) match.getSecond()).length()));
        }
    }

    @Override
    public final Object invoke(Object input, Object start) {
        // Both kinds take the text and a Number start index, then call findNextMatch with the
        // arguments in swapped order.
        switch (this.kind) {
            case 0:
                CharSequence charSequence = (CharSequence) input;
                return findNextMatch(((Number) start).intValue(), charSequence);
            default:
                CharSequence sequence = (CharSequence) input;
                return findNextMatch(((Number) start).intValue(), sequence);
        }
    }
}
