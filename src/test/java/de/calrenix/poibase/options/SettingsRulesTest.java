/*
 * Checks two settings rules against real SharedPreferences under Robolectric. An int range whose
 * lower bound is raised after loading clamps only the value it returns, and the stored number
 * changes only on save. The seekbar's text validation accepts only numbers inside the current
 * bounds. An int enum with a locked value reads a stored locked value back as its default. Each
 * setting is stored under its class's full name, which is the key the test writes before
 * constructing it.
 */
package de.calrenix.poibase.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.util.SparseArray;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.settings.Enum.SettingsIntEnum;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;
import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;
import prefs.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings framework's rules: range bounds, typed input, and locked enum values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /**
     * Its upper bound is 30: the typed "30" passes below and "31" is rejected.
     */
    public static class Minutes extends SettingsIntRange {
        public Minutes() {
            super(10, 2, 30);
        }
    }

    public static class Profile extends SettingsIntEnum {
        public Profile() {
            super(0, new SparseArray<>(), 0, 0);
            // Locks 3, so a stored 3 is not what getValue hands back.
            lockValue(3, true);
        }
    }

    @Test
    public void narrowedBoundsClampInMemoryAndTypedInputIsCheckedAgainstThem() {
        SharedPreferences prefs = PreferencesHelper.getPreferences(TestApp.app());
        // 5 lies below the lower bound of 10 set later, so the clamp shows up once the bound is
        // raised.
        prefs.edit().putInt(Minutes.class.getName(), 5).commit();
        Minutes range = new Minutes();
        assertEquals(5, (int) range.getValue());      // bounds at min/max: any stored value stands
        range.lowerBound = 10;                         // a pro-only part of the scale
        // With lowerBound 10, the stored 5 is reported as 10.
        assertEquals(10, (int) range.getValue());
        assertEquals(5, prefs.getInt(Minutes.class.getName(), -1));  // clamping alone saves nothing
        range.value = 25;
        range.save();
        // A fresh instance reads from preferences again, which shows that save wrote 25.
        assertEquals(25, (int) new Minutes().getValue());

        // A leading number is kept and trailing text such as " Min" is dropped; 12 lies within
        // 10..30.
        assertEquals("12", SettingsRangeSeekbar.validateInput(range, "12 Min"));
        assertEquals("30", SettingsRangeSeekbar.validateInput(range, "30"));
        // 9 is under the raised bound of 10 and 31 is over 30; text with no number also gives
        // null.
        assertNull(SettingsRangeSeekbar.validateInput(range, "9"));
        assertNull(SettingsRangeSeekbar.validateInput(range, "31"));
        assertNull(SettingsRangeSeekbar.validateInput(range, "abc"));
    }

    @Test
    public void aStoredLockedEnumValueFallsBackToTheDefault() {
        SharedPreferences prefs = PreferencesHelper.getPreferences(TestApp.app());
        prefs.edit().putInt(Profile.class.getName(), 3).commit();
        // The stored 3 is locked, so the default 0 comes back.
        assertEquals(0, (int) new Profile().getValue());
        prefs.edit().putInt(Profile.class.getName(), 1).commit();
        Profile unlocked = new Profile();
        assertEquals(1, (int) unlocked.getValue());
        unlocked.value = 2;
        // An unlocked value is written through unchanged on save.
        unlocked.save();
        assertEquals(2, prefs.getInt(Profile.class.getName(), -1));
    }
}
