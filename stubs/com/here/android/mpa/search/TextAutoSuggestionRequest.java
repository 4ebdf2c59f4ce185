// Stand-in for the HERE SDK's TextAutoSuggestionRequest (not served): suggestions for typed text, a place suggestion for each place
// the stand-in holds whose title or address has every word of the text (as SearchRequest finds them), nearest the search centre first.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class TextAutoSuggestionRequest extends Request<List<AutoSuggest>> {
    private final String text;
    private GeoCoordinate searchCenter;

    public TextAutoSuggestionRequest(String text) {
        this.text = text;
    }

    public TextAutoSuggestionRequest setSearchCenter(GeoCoordinate center) {
        searchCenter = center;
        return this;
    }

    @Override
    List<AutoSuggest> answer() {
        List<AutoSuggest> suggestions = new ArrayList<>();
        for (PlaceLink link : PlaceRegistry.search(text, searchCenter, null, 20)) {
            suggestions.add(new AutoSuggestPlace(link.entry));
        }
        return suggestions;
    }
}
