package attrs;

import de.calrenix.poibase.R;

/**
 * Attribute sets the custom views read with obtainStyledAttributes; a view reads each value at
 * its index in the set.
 */
public final class BitUtils {
    /** LockableButton / LockableImageView: 0 = lockable (integer lock type, -1 = none). */
    public static final int[] LOCKABLE_ATTRS = {R.attr.lockable};
    /** FontFitTextView: 0 = autoFit (boolean). */
    public static final int[] FONT_FIT_ATTRS = {R.attr.autoFit};
    /** CustomActionBar: 0 = title (string), 1 = showBackButton (boolean). */
    public static final int[] CUSTOM_ACTION_BAR_ATTRS = {R.attr.title, R.attr.showBackButton};

    private BitUtils() {
    }
}
