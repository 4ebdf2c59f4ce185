/*
 * Car App Library grid screen where the driver sets the filters for a fuel search, either within a
 * radius or along the route. The constructor maps the stored settings onto small step indexes and
 * two on/off flags. onGetTemplate turns these into grid items; a click on an item advances an
 * index or flips a flag and calls invalidate, so the host asks for a new template. Only the search
 * action writes the chosen values back, as meters, seconds and litres in the Cache settings and as
 * the RouteManager filter flags. It then pushes SearchResultsScreen and finishes this screen when
 * that screen returns Boolean.TRUE.
 */
package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.ScreenManager;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.core.graphics.drawable.IconCompat;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.settings.values.petrol.CacheDetourSecMax;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CacheMaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.CacheRadiusPois;
import de.calrenix.poibase.settings.values.petrol.DetourSecMax;
import de.calrenix.poibase.settings.values.petrol.LitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.MaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.RadiusPois;

import enums.FilterCategory;

import app.routing.RouteManager;

/**
 * The index fields hold 1-based steps, not units; the static helpers below turn them into
 * kilometres, minutes or litres.
 */
public final
class SearchFilterScreen extends Screen
{
    // rad 1   1km
    // rad 2   2km
    // rad 3   5km
    // rad 4  10km
    // rad 5  20km
    public int radiusIndex;

    // fuel 1  10l
    // fuel 2  25l
    // fuel 3  40l
    // fuel 4  60l
    // fuel 5 100l
    public int fuelIndex;

    // detour 1  5min
    // detour 2 10min
    // detour 3 15min
    // detour 4 20min
    // detour 5 25min
    public int detourIndex;

    // maxForecastMeters  10km       index 1
    // maxForecastMeters  25km       index 2
    // maxForecastMeters  50km       index 3
    // maxForecastMeters 100km       index 4
    // maxForecastMeters 200km       index 5
    // maxForecastMeters 300km       index 6
    public int rangeIndex;

    // 1 = off, 2 = on
    public int rydFilter;

    // 1 = off, 2 = on
    public int paceFilter;

    /**
     * Fixed at construction; picks the radius item and radius setting, or the range and detour
     * items and their settings.
     */
    public final boolean onRoute;


    public
    SearchFilterScreen (final CarContext carContext, final boolean onRouteIn)
    {
        super (carContext);

        onRoute = onRouteIn;

        rydFilter = 1;
        paceFilter = 1;

        // On a route the starting flags come from MaxForecastMeters, otherwise from
        // CacheRadiusPois; getDontShow sets the ryd flag and getDontShow2nd sets the PACE flag.
        if (onRoute == true)
        {
            if (MaxForecastMeters.getInstance ().getDontShow (true) == true)
            {
                rydFilter = 2;
            }
            if (MaxForecastMeters.getInstance ().getDontShow2nd (true) == true)
            {
                paceFilter = 2;
            }
        }
        else
        {
            if (CacheRadiusPois.getInstance ().getDontShow (true) == true)
            {
                rydFilter = 2;
            }
            if (CacheRadiusPois.getInstance ().getDontShow2nd (true) == true)
            {
                paceFilter = 2;
            }
        }

        // A stored radius is rounded up to the next step: 3000 m gives index 3 (5 km), and
        // anything over 10000 m gives 5 (20 km).
        if (RadiusPois.getInstance ().getValue () <= 1000)
        {
            radiusIndex = 1;
        }
        else if (RadiusPois.getInstance ().getValue () <= 2000)
        {
            radiusIndex = 2;
        }
        else if (RadiusPois.getInstance ().getValue () <= 5000)
        {
            radiusIndex = 3;
        }
        else if (RadiusPois.getInstance ().getValue () <= 10000)
        {
            radiusIndex = 4;
        }
        else
        {
            radiusIndex = 5;
        }

        // Fuel uses strict bounds that lie between the steps: 35 litres is below 50, so index 3
        // (40 l); 75 or more gives 5.
        if (LitresToFillRoute.getInstance ().getValue () < 15)
        {
            fuelIndex = 1;
        }
        else if (LitresToFillRoute.getInstance ().getValue () < 30)
        {
            fuelIndex = 2;
        }
        else if (LitresToFillRoute.getInstance ().getValue () < 50)
        {
            fuelIndex = 3;
        }
        else if (LitresToFillRoute.getInstance ().getValue () < 75)
        {
            fuelIndex = 4;
        }
        else
        {
            fuelIndex = 5;
        }

        // Detour is stored in seconds: 700 s passes the 900 check, so index 3 (15 min).
        if (DetourSecMax.getInstance ().getValue () <= 300)
        {
            detourIndex = 1;
        }
        else if (DetourSecMax.getInstance ().getValue () <= 600)
        {
            detourIndex = 2;
        }
        else if (DetourSecMax.getInstance ().getValue () <= 900)
        {
            detourIndex = 3;
        }
        else if (DetourSecMax.getInstance ().getValue () <= 1200)
        {
            detourIndex = 4;
        }
        else
        {
            detourIndex = 5;
        }

        // Range is in meters: 150000 gives index 5 (200 km), and anything above 200000 gives 6
        // (300 km).
        if (MaxForecastMeters.getInstance ().getValue () <= 10000)
        {
            rangeIndex = 1;
        }
        else if (MaxForecastMeters.getInstance ().getValue () <= 25000)
        {
            rangeIndex = 2;
        }
        else if (MaxForecastMeters.getInstance ().getValue () <= 50000)
        {
            rangeIndex = 3;
        }
        else if (MaxForecastMeters.getInstance ().getValue () <= 100000)
        {
            rangeIndex = 4;
        }
        else if (MaxForecastMeters.getInstance ().getValue () <= 200000)
        {
            rangeIndex = 5;
        }
        else
        {
            rangeIndex = 6;
        }
    }


