package de.calrenix.poibase.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;
import de.calrenix.poibase.settings.Enum.NumericEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericEnumLockTest {
    private static NumericEnum<Integer> setting() {
        SparseArray<String> labels = new SparseArray<>();
        labels.put(1, "fast");
        labels.put(2, "short");
        return new NumericEnum<Integer>(1, labels) {
            @Override public Integer parse(String v) { return Integer.valueOf(v); }
            @Override public void init() { }
        };
    }

    @Test
    public void lockedValuesStayLockedAndTheLastCallDecidesNavi() {
        NumericEnum<Integer> s = setting();
        assertFalse(s.isLocked(2));
        s.lockValue(2, true);
        s.lockValue(2, false);
        assertTrue(s.isLocked(2));
        assertFalse(s.isLocked(1));
        assertEquals(1, s.lockedValues.size());
        assertFalse(s.naviRequired);
        assertEquals("short", s.getLabel(2));
        assertEquals(null, s.getLabel(3));
    }
}
