/*
 * Wraps an input connection so that committed keyboard content goes first to a
 * ContentCommitHandler. It reaches the wrapped connection only when the handler returns false.
 */
package input.content;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final ContentCommitter committer;

    @Override
    public final boolean commitContent(InputContentInfo inputContentPoiImpl, int flags, Bundle opts) {
        // Below API 25, or when the info is null, the handler receives null content.
        InputContent content = inputContentPoiImpl != null && Build.VERSION.SDK_INT >= 25 ? new InputContent(new InputContent.PlatformContentInfo(inputContentPoiImpl)) : null;
        return ((ContentCommitHandler) committer).commitContent(content, flags, opts) || super.commitContent(inputContentPoiImpl, flags, opts);
    }

    public ContentInputConnection(InputConnection ic, ContentCommitHandler committer2) {
        super(ic, false);
        committer = committer2;
    }
}
