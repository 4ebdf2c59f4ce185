// Stand-in for the HERE SDK's Identifier (not served): an opaque id compared by value.
package com.here.android.mpa.common;

public class Identifier {
    private final String id;

    public Identifier(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
