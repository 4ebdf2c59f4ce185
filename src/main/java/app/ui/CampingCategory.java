package app.ui;

import java.io.Serializable;
import java.util.Date;

/**
 * One camping filter item: a text filter (type 1), a slider from min to max holding value
 * (type 2) or a date range held in dates (type 3). The item lists are saved to files, hence
 * Serializable.
 */
public final class CampingCategory implements Serializable {
    public int group;
    public String name;
    public String key;
    public String label;
    public int type;
    public boolean selected;
    public int value;
    public int min;
    public int max;
    public Date[] dates;
}
