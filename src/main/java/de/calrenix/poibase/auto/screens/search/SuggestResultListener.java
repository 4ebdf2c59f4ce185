/*
 * Receives the HERE auto-suggest response for one query and turns it into the car screen's result
 * list. An empty query, an error or an empty response publishes a no-results message. Otherwise
 * every suggestion counts down one shared counter. Place suggestions that have a details request
 * go to SuggestionResultListener together with the same list builder and counter, and the others
 * become rows at once. When one of the steps here brings the counter to zero, it builds the list
 * into screen.results and invalidates the screen; the first suggestion is kept in
 * screen.autoSuggest.
 */
package de.calrenix.poibase.auto.screens.search;

import android.content.Context;

import androidx.car.app.model.CarText;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;

import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.AutoSuggestSearch;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.PoibaseCarAppService;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance serves one query, and it passes itself to each details listener it creates.
 */
public final class SuggestResultListener implements ResultListener
{
    public final String query;
    public final SearchScreen screen;

    public
    SuggestResultListener (final SearchScreen screenIn, final String queryIn)
    {
        screen = screenIn;
        query = queryIn;
    }

    @Override
    public
    void onCompleted (final Object data, final ErrorCode errorCode)
    {
        final List<AutoSuggest> suggestions = (List<AutoSuggest>) data;
        final ItemList.Builder listBuilder = new ItemList.Builder ();

        // An empty query, a failed request or an empty response publishes only the no-results
        // text and ignores the suggestions.
        if (query.isEmpty () == true || errorCode != ErrorCode.NONE || suggestions == null || suggestions.isEmpty () == true)
        {
            // The message is read through the session's car context; requireNonNull throws if that
            // context or the string is null.
            final Context context = PoibaseCarAppService.session.getCarContext();
            final String strNoResults = Objects.requireNonNull (context).getString (R.string.aaNoResults);

            listBuilder.setNoItemsMessage (Objects.requireNonNull (strNoResults));

            screen.results = listBuilder.build ();
            screen.invalidate ();
        }
        else
        {
            // Cleared and then set to the first suggestion in the loop, so no suggestion from an
            // earlier response stays in it.
            screen.autoSuggest = null;

            // The counter starts at the number of suggestions. Example: with 3 suggestions, one
            // having a details request, the two synchronous ones bring it to 1 and the rest is
            // left to the details listener. An empty list is handled above with the no-results
            // text.
            final AtomicInteger count = new AtomicInteger (suggestions.size ());
            for (int i = 0; i < suggestions.size (); ++ i)
            {
                if (screen.autoSuggest == null)
                {
                    screen.autoSuggest = suggestions.get(i);
                }

                if (suggestions.get(i) instanceof AutoSuggestPlace)
                {
                    final AutoSuggestPlace placeSuggestion = (AutoSuggestPlace) suggestions.get(i);

                    // With a details request, the row is left to SuggestionResultListener, which
                    // gets this listener, the suggestion, the shared builder and the counter;
                    // nothing is counted down here.
                    if (placeSuggestion.getPlaceDetailsRequest () != null)
                    {
                        placeSuggestion.getPlaceDetailsRequest().execute (new SuggestionResultListener (this, suggestions.get(i), listBuilder, count));
                    }
                    else
                    {
                        // createRow may return null; the suggestion then adds no row but is still
                        // counted down.
                        final Row row = screen.createRow (suggestions.get (i).getTitle (), suggestions.get(i));

                        if (row != null)
                        {
                            listBuilder.addItem (row);
                        }
                        if (count.decrementAndGet () == 0)
                        {
                            screen.results = listBuilder.build ();
                            screen.invalidate ();
                        }
                    }
                }
                else if (suggestions.get(i) instanceof AutoSuggestSearch)
                {
                    final String locationLabel = suggestions.get (i).getTitle ();

                    // A search suggestion with an empty title adds no row but is still counted
                    // down.
                    if (locationLabel.length () > 0)
                    {
                        final Row row = screen.createRow (locationLabel, suggestions.get(i));
                        if (row != null)
                        {
                            listBuilder.addItem (row);
                        }
                    }
                    if (count.decrementAndGet () == 0)
                    {
                        screen.results = listBuilder.build ();
                        screen.invalidate ();
                    }
                }
                else
                {
                    // Other suggestion types add no row and only count down, so they don't keep
                    // the list from being published.
                    if (count.decrementAndGet () == 0)
                    {
                        screen.results = listBuilder.build ();
                        screen.invalidate ();
                    }
                }
            }
        }
    }
}