    /**
     * Rebuilt on each invalidate, so every item's text follows the current fields. Only onRoute
     * decides which items lead the grid; fuel, ryd and PACE always follow.
     */
    @Override
    public
    Template onGetTemplate ()
    {
        final ItemList.Builder listBuilder = new ItemList.Builder ();

        final CarContext ctx = getCarContext ();

        // Off the route only the radius item leads; on a route the range and detour items take its
        // place.
        if (onRoute == false)
        {
            final GridItem.Builder gridItemBuilder_Radius = new GridItem.Builder ();

            final IconCompat icon1 = IconCompat.createWithResource (ctx, R.drawable.ic_aa_radius);
            gridItemBuilder_Radius.setImage (new CarIcon.Builder(icon1).build(), 2);
            gridItemBuilder_Radius.setTitle (ctx.getString (R.string.searchRadius));

            final StringBuilder str = new StringBuilder ();

            // Starts at 5, so an index outside 1 to 5 is shown as 5 km, the same fallback that
            // radiusKm uses.
            int rad = 5;

            if (radiusIndex == 1)
            {
                rad = 1;
            }
            else if (radiusIndex == 2)
            {
                rad = 2;
            }
            else if (radiusIndex == 3)
            {
                rad = 5;
            }
            else if (radiusIndex == 4)
            {
                rad = 10;
            }
            else if (radiusIndex == 5)
            {
                rad = 20;
            }

            final String sRadius = str.append (rad).append ("km").toString ();
            gridItemBuilder_Radius.setText (sRadius);

            final OnClickListener onClickListenerRad = new OnClickListener () {
                @Override
                public void onClick ()
                {
                    NavigationHelper.playClickSound ();

                    // Each click moves to the next entry of FilterCategory.values(5) and wraps to
                    // its first entry after the last; invalidate then makes the host redraw with
                    // the new text.
                    if (FilterCategory.ordinal (radiusIndex) == FilterCategory.values(5).length - 1)
                    {
                        radiusIndex = FilterCategory.values(5)[0];
                    }
                    else
                    {
                        radiusIndex = FilterCategory.values(5)[FilterCategory.ordinal (radiusIndex) + 1];
                    }
                    invalidate ();
                }
            };
            gridItemBuilder_Radius.setOnClickListener (onClickListenerRad);
            listBuilder.addItem (gridItemBuilder_Radius.build ());
        }
        else
        {
			GridItem.Builder gridItemBuilder_Range = new GridItem.Builder ();

            final IconCompat icon1 = IconCompat.createWithResource (ctx, R.drawable.ic_aa_remaining_range);
			gridItemBuilder_Range.setImage (new CarIcon.Builder(icon1).build(), 2);
			gridItemBuilder_Range.setTitle (ctx.getString (R.string.petrolRemainingRange));

			final StringBuilder str = new StringBuilder ();

			// rangeKm maps the index to kilometres; index 6 and any unknown index show 300 km.
			gridItemBuilder_Range.setText (str.append (rangeKm(rangeIndex)).append ("km").toString ());

			final OnClickListener onClickListenerRange = new OnClickListener () {
				@Override
				public void onClick ()
				{
					NavigationHelper.playClickSound ();

					// Range cycles through FilterCategory.values(6), one entry longer than the
					// lists of the five-step items.
					if (FilterCategory.ordinal (rangeIndex) == FilterCategory.values(6).length - 1)
					{
						rangeIndex = FilterCategory.values(6)[0];
					}
					else
					{
						rangeIndex = FilterCategory.values(6)[FilterCategory.ordinal (rangeIndex) + 1];
					}
					invalidate ();
				}
			};
			gridItemBuilder_Range.setOnClickListener (onClickListenerRange);
			listBuilder.addItem (gridItemBuilder_Range.build ());

			GridItem.Builder gridItemBuilder_Detour = new GridItem.Builder ();

            final IconCompat icon = IconCompat.createWithResource (ctx, R.drawable.ic_aa_max_detour);
			gridItemBuilder_Detour.setImage (new CarIcon.Builder(icon).build(), 2);
			gridItemBuilder_Detour.setTitle (ctx.getString (R.string.petrolMaxDetour));

			gridItemBuilder_Detour.setText (detourMinutes(detourIndex) + " Minuten");

			final OnClickListener onClickListenerDetour = new OnClickListener () {
				@Override
				public void onClick ()
				{
					NavigationHelper.playClickSound ();

					if (FilterCategory.ordinal (detourIndex) == FilterCategory.values(5).length - 1)
					{
						detourIndex = FilterCategory.values(5)[0];
					}
					else
					{
						detourIndex = FilterCategory.values(5)[FilterCategory.ordinal (detourIndex) + 1];
					}
					invalidate ();
				}
			};
			gridItemBuilder_Detour.setOnClickListener (onClickListenerDetour);
			listBuilder.addItem (gridItemBuilder_Detour.build ());
		}

        // The fuel item is shown in both modes, after the mode-specific items.
        final GridItem.Builder gridItemBuilder_Fuel = new GridItem.Builder ();

        final IconCompat icon1 = IconCompat.createWithResource (ctx, R.drawable.ic_aa_petrol_fill);
        gridItemBuilder_Fuel.setImage (new CarIcon.Builder(icon1).build(), 2);
        gridItemBuilder_Fuel.setTitle (ctx.getString (R.string.petrolFillFuel));

        gridItemBuilder_Fuel.setText (fuelLitres(fuelIndex) + " Liter");

        final OnClickListener onClickListenerFuel = new OnClickListener ()
        {
            @Override
            public
            void onClick ()
            {
                NavigationHelper.playClickSound ();

                if (FilterCategory.ordinal (fuelIndex) == FilterCategory.values(5).length - 1)
                {
                    fuelIndex = FilterCategory.values(5)[0];
                }
                else
                {
                    fuelIndex = FilterCategory.values(5)[FilterCategory.ordinal (fuelIndex) + 1];
                }
                invalidate ();
            }
        };
        gridItemBuilder_Fuel.setOnClickListener (onClickListenerFuel);
        listBuilder.addItem (gridItemBuilder_Fuel.build ());

        final GridItem.Builder gridItemBuilder_Ryd = new GridItem.Builder ();

        final IconCompat icon2 = IconCompat.createWithResource (ctx, R.drawable.ic_aa_ryd);
        gridItemBuilder_Ryd.setImage (new CarIcon.Builder(icon2).build(), 2);

        //missing translation, but does it make sense to translate ryd?
        gridItemBuilder_Ryd.setTitle ("ryd Filter");
        // Flag value 2 labels the item with str_turn_on; any other value gets str_turn_off.
        if (rydFilter == 2)
        {
            gridItemBuilder_Ryd.setText (ctx.getString (R.string.str_turn_on));
        }
        else
        {
            gridItemBuilder_Ryd.setText (ctx.getString (R.string.str_turn_off));
        }

        final OnClickListener onClickListenerRyd = new OnClickListener ()
        {
            @Override
            public
            void onClick ()
            {
                NavigationHelper.playClickSound ();

                // Value 1 becomes 2, and any other value becomes 1.
                if (rydFilter == 1)
                {
                    rydFilter = 2;
                }
                else
                {
                    rydFilter = 1;
                }
                invalidate ();
            }
        };
        gridItemBuilder_Ryd.setOnClickListener (onClickListenerRyd);
        listBuilder.addItem (gridItemBuilder_Ryd.build ());

        final GridItem.Builder gridItemBuilder_Pace = new GridItem.Builder ();

        final IconCompat icon3 = IconCompat.createWithResource (ctx, R.drawable.ic_aa_pace_2);
        gridItemBuilder_Pace.setImage (new CarIcon.Builder(icon3).build(), 2);

        //missing translation, but does it make sense to translate pace?
        gridItemBuilder_Pace.setTitle ("PACE Filter");
        if (paceFilter == 2)
        {
            gridItemBuilder_Pace.setText (ctx.getString (R.string.str_turn_on));
        }
        else
        {
            gridItemBuilder_Pace.setText (ctx.getString (R.string.str_turn_off));
        }

        final OnClickListener onClickListenerPace = new OnClickListener ()
        {
            @Override
            public
            void onClick ()
            {
                NavigationHelper.playClickSound ();

                if (paceFilter == 1)
                {
                    paceFilter = 2;
                }
                else
                {
                    paceFilter = 1;
                }
                invalidate ();
            }
        };
        gridItemBuilder_Pace.setOnClickListener (onClickListenerPace);
        listBuilder.addItem (gridItemBuilder_Pace.build ());

        final GridTemplate.Builder gridTemplateBuilder = new GridTemplate.Builder ();
        // This header action is replaced by the BACK action that is set just before build.
        gridTemplateBuilder.setHeaderAction (Action.APP_ICON);
        gridTemplateBuilder.setSingleList (listBuilder.build ());

        String title = "";
        if (onRoute == true)
        {
            title = ctx.getString (R.string.petrolSearchOnRoute);
        }
        else
        {
            title = ctx.getString (R.string.petrolSearchInRadius);
        }
        gridTemplateBuilder.setTitle (title);

        final ActionStrip.Builder actionStripBuilder = new ActionStrip.Builder ();
        final Action.Builder actionBuilder = new Action.Builder ();

        final IconCompat icon4 = IconCompat.createWithResource (ctx, R.drawable.ic_search_black36dp);
        final CarIcon iconHolder = new CarIcon.Builder(icon4).build();
        // Throws during onGetTemplate if the search icon breaks the default icon constraints.
        CarIconConstraints.DEFAULT.validateOrThrow (iconHolder);
        actionBuilder.setIcon (iconHolder);

        actionBuilder.setTitle (ctx.getString (R.string.search));

        final OnClickListener onClickListener = new OnClickListener ()
        {
            @Override
            public
            void onClick ()
            {
                NavigationHelper.playClickSound ();

                // Only the settings of the shown mode are written; the other mode's Cache values
                // keep what they held.
                if (onRoute == false)
                {
                    // The value goes to the Cache setting, while the constructor read RadiusPois,
                    // so a new filter screen starts from RadiusPois again. Radius index 4 stores
                    // 10 * 1000 = 10000 m.
                    CacheRadiusPois.getInstance ().value = radiusKm(radiusIndex) * 1000;
                }
                else
                {
                    CacheMaxForecastMeters.getInstance ().value = rangeKm (rangeIndex) * 1000;
                    // Detour index 3 stores 15 * 60 = 900 seconds; range index 5 on the line above
                    // stores 200 * 1000 = 200000 meters.
                    CacheDetourSecMax.getInstance ().value = detourMinutes (detourIndex) * 60;
                }


                CacheLitresToFillRoute.getInstance ().value = fuelLitres(fuelIndex);

                // The two flags are static RouteManager fields and are set here, before the
                // results screen is pushed.
                if (rydFilter == 2)
                {
                    RouteManager.rydFilterEnabled = true;
                }
                else
                {
                    RouteManager.rydFilterEnabled = false;
                }

                if (paceFilter == 2)
                {
                    RouteManager.paceFilterEnabled = true;
                }
                else
                {
                    RouteManager.paceFilterEnabled = false;
                }

                ScreenManager screenManager = getScreenManager ();

                final Screen screen = new SearchResultsScreen (getCarContext (), PoibaseCarAppService.session.surfaceRenderer, "", 9);

                OnScreenResultListener listener = new OnScreenResultListener ()
                {
                    @Override
                    public
                    void onScreenResult (Object result)
                    {
                        // Compared by identity, so only the Boolean.TRUE constant (which autoboxed
                        // true yields) leads to finish().
                        if (result == Boolean.TRUE)
                        {
                            finish ();
                        }
                    }
                };

                // The results screen is pushed on top, and this screen stays on the stack until
                // the listener finishes it.
                screenManager.pushForResult (screen, listener);
            }
        };
        actionBuilder.setOnClickListener (onClickListener);
        actionStripBuilder.addAction (actionBuilder.build ());

        ActionStrip actionStrip = actionStripBuilder.build ();
        ActionsConstraints.ACTIONS_CONSTRAINTS_SIMPLE.validateOrThrow (actionStrip.getActions ());
        gridTemplateBuilder.setActionStrip (actionStrip);

        // Replaces the APP_ICON header action set earlier, so the built template carries BACK.
        gridTemplateBuilder.setHeaderAction (Action.BACK);
        return gridTemplateBuilder.build ();
    }

