package com.sdsmdg.harjot.vectormaster.c.b;

/**
 * Reads SVG path data for the parser: numbers may be separated by blanks or commas, or run together
 * where a sign or a second decimal point starts the next one ("10-5", "0.5.5").
 */
public class a {
    /** Position of the next character to read. */
    public int a;
    private final String s;

    public a(String s) {
        this.s = s;
    }

    /** Skips blanks and commas. */
    public void a() {
        while (a < s.length() && (Character.isWhitespace(s.charAt(a)) || s.charAt(a) == ',')) {
            a++;
        }
    }

    /** Steps over one character. */
    public void c() {
        a++;
    }

    private boolean at(String chars) {
        return a < s.length() && chars.indexOf(s.charAt(a)) >= 0;
    }

    private int digits() {
        int start = a;
        while (a < s.length() && Character.isDigit(s.charAt(a))) {
            a++;
        }
        return a - start;
    }

    /**
     * Reads the next number: sign, digits, decimals, exponent. Where no number stands, 0 is returned
     * and only a lone sign or point is stepped over.
     */
    public float e() {
        a();
        int start = a;
        if (at("+-")) a++;
        int count = digits();
        if (at(".")) {
            a++;
            count += digits();
        }
        if (count == 0) {
            return 0;
        }
        if (at("eE")) {
            int mark = a;
            a++;
            if (at("+-")) a++;
            if (digits() == 0) a = mark;
        }
        return Float.parseFloat(s.substring(start, a));
    }
}
