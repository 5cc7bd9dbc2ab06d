/*
 * Immutable pair of top and left offsets with equality by value; null inputs become 0.
 */
package com.dorsadex.rpa.jvmagent.data;

public final class Insets {

    private static final Insets EMPTY = new Insets();

    public final int top;
    public final int left;

    public Insets() {
        this.left = 0;
        this.top = 0;
    }

    /**
     * Either argument may be null and is then stored as 0, so new Insets(null, 5) equals new
     * Insets(0, 5).
     */
    public Insets(Integer top, Integer left) {
        this.top = top == null ? 0 : top;
        this.left = left == null ? 0 : left;
    }

    /**
     * Returns one shared instance rather than a new object. Since equality is by value, it equals
     * any other Insets whose top and left are both 0.
     */
    public static Insets empty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Insets insets = (Insets) o;

        if (top != insets.top) return false;
        return left == insets.left;
    }

    @Override
    public int hashCode() {
        int result = top;
        result = 31 * result + left;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "top=" + top +
                ", left=" + left +
                '}';
    }
}
