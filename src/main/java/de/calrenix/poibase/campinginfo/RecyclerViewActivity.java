/*
 * Builds and shows a scrolling accordion of checkable filters for one of three filter menus
 * (normal camping, pitch, caravan market), chosen by an int extra in the launching intent. While
 * the item list of the shared CampingInfoFilters singleton is empty, the activity fills it with
 * filter entries, most of them tagged with a category number. Later openings reuse that list and
 * whatever is selected in it. Next, the category numbers of selected entries decide which sections
 * start open. For the current menu level, each section then gets the row views that the singleton
 * builds for its category number, wrapped in a CampingInfoItem and handed to CampingInfoAdapter.
 * The apply button only closes the activity.
 */
package de.calrenix.poibase.campinginfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.custom.CustomActionBar;
import de.calrenix.poibase.gui.BaseActivity;

import app.ui.CampingCategory;
import app.ui.CampingInfoItem;
import app.ui.CampingInfoAdapter;
import app.ui.DividerItemDecoration;

import app.routing.AppUtils;

import common.BitUtils;

import enums.FilterCategory;

import java.util.ArrayList;

/**
 * This activity shows the filter dialogs for the filter category defined via
 * the intent.
 */
public class RecyclerViewActivity extends BaseActivity
{
	/**
	 * Does everything in one pass: it takes the menu level from the intent, fills the shared list
	 * if it is empty, works out which sections open, builds the sections for that level and
	 * attaches the adapter. The order matters, because the section builds read both the filled
	 * list and the expanded flags that earlier steps produce.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Android requires an onCreate override to call through to the superclass, and throws
		// SuperNotCalledException otherwise, so this call has to come first.
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below. Without it,
		// recyclerView, actionBar and applyFilterBtn would come back null.
		setContentView(R.layout.campinginfo_activity_recycler_view);

		// CampingInfoFilters.instance is shared across openings, and its items and their checked
		// state outlive this activity. campingInfoItems below is rebuilt on every opening.
		CampingInfoFilters instance =
			CampingInfoFilters.instance;
		// The extra is used as an index into FilterMenuType.values(). A missing extra gives 0,
		// which selects the first constant, and a value outside 0 to values().length - 1 throws
		// ArrayIndexOutOfBoundsException. The level is written on every opening, even when the
		// list is already filled, and each branch below reads it back from filterState.
		instance.filterState.setFilterLevel(
			CustomActionBar.FilterMenuType.values()[getIntent().getIntExtra("campingInfoSearch", 0)]);
		// The RecyclerView is configured completely here, and the adapter is attached only after
		// all sections have been built.
		final RecyclerView recyclerView = findViewById(R.id.recyclerView);
		// Adds the divider decoration, which is created with this activity as its context.
		final RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this);
		recyclerView.addItemDecoration(itemDecoration);
		// A RecyclerView lays out nothing without a layout manager. LinearLayoutManager stacks the
		// sections in one vertical column by default.
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		final CustomActionBar actionBar = findViewById(R.id.actionBar);
		// Holds the accordion sections for the adapter, one for each category of the current
		// level. They are added in display order.
		final ArrayList<CampingInfoItem> campingInfoItems = new ArrayList<>();
		// Declared here but assigned only after the list-building step, because its flags depend
		// on which entries are selected.
		boolean[] accordionExpanded;
		// The filter entries are only built once and then kept in the shared filter instance
		if (instance.items.size() == 0)
		{
			// Only one of the three level branches runs. The NORMAL branch adds entries for
			// categories 1 and 3 to 6, PITCH for 8, 9, 10 and 12, and CARAVANMARKS for 13 and 14.
			if (instance.filterState.getFilterLevel() == CustomActionBar.FilterMenuType.NORMAL)
			{
				// The minimum-category entry goes through CampingInfoFilters.createItem instead of
				// the plain addItem overload. Its label and second text are the same German
				// literal. The numeric arguments are passed unchanged to createItem, which defines
				// what they mean.
				instance.addItem(CampingInfoFilters.createItem(
					1, "Mindestkategorie",
					"Mindestkategorie", 1, 1, 5, 2,
					getString(R.string.minimum_category)));
				// The opening-state entry also uses createItem, in category 1, with its label and
				// second text repeated as one German literal.
				instance.addItem(CampingInfoFilters.createItem(1, "Ge\u00f6ffnet:",
					"Ge\u00f6ffnet:", 0, 0, 0, 3,
					getString(R.string.opened)));
				// This overload passes 4 where every other plain addItem call passes 1.
				instance.addItem(1, "Nur Pl\u00e4tze mit \u00d6ffnungszeiten",
					"Nur Pl\u00e4tze mit \u00d6ffnungszeiten", 4,
					getString(R.string.only_places_with_openings));
				// These three card filters exist only when AppUtils.getLanguageCode() matches "de"
				// ignoring case, so "DE" matches as well. The list is filled only once, so the
				// language at that first fill decides whether they appear for as long as the
				// shared instance keeps its items.
				if (AppUtils.getLanguageCode().compareToIgnoreCase("de") == 0)
				{
					// The label carries literal quotes and a plus sign. The second argument is the
					// plain name without them, and the display text repeats it.
					instance.addItem(1, "+\"ACSI Campingcard\"", "ACSI Campingcard",
						1, "ACSI Campingcard");
					instance.addItem(1, "+\"ADAC Campcard+\"",
						"ADAC Campcard",
						1, "ADAC Campcard");
					instance.addItem(1, "+\"CampingCheque+\"",
						"CampingCheque",
						1, "CampingCheque");
				}
				// From here on, each addItem call takes a category number, a label from a filter_*
				// resource, the matching filter_*_db resource, the value 1 and a display text
				// resource. All strings are resolved with getString at fill time, so the stored
				// texts stay in the language that was active when the list was filled.
				instance.addItem(1, getString(R.string.filter_rental), getString(R.string.filter_rental_db),
					1, getString(R.string.rentable_places));
				instance.addItem(1, getString(R.string.filter_dogs_welcome),
					getString(R.string.filter_dogs_welcome_db),
					1, getString(R.string.dogs_welcome));
				instance.addItem(1, getString(R.string.filter_dogs_not_welcome),
					getString(R.string.filter_dogs_not_welcome_db),
					1, getString(R.string.dogs_not_allowed));
				instance.addItem(1, getString(R.string.filter_dogs_allowed_main_season),
					getString(R.string.filter_dogs_allowed_main_season_db),
					1, getString(R.string.dogs_allowed_main_season));
				instance.addItem(1, getString(R.string.filter_dogs_not_allowed_main_season),
					getString(R.string.filter_dogs_not_allowed_main_season_db),
					1, getString(R.string.dogs_not_allowed_main_season));
				instance.addItem(1, getString(R.string.filter_dogs_not_main_season_allowed),
					getString(R.string.filter_dogs_not_main_season_allowed_db),
					1, getString(R.string.dogs_allowed_other_season));
				instance.addItem(1, getString(R.string.filter_dogs_not_main_season_not_allowed),
					getString(R.string.filter_dogs_not_main_season_not_allowed_db),
					1, getString(R.string.dogs_not_allowed_other_season));
				instance.addItem(1, getString(R.string.filter_car_at_pitch_allowed),
					getString(R.string.filter_car_at_pitch_allowed_db),
					1, getString(R.string.car_allowed_at_pitch));
				instance.addItem(1, getString(R.string.filter_pitches_car_free),
					getString(R.string.filter_pitches_car_free_db),
					1, getString(R.string.car_free_pitches));

				// Still category 1. The naturism, winter camping, mini camping and all-year
				// entries follow the dog and car entries in the same general section.
				instance.addItem(1, getString(R.string.filter_naturism),
					getString(R.string.filter_naturism_db),
					1, getString(R.string.naturism));

				instance.addItem(1, getString(R.string.filter_wintercamping),
					getString(R.string.filter_wintercamping_db),
					1, getString(R.string.wintercamping));
				instance.addItem(1, getString(R.string.filter_minicamping_farm),
					getString(R.string.filter_minicamping_farm_db),
					1, getString(R.string.minicamping_farm));
				instance.addItem(1, getString(R.string.filter_allyear_camping),
					getString(R.string.filter_allyear_camping_db),
					1, getString(R.string.camping_always));
				instance.addItem(1, getString(R.string.filter_caravan_parking_before_campingplace),
					getString(R.string.filter_caravan_parking_before_campingplace_db),
					1, getString(R.string.pitches_before_place));
				instance.addItem(1, getString(R.string.filter_sleeping_before_campingplace_caravan),
					getString(R.string.filter_sleeping_before_campingplace_caravan_db),
					1, getString(R.string.caravan_pitches_before_place));
				// createSimpleItem takes only two strings and no category number. The ratings
				// section below builds category 2, but no addItem call in this branch passes 2.
				// The category that createSimpleItem assigns therefore decides which section shows
				// these rows.
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_total_rating), getString(R.string.rate_total)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_location), getString(R.string.location)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_silence), getString(R.string.quiet)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_sanitaries), getString(R.string.sanitary_facilities)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_leisure), getString(R.string.leisure_opportunities)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_infrastructure), getString(R.string.pitch_and_infrastructure)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_price_performance_ratio), getString(R.string.price_performance)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_foodage), getString(R.string.food)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_friendliness), getString(R.string.friendliness)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_sanitary), getString(R.string.cleanliness_sanitary)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_common), getString(R.string.cleanliness_common)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_rental_hostages), getString(R.string.state_of_rental_acc)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_below_6years), getString(R.string.family_with_little_childs)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_under_18years), getString(R.string.family_with_old_childs)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_twingles), getString(R.string.twingles)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_seniors), getString(R.string.seniors)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_youth_groups), getString(R.string.young_groups)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_with_tent), getString(R.string.guests_with_tents)));
				instance.addItem(CampingInfoFilters.createSimpleItem(getString(R.string.filter_with_dogs), getString(R.string.guests_with_dogs)));

				// Category 3 entries, about the surroundings of a site, appear in the section
				// built with buildItemViews(this, 3), whose expanded flag is accordionExpanded[2].
				instance.addItem(3, getString(R.string.filter_sea), getString(R.string.filter_sea_db),
					1, getString(R.string.near_sea));
				instance.addItem(3, getString(R.string.filter_lake), getString(R.string.filter_lake_db),
					1, getString(R.string.near_lake));
				instance.addItem(3, getString(R.string.filter_river), getString(R.string.filter_river_db),
					1, getString(R.string.near_river_or_stream));
				instance.addItem(3, getString(R.string.filter_next_city),
					getString(R.string.filter_next_city_db),
					1, getString(R.string.near_city));
				instance.addItem(3, getString(R.string.filter_in_mountains),
					getString(R.string.filter_in_mountains_db),
					1, getString(R.string.in_mountains));
				instance.addItem(3, getString(R.string.filter_stop_station),
					getString(R.string.filter_stop_station_db),
					1, getString(R.string.near_bus_train_stop));

				// Category 4, the equipment section, is the longest group. Its entries appear in
				// the order they are added here.
				instance.addItem(4, getString(R.string.filter_electricity),
					getString(R.string.filter_electricity_db),
					1, getString(R.string.eletricity));
				instance.addItem(4, getString(R.string.filter_water_supply_at_pitch),
					getString(R.string.filter_water_supply_at_pitch_db),
					1, getString(R.string.water_supply_at_pitch));
				instance.addItem(4, getString(R.string.filter_sewage_supply),
					getString(R.string.filter_sewage_supply_db),
					1, getString(R.string.sewage_at_pitch));
				instance.addItem(4, getString(R.string.filter_gas_supply),
					getString(R.string.filter_gas_supply_db),
					1, getString(R.string.gas_supply_at_pitch));
				instance.addItem(4, getString(R.string.filter_tv_supply),
					getString(R.string.filter_tv_supply_db),
					1, getString(R.string.tv_supply_at_pitch));
				instance.addItem(4, getString(R.string.filter_gas_bottle_exchange),
					getString(R.string.filter_gas_bottle_exchange_db),
					1, getString(R.string.gas_bottle_change));
				instance.addItem(4, getString(R.string.filter_wireless_lan),
					getString(R.string.filter_wireless_lan_db),
					1, getString(R.string.wireless_lan));
				instance.addItem(4, getString(R.string.filter_single_wash_cabines),
					getString(R.string.filter_single_wash_cabines_db),
					1, getString(R.string.single_wash_cabines));
				instance.addItem(4, getString(R.string.filter_wash_machines),
					getString(R.string.filter_wash_machines_db),
					1, getString(R.string.washing_machines));
				instance.addItem(4, getString(R.string.filter_clothes_dryer),
					getString(R.string.filter_clothes_dryer_db),
					1, getString(R.string.clothes_dryer));
				instance.addItem(4, getString(R.string.filter_supply_and_disposal),
					getString(R.string.filter_supply_and_disposal_db),
					1, getString(R.string.supply_and_disposal_caravans));
				instance.addItem(4, getString(R.string.filter_cooking),
					getString(R.string.filter_cooking_db),
					1, getString(R.string.cooking));
				instance.addItem(4, getString(R.string.filter_baby_room),
					getString(R.string.filter_baby_room_db),
					1, getString(R.string.baby_shower_room));
				instance.addItem(4, getString(R.string.filter_playground),
					getString(R.string.filter_playground_db),
					1, getString(R.string.child_playground));
				instance.addItem(4, getString(R.string.filter_child_animation),
					getString(R.string.filter_child_animation_db),
					1, getString(R.string.child_animation));
				instance.addItem(4, getString(R.string.filter_indoor_playground),
					getString(R.string.filter_indoor_playground_db),
					1, getString(R.string.indoor_playground));
				instance.addItem(4, getString(R.string.filter_youth_pitch),
					getString(R.string.filter_youth_pitch_db),
					1, getString(R.string.extra_pitch_for_youth));
				instance.addItem(4, getString(R.string.filter_wheelchair_sanitary),
					getString(R.string.filter_wheelchair_sanitary_db),
					1, getString(R.string.accessible_sanitary_facilities));
				instance.addItem(4, getString(R.string.filter_ramps_for_wheelchairs),
					getString(R.string.filter_ramps_for_wheelchairs_db),
					1, getString(R.string.ramps_for_wheelchairs));
				instance.addItem(4, getString(R.string.filter_barrierfree_water),
					getString(R.string.filter_barrierfree_water_db),
					1, getString(R.string.barrier_free_water_access));
				instance.addItem(4, getString(R.string.filter_most_ways_fixed),
					getString(R.string.filter_most_ways_fixed_db),
					1, getString(R.string.most_ways_fixed));
				instance.addItem(4, getString(R.string.filter_dog_shower),
					getString(R.string.filter_dog_shower_db),
					1, getString(R.string.dog_shower));
				instance.addItem(4, getString(R.string.filter_dog_meadow),
					getString(R.string.filter_dog_meadow_db),
					1, getString(R.string.dog_meadow));
				instance.addItem(4, getString(R.string.filter_dog_bath),
					getString(R.string.filter_dog_bath_db),
					1, getString(R.string.bath_for_dogs));
				instance.addItem(4, getString(R.string.filter_campfire_place),
					getString(R.string.filter_campfire_place_db),
					1, getString(R.string.central_campfire));
				instance.addItem(4, getString(R.string.filter_campfire_at_pitch),
					getString(R.string.filter_campfire_at_pitch_db),
					1, getString(R.string.campfire_allowed_at_pitch));
				instance.addItem(4, getString(R.string.filter_firewood_available),
					getString(R.string.filter_firewood_available_db),
					1, getString(R.string.firewood_available));
				instance.addItem(4, getString(R.string.filter_charcoal_allowed),
					getString(R.string.filter_charcoal_allowed_db),
					1, getString(R.string.charcoal_grill));
				instance.addItem(4, getString(R.string.filter_banks_for_tent_camper),
					getString(R.string.filter_banks_for_tent_camper_db),
					1, getString(R.string.tables_benches_for_camper));
				instance.addItem(4, getString(R.string.filter_locks),
					getString(R.string.filter_locks_db),
					1, getString(R.string.locker));
				instance.addItem(4, getString(R.string.filter_sitting_room),
					getString(R.string.filter_sitting_room_db),
					1, getString(R.string.sitting_room));

				// Category 5 holds the rental entries, shown in the section that reads
				// accordionExpanded[4].
				instance.addItem(5, getString(R.string.filter_tents),
					getString(R.string.filter_tents_db),
					1, getString(R.string.tents_for_rental));
				instance.addItem(5, getString(R.string.filter_huts),
					getString(R.string.filter_huts_db),
					1, getString(R.string.huts_for_rental));
				instance.addItem(5, getString(R.string.filter_mobile_homes_bungalows),
					getString(R.string.filter_mobile_homes_bungalows_db),
					1, getString(R.string.mobilehomes_or_bungalows_for_rental));
				instance.addItem(5, getString(R.string.filter_appartements_rooms),
					getString(R.string.filter_appartements_rooms_db),
					1, getString(R.string.appartments_for_rental));
				instance.addItem(5, getString(R.string.filter_dogs_allowed_in_rental),
					getString(R.string.filter_dogs_allowed_in_rental_db),
					1, getString(R.string.dogs_allowed_in_rental));

				// Category 6 holds the leisure entries, shown in the section that reads
				// accordionExpanded[5].
				instance.addItem(6, getString(R.string.filter_bath_in_natural_water),
					getString(R.string.filter_bath_in_natural_water_db),
					1, getString(R.string.swimming_in_natural_water));
				instance.addItem(6, getString(R.string.filter_sand_beach),
					getString(R.string.filter_sand_beach_db),
					1, getString(R.string.sandbeach));
				instance.addItem(6, getString(R.string.filter_naturism_beach),
					getString(R.string.filter_naturism_beach_db),
					1, getString(R.string.naturism_beach));
				instance.addItem(6, getString(R.string.filter_outdoor_pool),
					getString(R.string.filter_outdoor_pool_db),
					1, getString(R.string.swimming_pool_outside));
				instance.addItem(6, getString(R.string.filter_indoor_pool),
					getString(R.string.filter_indoor_pool_db),
					1, getString(R.string.indoor_swimming_pool));
				instance.addItem(6, getString(R.string.filter_pool),
					getString(R.string.filter_pool_db),
					1, getString(R.string.outside_swimming_pool));
				instance.addItem(6, getString(R.string.filter_thermal_bath),
					getString(R.string.filter_thermal_bath_db),
					1, getString(R.string.thermal_baths));
				instance.addItem(6, getString(R.string.filter_sauna),
					getString(R.string.filter_sauna_db),
					1, getString(R.string.sauna));
				instance.addItem(6, getString(R.string.filter_table_tennis),
					getString(R.string.filter_table_tennis_db),
					1, getString(R.string.table_tennis));
				instance.addItem(6, getString(R.string.filter_tennis),
					getString(R.string.filter_tennis_db),
					1, getString(R.string.tennis));
				instance.addItem(6, getString(R.string.filter_volleyball),
					getString(R.string.filter_volleyball_db),
					1, getString(R.string.volleyball));
				instance.addItem(6, getString(R.string.filter_horse_riding),
					getString(R.string.filter_horse_riding_db),
					1, getString(R.string.horse_riding));
				instance.addItem(6, getString(R.string.filter_minigolf),
					getString(R.string.filter_minigolf_db),
					1, getString(R.string.minigolf));
				instance.addItem(6, getString(R.string.filter_golf),
					getString(R.string.filter_golf_db),
					1, getString(R.string.golf));
				instance.addItem(6, getString(R.string.filter_surf),
					getString(R.string.filter_surf_db),
					1, getString(R.string.sail_and_surf));
				instance.addItem(6, getString(R.string.filter_diving),
					getString(R.string.filter_diving_db),
					1, getString(R.string.dive_station));
				instance.addItem(6, getString(R.string.filter_water_slide),
					getString(R.string.filter_water_slide_db),
					1, getString(R.string.waterslide));
				instance.addItem(6, getString(R.string.filter_bicycle_rental),
					getString(R.string.filter_bicycle_rental_db),
					1, getString(R.string.bicycle_rental));
				instance.addItem(6, getString(R.string.filter_boat_rental),
					getString(R.string.filter_boat_rental_db),
					1, getString(R.string.boat_rental));
				instance.addItem(6, getString(R.string.filter_skilift),
					getString(R.string.filter_skilift_db),
					1, getString(R.string.skilift));
				instance.addItem(6, getString(R.string.filter_cross_country_ski_run),
					getString(R.string.filter_cross_country_ski_run_db),
					1, getString(R.string.cross_country_ski_run));
				// Sets the action bar title for the normal menu. It sits inside the empty-list
				// branch, so it runs only on the opening that fills the list.
				actionBar.updateHeader(getString(R.string.camping_filter), true);
			}
			else if (instance.filterState.getFilterLevel() == CustomActionBar.FilterMenuType.PITCH)
			{

				// The pitch menu uses categories 8, 9, 10 and 12. No entry here uses 7 or 11, so
				// accordionExpanded[6] and [10] stay false, and no section reads them.
				instance.addItem(8, getString(R.string.filter_dogs_allowed),
					getString(R.string.filter_dogs_allowed_db),
					1, getString(R.string.dogs_allowed));
				instance.addItem(8, getString(R.string.filter_mobile_homes_allowed),
					getString(R.string.filter_mobile_homes_allowed_db),
					1, getString(R.string.mobilehomes_allowed));
				instance.addItem(8, getString(R.string.filter_barrierfree_pitch),
					getString(R.string.filter_barrierfree_pitch_db),
					1, getString(R.string.barrierfree_pitch));
				instance.addItem(8, getString(R.string.filter_reservation_possible),
					getString(R.string.filter_reservation_possible_db),
					1, getString(R.string.reservation_possible));

				// Category 9 begins with the three ground-texture entries. Each is a separate
				// entry with its own selected state.
				instance.addItem(9, getString(R.string.filter_soil_texture_fixed),
					getString(R.string.filter_soil_texture_fixed_db),
					1, getString(R.string.ground_texture_fixed));
				instance.addItem(9, getString(R.string.filter_soil_texture_partly_fixed),
					getString(R.string.filter_soil_texture_partly_fixed_db),
					1, getString(R.string.ground_texture_partly_fixed));
				instance.addItem(9, getString(R.string.filter_soil_texture_unfixed),
					getString(R.string.filter_soil_texture_unfixed_db),
					1, getString(R.string.ground_texture_unfixed));

				// Still category 9: sanitary and site-service entries for pitches. They use their
				// own *_pitches resources where a name overlaps an equipment filter of the normal
				// menu.
				instance.addItem(9, getString(R.string.filter_toilets),
					getString(R.string.filter_toilets_db),
					1, getString(R.string.toilets));
				instance.addItem(9, getString(R.string.filter_showers),
					getString(R.string.filter_showers_db),
					1, getString(R.string.showers));
				instance.addItem(9, getString(R.string.filter_lightning_pitch),
					getString(R.string.filter_lightning_pitch_db),
					1, getString(R.string.lighting_at_pitch));
				instance.addItem(9, getString(R.string.filter_sink),
					getString(R.string.filter_sink_db),
					1, getString(R.string.sink));
				instance.addItem(9, getString(R.string.filter_single_wash_cabines_pitches),
					getString(R.string.filter_single_wash_cabines_pitches_db),
					1, getString(R.string.single_washing_cabines));
				instance.addItem(9, getString(R.string.filter_wasch_machines_pitches),
					getString(R.string.filter_wasch_machines_pitches_db),
					1, getString(R.string.washing_machines));
				instance.addItem(9, getString(R.string.filter_clothes_dryer_pitches),
					getString(R.string.filter_clothes_dryer_pitches_db),
					1, getString(R.string.clothes_dryer));
				instance.addItem(9, getString(R.string.filter_guidance),
					getString(R.string.filter_guidance_db),
					1, getString(R.string.guarded_place));

				// Category 10 holds supply and disposal entries, shown in the section that reads
				// accordionExpanded[9].
				instance.addItem(10, getString(R.string.filter_electricity_pitches),
					getString(R.string.filter_electricity_pitches_db),
					1, getString(R.string.eletricity));
				instance.addItem(10, getString(R.string.filter_freshwater_support),
					getString(R.string.filter_freshwater_support_db),
					1, getString(R.string.fresh_water_available));
				instance.addItem(10, getString(R.string.filter_freshwater_supply),
					getString(R.string.filter_freshwater_supply_db),
					1, getString(R.string.fresh_water_supply));
				instance.addItem(10, getString(R.string.filter_gray_water_supply),
					getString(R.string.filter_gray_water_supply_db),
					1, getString(R.string.gray_water_disposal));
				instance.addItem(10, getString(R.string.filter_disposal_toiletecassette),
					getString(R.string.filter_disposal_toiletecassette_db),
					1, getString(R.string.disposal_toilet_cassette));
				instance.addItem(10, getString(R.string.filter_sewage_supply_pitches),
					getString(R.string.filter_sewage_supply_pitches_db),
					1, getString(R.string.sewage_supply));
				instance.addItem(10, getString(R.string.filter_garbage_disposal),
					getString(R.string.filter_garbage_disposal_db),
					1, getString(R.string.garbage_disposal));

				// Category 12 holds the surrounding-focus entries. Its section reads
				// accordionExpanded[11], because the index is the category number minus one.
				instance.addItem(12, getString(R.string.filter_focus_sea),
					getString(R.string.filter_focus_sea_db),
					1, getString(R.string.sea));
				instance.addItem(12, getString(R.string.filter_focus_lake),
					getString(R.string.filter_focus_lake_db),
					1, getString(R.string.lake));
				instance.addItem(12, getString(R.string.filter_focus_mountain),
					getString(R.string.filter_focus_mountain_db),
					1, getString(R.string.mountain));
				instance.addItem(12, getString(R.string.filter_focus_city),
					getString(R.string.filter_focus_city_db),
					1, getString(R.string.city));
				instance.addItem(12, getString(R.string.filter_focus_river),
					getString(R.string.filter_focus_river_db),
					1, getString(R.string.river));
				instance.addItem(12, getString(R.string.filter_focus_thermal),
					getString(R.string.filter_focus_thermal_db),
					1, getString(R.string.thermal));
				instance.addItem(12, getString(R.string.filter_focus_beach),
					getString(R.string.filter_focus_beach_db),
					1, getString(R.string.beach));
				instance.addItem(12, getString(R.string.filter_focus_on_land),
					getString(R.string.filter_focus_on_land_db),
					1, getString(R.string.on_land));
				// Sets the pitch menu title. As in the normal branch, this happens only when this
				// opening fills the list.
				actionBar.updateHeader(getString(R.string.pitch_filter), true);
			}
			else if (instance.filterState.getFilterLevel() == CustomActionBar.FilterMenuType.CARAVANMARKS)
			{
				// The caravan market menu uses categories 13 and 14, the two highest numbers.
				// Their sections read accordionExpanded[12] and [13].
				instance.addItem(13, getString(R.string.filter_repair_caravan),
					getString(R.string.filter_repair_caravan_db),
					1, getString(R.string.repair_caravan));
				instance.addItem(13, getString(R.string.filter_repair_mobile_home),
					getString(R.string.filter_repair_mobile_home_db),
					1, getString(R.string.repair_mobile_home));
				instance.addItem(13, getString(R.string.filter_accident_repair),
					getString(R.string.filter_accident_repair_db),
					1, getString(R.string.accident_repair));
				instance.addItem(13, getString(R.string.filter_individual_interior_design),
					getString(R.string.filter_individual_interior_design_db),
					1, getString(R.string.individual_interior_design));
				instance.addItem(13, getString(R.string.filter_mobile_service_camping),
					getString(R.string.filter_mobile_service_camping_db),
					1, getString(R.string.mobile_service_at_pitch));
				instance.addItem(13, getString(R.string.filter_gas_check),
					getString(R.string.filter_gas_check_db),
					1, getString(R.string.gascheck));
				instance.addItem(13, getString(R.string.filter_air_condition_service),
					getString(R.string.filter_air_condition_service_db),
					1, getString(R.string.aircondition_service));
				instance.addItem(13, getString(R.string.filter_service_inspection),
					getString(R.string.filter_service_inspection_db),
					1, getString(R.string.service_inspection));
				instance.addItem(13, getString(R.string.filter_car_wash),
					getString(R.string.filter_car_wash_db),
					1, getString(R.string.car_wash));
				instance.addItem(13, getString(R.string.filter_exterior_cleaning),
					getString(R.string.filter_exterior_cleaning_db),
					1, getString(R.string.exterior_cleaning));
				instance.addItem(13, getString(R.string.filter_interior_cleaning),
					getString(R.string.filter_interior_cleaning_db),
					1, getString(R.string.interior_cleaning));
				instance.addItem(13, getString(R.string.filter_allyear_parking),
					getString(R.string.filter_allyear_parking_db),
					1, getString(R.string.all_year_storage));

				// Category 14 holds availability and supply entries, shown in the second caravan
				// market section.
				instance.addItem(14, getString(R.string.filter_weekend_available),
					getString(R.string.filter_weekend_available_db),
					1, getString(R.string.available_on_weekend));
				instance.addItem(14, getString(R.string.filter_electricity_market),
					getString(R.string.filter_electricity_market_db),
					1, getString(R.string.electric_supply));
				instance.addItem(14, getString(R.string.filter_fresh_water_supply_market),
					getString(R.string.filter_fresh_water_supply_market_db),
					1, getString(R.string.trink_water_supply));
				instance.addItem(14, getString(R.string.filter_gray_water_disposal_market),
					getString(R.string.filter_gray_water_disposal_market_db),
					1, getString(R.string.gray_water_disposal));
				instance.addItem(14, getString(R.string.filter_disposal_toilete_cassette_market),
					getString(R.string.filter_disposal_toilete_cassette_market_db),
					1, getString(R.string.disposal_toilet_cassette));
				instance.addItem(14, getString(R.string.filter_garbage_disposal_market),
					getString(R.string.filter_garbage_disposal_market_db),
					1, getString(R.string.garbage_disposal));
				// Sets the caravan market title, again only on the opening that fills the list.
				actionBar.updateHeader(getString(R.string.caravanmarket_filter), true);
			}
		}

		// A category section starts expanded when one of its filters is already checked
		accordionExpanded = new boolean[FilterCategory.values(14).length];
		// Walks the whole shared list, not only the entries of the current level. Every selected
		// entry marks its category as open, whichever menu added it.
		for (CampingCategory i : instance.getItems()
			)
		{
			if (i.selected)
			{
				// Each section reads the flag at its category number minus one, e.g. the category
				// 12 section reads accordionExpanded[11]. ordinal must therefore map a category to
				// that position and stay below the array length of 14, or the write
				// throws. Flags are only set, never cleared, so one checked item is enough to open
				// its section.
				accordionExpanded[FilterCategory.ordinal(i.group)] = true;
			}
		}
		instance = CampingInfoFilters.instance;
		// Repeats the same three-way split on the level, now to build sections. Each section
		// passes its category number to buildItemViews and that number minus one to
		// accordionExpanded. For example, the rental section passes 5 and reads
		// accordionExpanded[4].
		if (instance.filterState.getFilterLevel() == CustomActionBar.FilterMenuType.NORMAL)
		{
			// The CampingInfoItem arguments are, in order: title, header colour resource,
			// BitUtils.fromInt(0), the row views for the category, and the expanded flag. The
			// colours step down from material_green_800 to material_green_300 in the order the
			// sections are added.
			campingInfoItems.add(new CampingInfoItem(getString(R.string.common), R.color.material_green_800,
				BitUtils.fromInt(0), instance.buildItemViews(this, 1),
				accordionExpanded[0]));
			// The ratings title is upper-cased with toUpperCase() using the default locale, unlike
			// the other section titles.
			campingInfoItems.add(new CampingInfoItem(getString(R.string.ratings).toUpperCase(), R.color.material_green_700,
				BitUtils.fromInt(0), instance.buildItemViews(this, 2),
				accordionExpanded[1]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.loction_2), R.color.material_green_600,
				BitUtils.fromInt(0), instance.buildItemViews(this, 3),
				accordionExpanded[2]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.equipment), R.color.material_green_500,
				BitUtils.fromInt(0), instance.buildItemViews(this, 4),
				accordionExpanded[3]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.rental_places), R.color.material_green_400,
				BitUtils.fromInt(0), instance.buildItemViews(this, 5),
				accordionExpanded[4]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.leisure), R.color.material_green_300,
				BitUtils.fromInt(0), instance.buildItemViews(this, 6),
				accordionExpanded[5]));
		}
		else if (instance.filterState.getFilterLevel() == CustomActionBar.FilterMenuType.PITCH)
		{
			// Pitch menu sections: four of them, for categories 8, 9 and 10 and then 12. They read
			// flags 7, 8, 9 and 11.
			campingInfoItems.add(new CampingInfoItem(getString(R.string.common), R.color.material_green_800,
				BitUtils.fromInt(0), instance.buildItemViews(this, 8),
				accordionExpanded[7]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.pitch), R.color.material_green_700,
				BitUtils.fromInt(0), instance.buildItemViews(this, 9),
				accordionExpanded[8]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.supply_and_disposal), R.color.material_green_600,
				BitUtils.fromInt(0), instance.buildItemViews(this, 10),
				accordionExpanded[9]));
			// No category 11 section exists, so this fourth section reads accordionExpanded[11]
			// directly after [9].
			campingInfoItems.add(new CampingInfoItem(getString(R.string.surrounding_focus), R.color.material_green_500,
				BitUtils.fromInt(0), instance.buildItemViews(this, 12),
				accordionExpanded[11]));
		}
		else if (instance.filterState.getFilterLevel() == CustomActionBar.FilterMenuType.CARAVANMARKS)
		{
			// Caravan market sections: two of them, for categories 13 and 14. They read the last
			// two flags, [12] and [13].
			campingInfoItems.add(new CampingInfoItem(getString(R.string.service), R.color.material_green_800,
				BitUtils.fromInt(0), instance.buildItemViews(this, 13),
				accordionExpanded[12]));
			campingInfoItems.add(new CampingInfoItem(getString(R.string.on_the_road), R.color.material_green_700,
				BitUtils.fromInt(0), instance.buildItemViews(this, 14),
				accordionExpanded[13]));
		}
		// The adapter gets the list built on this opening. If the level matched none of the three
		// branches, the list is empty and no sections are shown.
		recyclerView.setAdapter(new CampingInfoAdapter(campingInfoItems));
		// The apply button is wired up after the adapter is set. Its click handler does nothing
		// beyond closing the activity.
		final Button applyFilterBtn = findViewById(R.id.applyFilterBtn);
		applyFilterBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only finishes the activity. No result is set and no filter value is read or
				// written here, so the selections made in the sections stay wherever the row views
				// recorded them in the shared instance.
				finish();
			}
		});
	}
}
