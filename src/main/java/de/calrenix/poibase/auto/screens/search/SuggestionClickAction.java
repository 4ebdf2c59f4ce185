/*
 * Click handler for one suggestion row. It plays the click sound, pushes a results screen that
 * searches the row's text in mode 1, with the result going to a DispatchingCallback for the search
 * screen, and then rebuilds the search screen's template.
 */
package de.calrenix.poibase.auto.screens.search;

import com.here.android.mpa.search.AutoSuggest;

import androidx.annotation.NonNull;
import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.auto.DispatchingCallback;
import de.calrenix.poibase.auto.NavigationHelper;

/**
 * Action to handle when clicking on one of the list rows of the search result list.
 *
 */
public final class SuggestionClickAction implements OnClickListener {

    @NonNull
    public final String text;
    public final SearchScreen screen;

    public SuggestionClickAction(SearchScreen screen, @NonNull String text, AutoSuggest suggest) {
        this.screen = screen;
        this.text = text;
    }

    @Override
    public void onClick() {
        NavigationHelper.playClickSound();
        screen.getScreenManager().pushForResult(new SearchResultsScreen(screen.getCarContext(), screen.renderer, text, 1),
                new DispatchingCallback(screen, 1));
        screen.invalidate();
    }


}
