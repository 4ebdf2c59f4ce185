// Stand-in for the what3words service behind the what3words Java wrapper (API v3; neither the
// library nor the service is used here). A deterministic three-word address for every cell of a
// fixed grid: the cell index is written in base 10000 and each digit becomes a word of the form
// consonant-vowel-consonant-vowel ("bada", "kemo" ...). Words and coordinates convert both ways.
package com.what3words.javawrapper;

import com.what3words.javawrapper.response.Coordinates;
import com.what3words.javawrapper.response.Square;

import java.util.Locale;

public final class What3WordsGrid {

    private static final String CONSONANTS = "bcdfghjklmnprstvwxyz";
    private static final String VOWELS = "aeiou";
    /** Number of words: 20 * 5 * 20 * 5. */
    public static final int WORD_COUNT = 10000;
    /** Grid rows (latitude) and columns (longitude): cells of 0.00036 degrees, about 40 m. */
    public static final long LAT_CELLS = 500_000L;
    public static final long LON_CELLS = 1_000_000L;
    private static final double LAT_STEP = 180.0 / LAT_CELLS;
    private static final double LON_STEP = 360.0 / LON_CELLS;

    private What3WordsGrid() {
    }

    /** The word for a number 0..WORD_COUNT-1. */
    public static String word(int n) {
        int c1 = n / 500, v1 = (n / 100) % 5, c2 = (n / 5) % 20, v2 = n % 5;
        return "" + CONSONANTS.charAt(c1) + VOWELS.charAt(v1) + CONSONANTS.charAt(c2) + VOWELS.charAt(v2);
    }

    /** The number of a word, or -1 when it is not one of the grid's words. */
    public static int number(String word) {
        if (word == null || word.length() != 4) return -1;
        String w = word.toLowerCase(Locale.ROOT);
        int c1 = CONSONANTS.indexOf(w.charAt(0)), v1 = VOWELS.indexOf(w.charAt(1));
        int c2 = CONSONANTS.indexOf(w.charAt(2)), v2 = VOWELS.indexOf(w.charAt(3));
        if (c1 < 0 || v1 < 0 || c2 < 0 || v2 < 0) return -1;
        return c1 * 500 + v1 * 100 + c2 * 5 + v2;
    }

    /** The cell index of three words "a.b.c" (a leading "///" is allowed), or -1 when invalid. */
    public static long cellOf(String words) {
        if (words == null) return -1;
        String w = words.trim();
        if (w.startsWith("///")) w = w.substring(3);
        String[] parts = w.split("\\.", -1);
        if (parts.length != 3) return -1;
        long index = 0;
        for (String part : parts) {
            int n = number(part);
            if (n < 0) return -1;
            index = index * WORD_COUNT + n;
        }
        return index < LAT_CELLS * LON_CELLS ? index : -1;
    }

    /** The three words of a cell index. */
    public static String wordsOf(long cell) {
        int a = (int) (cell / ((long) WORD_COUNT * WORD_COUNT));
        int b = (int) ((cell / WORD_COUNT) % WORD_COUNT);
        int c = (int) (cell % WORD_COUNT);
        return word(a) + "." + word(b) + "." + word(c);
    }

    /** The cell that holds a position. */
    public static long cellAt(double lat, double lng) {
        long row = (long) Math.floor((lat + 90.0) / LAT_STEP);
        long col = (long) Math.floor((lng + 180.0) / LON_STEP);
        row = Math.max(0, Math.min(LAT_CELLS - 1, row));
        col = ((col % LON_CELLS) + LON_CELLS) % LON_CELLS;
        return row * LON_CELLS + col;
    }

    /** The three words for a position. */
    public static String wordsAt(double lat, double lng) {
        return wordsOf(cellAt(lat, lng));
    }

    /** The centre of a cell. */
    public static Coordinates centre(long cell) {
        Square square = square(cell);
        return new Coordinates((square.getSouthwest().getLat() + square.getNortheast().getLat()) / 2,
                (square.getSouthwest().getLng() + square.getNortheast().getLng()) / 2);
    }

    /** The bounds of a cell. */
    public static Square square(long cell) {
        long row = cell / LON_CELLS, col = cell % LON_CELLS;
        double south = -90.0 + row * LAT_STEP, west = -180.0 + col * LON_STEP;
        return new Square(new Coordinates(south, west), new Coordinates(south + LAT_STEP, west + LON_STEP));
    }
}
