package input.content;

import android.os.Bundle;

/**
 * Receives content (images, GIFs ...) that a keyboard commits into a view.
 */
public interface ContentCommitter {
    /** True when the content was accepted. */
    boolean commitContent(InputContent content, int flags, Bundle opts);
}
