/*
 * Keeps a cursor into a path string that PathParser moves forward. The parser reads the character
 * at pos to find command letters, calls advance to pass them, and calls nextFloat to consume
 * numbers. It calls skipSeparators between commands.
 */
package com.sdsmdg.harjot.vectormaster.parser;

/**
 * Reads SVG path data for the parser: numbers may be separated by blanks or commas, or run together
 * where a sign or a second decimal point starts the next one ("10-5", "0.5.5").
 */
public class PathTokenizer {
    /** Position of the next character to read. */
    public int pos;
    private final String s;

    public PathTokenizer(String s) {
        this.s = s;
    }

    /** Skips blanks and commas. */
    public void skipSeparators() {
        while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
            pos++;
        }
    }

    /** Steps over one character. */
    public void advance() {
        pos++;
    }

    private boolean at(String chars) {
        // Returns false at the end of the string, so callers need no separate bounds check.
        return pos < s.length() && chars.indexOf(s.charAt(pos)) >= 0;
    }

    private int digits() {
        int start = pos;
        while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
            pos++;
        }
        return pos - start;
    }

    /**
     * Reads the next number: sign, digits, decimals, exponent. Where no number stands, 0 is returned
     * and only pos lone sign or point is stepped over.
     */
    public float nextFloat() {
        skipSeparators();
        int start = pos;
        if (at("+-")) pos++;
        // count adds the digits before and after the point, so ".5" and "5." count as numbers
        // while a lone "-" or "." does not.
        int count = digits();
        if (at(".")) {
            pos++;
            // A second point ends the number, so "0.5.5" reads 0.5 and leaves ".5" for the next
            // call.
            count += digits();
        }
        if (count == 0) {
            // pos is not moved back, so a lone sign or point stays consumed; any other character
            // stays in place for the caller.
            return 0;
        }
        // For example, "1e3" reads 1000. With "2e" or "2e-", pos goes back to mark, so only "2" is
        // parsed.
        if (at("eE")) {
            int mark = pos;
            pos++;
            if (at("+-")) pos++;
            if (digits() == 0) pos = mark;
        }
        // The substring holds only the characters checked above, in the order a float literal
        // expects.
        return Float.parseFloat(s.substring(start, pos));
    }
}
