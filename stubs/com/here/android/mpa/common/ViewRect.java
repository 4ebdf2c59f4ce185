// Stand-in for the HERE SDK's ViewRect (not served): a screen rectangle (x, y, width, height) in pixels.
package com.here.android.mpa.common;

public class ViewRect {
    private final int x, y, width, height;

    public ViewRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
