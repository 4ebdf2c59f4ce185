// Stand-in for com.what3words.javawrapper.response.Square (what3words Java wrapper, not served):
// the bounds of a three-word square.
package com.what3words.javawrapper.response;

public class Square {
    private Coordinates southwest;
    private Coordinates northeast;

    public Square() {
    }

    public Square(Coordinates southwest, Coordinates northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public Coordinates getSouthwest() {
        return southwest;
    }

    public Coordinates getNortheast() {
        return northeast;
    }
}
