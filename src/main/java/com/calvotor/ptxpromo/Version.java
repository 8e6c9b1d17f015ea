package com.calvotor.ptxpromo;

/**
 * A dotted version such as "1.7.7", compared part by part as numbers; a missing part counts as 0,
 * so "1.7" equals "1.7.0". A part that is not a number also counts as 0.
 */
public class Version implements Comparable<Version> {
    /**
     * One int per dotted part, in order. Parts beyond the array's length are treated as 0 by
     * compareTo.
     */
    private final int[] mParts;

    public Version(String version) {
        // String.split drops trailing empty parts, so "1.7." gives [1, 7]. "1..2" keeps its empty
        // middle part, which becomes 0. An empty string gives the single part [0].
        String[] parts = version.trim().split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                mParts[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                mParts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(Version other) {
        // Walks the longer of the two and pads the shorter with 0. For example, "1.7" vs "1.7.1"
        // compares 0 with 1 at the third part and returns -1.
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < other.mParts.length ? other.mParts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
