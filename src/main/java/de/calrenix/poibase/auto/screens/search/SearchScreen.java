package de.calrenix.poibase.auto.screens.search;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.b1_2;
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
import androidx.core.graphics.drawable.IconCompat;

import com.here.android.mpa.search.AutoSuggest;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.auto.screens.ScreenResultRouter;
import de.calrenix.poibase.auto.screens.SelectionCallback;

import constraints.ActionRegistry;
import constraints.CarIconTracker;
import constraints.ListRegistry;

import java.util.Collections;
import java.util.Objects;

/**
 * A screen with a search box and a list of results.
 *
 */
public final class SearchScreen extends RouteSelectionScreen {

    public final SurfaceRenderer renderer;
    /**
     * Starts as an empty list showing the aaNoResults text. SuggestionResultListener replaces it
     * once all of its place lookups have completed.
     */
    public ItemList results;

    public String query;
    public AutoSuggest autoSuggest;

    public SearchScreen(@NonNull CarContext carContext, SurfaceRenderer renderer) {
        super(carContext);
        ItemList.Builder listBuilder = new ItemList.Builder();
        // The constructor needs PoibaseCarAppService.session.context to be set, or requireNonNull
        // throws.
        Context context = PoibaseCarAppService.session.context;
        Objects.requireNonNull(context);
        String noResults = context.getString(R.string.aaNoResults);
        Objects.requireNonNull(noResults);
        listBuilder.e = CarText.create(noResults);
        results = listBuilder.build();

        this.renderer = renderer;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        final ActionStrip.Builder builder2 = new ActionStrip.Builder();
        final Action.Builder builder = new Action.Builder();
        IconCompat favoriteIcon = IconCompat.createWithResource(a, R.drawable.ic_aa_favorite_filled);
        CarIcon icon = b1_2.f(CarIconTracker.ICON_DEFAULT, favoriteIcon, favoriteIcon, null, 1);
        // Each icon is checked against CarIconTracker.ACTION_ICON before it is assigned to its
        // builder.
        CarIconTracker.ACTION_ICON.validate(icon);
        builder.c = icon;
        builder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                NavigationHelper.playClickSound();
                getScreenManager().pushForResult(new SearchResultsScreen(a, renderer, "", 2),
                        new ScreenResultRouter(SearchScreen.this, 2));
            }
        });
        Action action = builder.build();
        builder2.addAction(action);

        final Action.Builder builder3 = new Action.Builder();
        IconCompat lastDestIcon = IconCompat.createWithResource(a, R.drawable.ic_aa_last_dest);
        CarIcon icon3 = b1_2.f(CarIconTracker.ICON_DEFAULT, lastDestIcon, lastDestIcon, null, 1);
        CarIconTracker.ACTION_ICON.validate(icon3);
        builder3.c = icon3;
        builder3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                NavigationHelper.playClickSound();
                getScreenManager().pushForResult(new SearchResultsScreen(a, renderer, "", 3),
                        new SelectionCallback(SearchScreen.this, 1));
            }
        });
        Action action3 = builder3.build();
        builder2.addAction(action3);
        // The callback is empty, so typing and submitting are not handled here. The list shown is
        // whatever results holds at build time.
        SearchTemplate.Builder templateBuilder = new SearchTemplate.Builder(new SearchTemplate.SearchCallback() {
        });
        Action headerAction = Action.b;
        Objects.requireNonNull(headerAction);
        ActionRegistry.HEADER.validate(Collections.singletonList(headerAction));
        templateBuilder.f = headerAction;
        templateBuilder.e=false;
        ItemList list = results;
        Objects.requireNonNull(list);
        // Checked on every build because results can be replaced between builds.
        ListRegistry.SEARCH_RESULTS.validate(list);
        templateBuilder.d = list;
        // A null query is shown as an empty search box.
        templateBuilder.b = query != null?query:"";
        String hint = a.getString(R.string.aaHintSearch);
        Objects.requireNonNull(hint);
        templateBuilder.c = hint;
        return new SearchTemplate(templateBuilder);
    }

    /**
     * Returns null for an empty string, so callers must check before adding the row.
     */
    public Row createRow(String s, AutoSuggest autoSuggest) {
        if (s.length() > 0) {
            Row.Builder rowBuilder = new Row.Builder();
            rowBuilder.d(s);
            rowBuilder.setOnClickListener(new SuggestionClickAction(this, s, autoSuggest));
            return rowBuilder.build();
        }
        return null;
    }
}
