/*
 * Starts a fuel stop search in one of three ways. On variant eight in display mode 1, it shows a
 * range dialog over the cached forecast, detour and litre settings, and confirming the dialog sets
 * PetrolRouteSelector's reload flags before the POI search starts. In display mode 2 with a car
 * screen open, it may push a search results screen instead. Otherwise it starts the POI search
 * directly.
 */
package app.routing;

import android.content.Context;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.search.SearchFilterScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;
import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;
import de.calrenix.poibase.settings.values.petrol.CacheDetourSecMax;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CacheMaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.MaxForecastMeters;

import petrol.routing.PetrolRouteSelector;
import petrol.routing.RouteData;

public final class FuelStopLauncher implements Runnable
	{
		public final Context context;

		public FuelStopLauncher(Context context)
		{
			this.context = context;
		}

		@Override
		public void run()
		{

			if (AppUtils.isVariantEight() && NavigationHelper.displayMode == 1)
			{
				// Seeds the cached setting's two checkbox flags from the stored values, so the
				// dialog opens with the current choices.
				CacheMaxForecastMeters.getInstance().dontShowFlag = MaxForecastMeters.getInstance().getDontShow(true);
				CacheMaxForecastMeters.getInstance().dontShowText = PoibaseApp.getInstance().getString(R.string.searchRydOnly);

				CacheMaxForecastMeters.getInstance().dontShowFlag2nd = MaxForecastMeters.getInstance().getDontShow2nd(true);
				CacheMaxForecastMeters.getInstance().dontShowText2nd = PoibaseApp.getInstance().getString(R.string.searchPaceOnly);

				// The cached forecast distance is the main range; detour time and litres to fill
				// are added as further ranges.
				SettingsRangeSeekbar seekbar = new SettingsRangeSeekbar(CacheMaxForecastMeters.getInstance(), CacheMaxForecastMeters.getInstance().getDescription());
				seekbar.addRange(CacheDetourSecMax.getInstance());
				seekbar.addRange(CacheLitresToFillRoute.getInstance());
				seekbar.showDialog(context, PoibaseApp.getInstance().getString(R.string.petrolDialogPlanFuelStop), PoibaseApp.getInstance().getString(R.string.petrolDialogRouteOnly), new SettingsRangeSeekbar.SeekbarEvents()
				{
					@Override
					public void onConfirm()
					{
						// Read back after the dialog, so the user's checkbox choices drive the
						// search.
						boolean searchRouteOnly = CacheMaxForecastMeters.getInstance().getDontShow(true);
						PetrolRouteSelector.reloadRequested = searchRouteOnly;
						PetrolRouteSelector.forceReload = CacheMaxForecastMeters.getInstance().getDontShow2nd(true);

						RouteManager.startPoiSearch(context, RouteData.buildLimited(), false, null);
					}

					@Override
					public void onCancel()
					{
						// noop
					}
				});

			}
			else
			{
				// Mode 2 with no current car screen, or with the results or filter screen already
				// on top, falls through to the plain search below.
				if (NavigationHelper.displayMode == 2)
				{
					if (PoibaseCarAppService.session.currentScreen != null 
							&& !(PoibaseCarAppService.session.currentScreen.getScreenManager().getTop() instanceof SearchResultsScreen)
							&& !(PoibaseCarAppService.session.currentScreen.getScreenManager().getTop() instanceof SearchFilterScreen))
					{
						// A results screen is pushed only over a NavigationScreen.
						if (PoibaseCarAppService.session.currentScreen.getScreenManager().getTop() instanceof NavigationScreen)
						{
							// push auf NavigationScreen
							PoibaseCarAppService.session.currentScreen.getScreenManager()
									.push(new SearchResultsScreen(PoibaseCarAppService.session.currentScreen.getCarContext(), PoibaseCarAppService.session.surfaceRenderer, "", 9));
						}
						// Any other top screen also returns here, so no search starts at all.
						return;
					}
				}
				// keine spezielle Variant-Version, keine Auto-Navigation
				RouteManager.startPoiSearch(context, RouteData.buildLimited(), false, null);
			}
		}
	}
