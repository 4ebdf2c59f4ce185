// Stand-in for the HERE SDK's AutoSuggest (not served): a suggestion for typed text, with its title.
package com.here.android.mpa.search;

public abstract class AutoSuggest {
    private final String title;

    AutoSuggest(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
