/*
 * Plays one of two roles, depending on what target holds. When target is an AppSettings.FlagBit,
 * it acts as a car-screen toggle listener. When target is a View, it acts as an input-method
 * content committer. commitContent turns content from the keyboard into a ContentInfoCompat and
 * hands it to the view's receive-content handling, first asking for read permission when the flags
 * request it.
 */
package input.content;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.car.app.model.Toggle;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.services.AppSettings;

public final class ContentCommitHandler implements ContentCommitter, Toggle.OnCheckedChangeListener {
    public final Object target;

    @Override
    public final void onCheckedChange(boolean b1) {
        AppSettings.FlagBit target2 = (AppSettings.FlagBit) target;
        NavigationHelper.playClickSound();
        target2.setFlag(b1, 2);
    }

    public final boolean commitContent(InputContent inputContentPoi, int i, Bundle bundle) {
        View view = (View) target;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean accepted = false;
        // flag bit 1 asks for a permission grant on the content
        if (sdkInt >= 25 && (i & 1) != 0) {
            try {
                inputContentPoi.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // A failed permission request refuses the content and returns false.
                return accepted;
            }
            InputContentInfo inputContentPoiImpl = (InputContentInfo) inputContentPoi.impl.getInputContentInfo();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The caller's bundle is copied, so adding the content info leaves the original
                // unchanged.
                bundle = new Bundle(bundle);
            }

            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentPoiImpl);
        }
        InputContent.ContentInfoApi impl = inputContentPoi.impl;
        ClipData clip = new ClipData(impl.getDescription(), new ClipData.Item(impl.getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(impl.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns whatever the view did not consume, so null means
        // everything was taken and the commit counts as accepted.
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            accepted = true;
        }

        return accepted;
    }

    public ContentCommitHandler(Object editView) {
        this.target = editView;

    }
}