    /**
     * Index 3 and any index outside 1 to 5 fall to the default of 5 km, which matches the radius
     * label.
     */
    private static int radiusKm(int index)
    {
        int km;
        switch (index)
        {
            case 1:
                km = 1;
                break;
            case 2:
                km = 2;
                break;
            case 4:
                km = 10;
                break;
            case 5:
                km = 20;
                break;
            default:
                km = 5;
                break;
        }

        return km;
    }

    /**
     * Indexes 1 to 5 give steps of 5 minutes; any other index gives 10 minutes.
     */
    public static int detourMinutes(int index)
    {
        int min;
        switch (index)
        {
            case 1:
                min = 5;
                break;
            case 2:
                min = 10;
                break;
            case 3:
                min = 15;
                break;
            case 4:
                min = 20;
                break;
            case 5:
                min = 25;
                break;
            default:
                min = 10;
                break;
        }

        return min;
    }

    /**
     * Index 6 and every index outside 1 to 5 give 300 km.
     */
    public static int rangeKm(int index)
    {
        int km;
        switch (index)
        {
            case 1:
                km = 10;
                break;
            case 2:
                km = 25;
                break;
            case 3:
                km = 50;
                break;
            case 4:
                km = 100;
                break;
            case 5:
                km = 200;
                break;
            default:
                km = 300;
                break;
        }

        return km;
    }

    /**
     * Index 3 has no case, so it gets the default of 40 litres, as every unknown index does.
     */
    public static int fuelLitres(int index)
    {
        int liters;
        switch (index)
        {
            case 1:
                liters = 10;
                break;
            case 2:
                liters = 25;
                break;
            case 4:
                liters = 60;
                break;
            case 5:
                liters = 100;
                break;
            default:
                liters = 40;
                break;
        }

        return liters;
    }
}
