/*
 * Android Auto search screen. Typing sends a text suggestion request to the map SDK, centred on
 * the best known location, and the suggestions come back into results; each template build shows
 * them as rows made by createRow. Submitting text, tapping a suggestion row, or tapping either
 * action-strip button pushes a SearchResultsScreen with a mode number and a callback that receives
 * its result. The template is rebuilt on every invalidate, so query and results carry the state
 * from one build to the next.
 */
package de.calrenix.poibase.auto.screens.search;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.RowListConstraints;
import androidx.core.graphics.drawable.IconCompat;

import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.DispatchingCallback;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.auto.screens.ScreenResultRouter;
import de.calrenix.poibase.auto.screens.SelectionCallback;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.GeoUtils;

import java.util.Collections;
import java.util.Objects;

/**
 * A screen with a search box and a list of results.
 *
 */
public final class SearchScreen extends RouteSelectionScreen {

    /**
     * Passed on unchanged to every SearchResultsScreen pushed from this screen.
     */
    public final SurfaceRenderer renderer;
    /**
     * Starts as an empty list that shows the no-results message. It is replaced as a whole when a
     * round of suggestion lookups completes.
     */
    public ItemList results;

    /**
     * Holds the last text typed. It is fed back as the initial search text, so the box keeps its
     * text when the template is rebuilt.
     */
    public String query;
    public AutoSuggest autoSuggest;

    public SearchScreen(@NonNull CarContext carContext, SurfaceRenderer renderer) {
        super(carContext);
        ItemList.Builder listBuilder = new ItemList.Builder();
        // The constructor needs the car context of PoibaseCarAppService.session, or requireNonNull
        // throws.
        Context context = PoibaseCarAppService.session.getCarContext();
        Objects.requireNonNull(context);
        String noResults = context.getString(R.string.aaNoResults);
        Objects.requireNonNull(noResults);
        listBuilder.setNoItemsMessage(noResults);
        results = listBuilder.build();

        this.renderer = renderer;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        final ActionStrip.Builder builder2 = new ActionStrip.Builder();
        final Action.Builder builder = new Action.Builder();
        IconCompat favoriteIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_aa_favorite_filled);
        CarIcon icon = new CarIcon.Builder(favoriteIcon).build();
        // Each icon is checked against CarIconConstraints.DEFAULT before it is assigned to its
        // builder.
        CarIconConstraints.DEFAULT.validateOrThrow(icon);
        builder.setIcon(icon);
        builder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                NavigationHelper.playClickSound();
                // Mode 2 with an empty query; the result is handled by ScreenResultRouter with the
                // same number.
                getScreenManager().pushForResult(new SearchResultsScreen(getCarContext(), renderer, "", 2),
                        new ScreenResultRouter(SearchScreen.this, 2));
            }
        });
        Action action = builder.build();
        builder2.addAction(action);

        final Action.Builder builder3 = new Action.Builder();
        IconCompat lastDestIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_aa_last_dest);
        CarIcon icon3 = new CarIcon.Builder(lastDestIcon).build();
        CarIconConstraints.DEFAULT.validateOrThrow(icon3);
        builder3.setIcon(icon3);
        builder3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                NavigationHelper.playClickSound();
                // Mode 3 with an empty query; the result is handled by SelectionCallback with 1.
                getScreenManager().pushForResult(new SearchResultsScreen(getCarContext(), renderer, "", 3),
                        new SelectionCallback(SearchScreen.this, 1));
            }
        });
        Action action3 = builder3.build();
        builder2.addAction(action3);
        // Typed text asks the map SDK for suggestions, which SuggestResultListener puts into
        // results; submitted text opens the results screen that a voice destination opens. The
        // list shown is whatever results holds at build time.
        SearchTemplate.Builder templateBuilder = new SearchTemplate.Builder(new SearchTemplate.SearchCallback() {
            @Override
            public void onSearchTextChanged(@NonNull String searchText) {
                query = searchText;
                // Each text change sends a new request, and the typed text is also handed to the
                // listener together with this screen.
                new TextAutoSuggestionRequest(searchText).setSearchCenter(GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation()))
                        .execute(new SuggestResultListener(SearchScreen.this, searchText));
            }

            @Override
            public void onSearchSubmitted(@NonNull String searchText) {
                // Mode 1 with the submitted text, the same push that tapping a suggestion row
                // makes in SuggestionClickAction.
                getScreenManager().pushForResult(new SearchResultsScreen(getCarContext(), renderer, searchText, 1),
                        new DispatchingCallback(SearchScreen.this, 1));
            }
        });
        Action headerAction = Action.BACK;
        Objects.requireNonNull(headerAction);
        // Throws if the action breaks the header constraints, so the failure surfaces while the
        // template is being built.
        ActionsConstraints.ACTIONS_CONSTRAINTS_HEADER.validateOrThrow(Collections.singletonList(headerAction));
        templateBuilder.setHeaderAction(headerAction);
        // Loading is always off, so the host shows the list or its no-results message instead of a
        // progress indicator.
        templateBuilder.setLoading(false);
        ItemList list = results;
        Objects.requireNonNull(list);
        // Throws if the current results break the simple row list constraints.
        RowListConstraints.ROW_LIST_CONSTRAINTS_SIMPLE.validateOrThrow(list);
        templateBuilder.setItemList(list);
        // query stays null until the first text change, so the box starts empty.
        templateBuilder.setInitialSearchText(query != null?query:"");
        String hint = getCarContext().getString(R.string.aaHintSearch);
        Objects.requireNonNull(hint);
        templateBuilder.setSearchHint(hint);
        templateBuilder.setActionStrip(builder2.build());
        return templateBuilder.build();
    }

    /**
     * Returns null for empty text, so callers must skip a null row. A tap on the row opens the
     * results for s through SuggestionClickAction.
     */
    public Row createRow(String s, AutoSuggest autoSuggest) {
        if (s.length() > 0) {
            Row.Builder rowBuilder = new Row.Builder();
            rowBuilder.setTitle(s);
            rowBuilder.setOnClickListener(new SuggestionClickAction(this, s, autoSuggest));
            return rowBuilder.build();
        }
        return null;
    }
}
