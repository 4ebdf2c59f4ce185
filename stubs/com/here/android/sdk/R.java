// Stand-in for the HERE SDK's resource class com.here.android.sdk.R (not served): the ids and attribute the app looks up; in a merged
// build a library's R values equal the app's, so they are the app's own values.
package com.here.android.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int theme = de.calrenix.poibase.R.attr.theme;

        private attr() {
        }
    }

    public static final class id {
        public static final int checkbox = de.calrenix.poibase.R.id.checkbox;
        public static final int message = de.calrenix.poibase.R.id.message;

        private id() {
        }
    }
}
