// Stand-in for the HERE SDK's AutoSuggestSearch (not served): a suggested search text.
package com.here.android.mpa.search;

public class AutoSuggestSearch extends AutoSuggest {
    AutoSuggestSearch(String title) {
        super(title);
    }
}
