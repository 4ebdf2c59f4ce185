/*
 * Gives keyboard content one interface, ContentInfoApi, over two holders. PlatformContentInfo
 * wraps the platform InputContentInfo on API 25 and later, and LegacyContentInfo stores the
 * content URI, description and link URI itself on older versions. The three-argument constructor
 * picks the holder by SDK level, while the one-argument constructor takes an object that is
 * already wrapped. Callers read the content through impl without checking the version.
 */
package input.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContent {
    public final ContentInfoApi impl;

    public InputContent(PlatformContentInfo impl) {
        this.impl = impl;
    }

    public InputContent(Uri contentUri, ClipDescription description, Uri linkUri) {
        if (Build.VERSION.SDK_INT >= 25) {
            impl = new PlatformContentInfo(contentUri, description, linkUri);
        } else {
            impl = new LegacyContentInfo(contentUri, description, linkUri);
        }

    }

    public interface ContentInfoApi {
        /**
         * Returns the platform InputContentInfo, or null from the legacy holder.
         */
        Object getInputContentInfo();

        ClipDescription getDescription();

        Uri getContentUri();

        Uri getLinkUri();

        void requestPermission();
    }

    public static final class LegacyContentInfo implements ContentInfoApi {
        public final Uri contentUri;
        public final ClipDescription description;
        public final Uri linkUri;

        public LegacyContentInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public final ClipDescription getDescription() {
            return this.description;
        }

        @Override
        public final Uri getContentUri() {
            return this.contentUri;
        }

        @Override
        public final Uri getLinkUri() {
            return this.linkUri;
        }

        /**
         * There is nothing to request before API 25, so this does nothing.
         */
        @Override
        public final void requestPermission() {
        }

        @Override
        public final Object getInputContentInfo() {
            return null;
        }
    }

    public static final class PlatformContentInfo implements ContentInfoApi {
        public final InputContentInfo info;

        /**
         * The cast throws ClassCastException for anything other than an InputContentInfo.
         */
        public PlatformContentInfo(Object o) {
            this.info = (InputContentInfo) o;
        }

        public PlatformContentInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }

        /**
         * Each getter here delegates to the wrapped platform info.
         */
        @Override
        public final ClipDescription getDescription() {
            return this.info.getDescription();
        }

        @Override
        public final void requestPermission() {
            this.info.requestPermission();
        }

        @Override
        public final Object getInputContentInfo() {
            return this.info;
        }


        @Override
        public final Uri getContentUri() {
            return this.info.getContentUri();
        }

        @Override
        public final Uri getLinkUri() {
            return this.info.getLinkUri();
        }
    }
}
