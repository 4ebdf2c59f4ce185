/*
 * Holds the fields of a POI search or lookup, and buildParams turns them into ordered name/value
 * pairs for ApiClient.buildQueryString, which drops pairs whose value is null. A set poiId leaves
 * out label, camping filters and search text. The filter and search text built here come out
 * percent-encoded, while other fields are passed as given.
 */
package app.poi.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;


import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import app.routing.AppUtils;
import app.ui.CampingCategory;

public final class PoiQuery
{
	public boolean campingFlag = false;
	public boolean campingSearch = false;
	public boolean emergencyPharmacyOnly = false;
	/**
	 * NaN marks an unset coordinate: bbox is sent only when all four bounds are set, and distance
	 * sorting only when both center values are set.
	 */
	public double minLon = Double.NaN;
	public double minLat = Double.NaN;
	public double maxLon = Double.NaN;
	public double maxLat = Double.NaN;
	public double centerLon = Double.NaN;
	public double centerLat = Double.NaN;
	public String customKey;
	public String customValue;
	public boolean featuredFlag;
	public String label;
	public String since;
	public String reason;
	public int sortOrder = 0;
	public int campingMode = 1;
	public String searchText;
	public String categoryId;
	public String groupId;
	public String offset;
	public String limit;
	public String attributes;
	public boolean detailed = false;
	public String poiType;
	public String tileId; // tile id
	public String poiId; // poi id
	public boolean includeReviews = false;
	public int reviewsOffset = 0;
	public int reviewsLimit = 10;
	/**
	 * -1 means unset for the rating bounds, which are sent only above -1; cutoff and mosthelpful
	 * are sent even at -1.
	 */
	public int reviewsCutoff = -1;
	public int reviewsMostHelpful = -1;
	public int reviewsMinRating = -1;
	public int reviewsMaxRating = -1;
	public String excludedCategoryId;

	/**
	 * With elite, since is sent as a plain since; otherwise it becomes vote[since] plus
	 * vote[include_modified]=1.
	 */
	public final ArrayList<NameValue> buildParams(boolean elite)
    {
		ArrayList params = new ArrayList();
		params.add(new NameValue("attributes", attributes));
		params.add(new NameValue("poiid", poiId));

		if (poiId == null || poiId.length() == 0)
        {
			if (label != null && label.length() > 0)
            {
				params.add(new NameValue("label[value]", label));
			}
		}

		if (since != null)
        {
			if (elite)
            {
				params.add(new NameValue("since", since));
			}
            else
            {
				params.add(new NameValue("vote[since]", since));
				params.add(new NameValue("vote[include_modified]", "1"));
			}
		}

		params.add(new NameValue("until", null));
		params.add(new NameValue("poitype[]", poiType)); // yes it is in there more than once

		params.add(new NameValue("offset", offset));
		params.add(new NameValue("limit", limit));
		params.add(new NameValue("poitype[]", poiType));
		params.add(new NameValue("tileid", tileId));
		params.add(new NameValue("reason", reason));

        if (customKey != null) params.add(new NameValue(customKey, customValue));

		if (emergencyPharmacyOnly) params.add(new NameValue("category_setting_flags[rel_pois_are_emergency_pharmacies]", String.valueOf(1)));

        // Both flags combine into one poiflags value, 4096|8192 = 12288; one flag alone sends 4096
        // or 8192.
        if (featuredFlag && campingFlag)
        params.add(new NameValue("poiflags", String.valueOf(4096 | 8192)));
		else
        {
            if (campingFlag) params.add(new NameValue("poiflags", String.valueOf(4096)));

            if (featuredFlag) params.add(new NameValue("poiflags", String.valueOf(8192)));
        }

		int support = 0;
		String filter = "";

		if (poiId == null || poiId.length() == 0)
        {
			// 1 when a camping search is requested or the app is the camping version, and only
			// while campingMode is 1.
			support = ((campingSearch || AppUtils.isCampingVersion()) && campingMode == 1) ? 1 : 0;


			if (support == 1)
            {
				CampingInfoFilters filters = CampingInfoFilters.instance;
				for (CampingCategory category : filters.items)
                {
					if (category.selected)
                    {
						if (category.type == 1)
                        {
							try
                            {
								// URLEncoder writes spaces as '+', which become %20: a selected
								// type-1 category named "Dog friendly" adds "Dog%20friendly%20".
								filter += URLEncoder.encode(category.name + " ", StandardCharsets.UTF_8.name()).replace("+", "%20");
							}
                            catch (UnsupportedEncodingException ex)
                            {
								AtomicInteger counter = AppUtils.idCounter;
							}


						}
                        else if (category.type == 2 && category.group == 2)
                        {
							String q = "+(";

							// Covers levels value through 5 inclusive; a start above 5 adds
							// no levels.
							for (int i = category.value; i <= 5; i++)
                            {
								q = new StringBuilder(q).append("\"").append(category.name).append(" ").append(i).append("\" ").toString();
							}

							q = q + ") ";

							try
                            {
								// The literal '+' is encoded to %2B before the replace, so only
								// spaces become %20: name "Stars" with value 4 adds
								// %2B%28%22Stars%204%22%20%22Stars%205%22%20%29%20.
								filter += URLEncoder.encode(q, StandardCharsets.UTF_8.name()).replace("+", "%20");
							}
                            catch (UnsupportedEncodingException ex)
                            {
								AtomicInteger counter = AppUtils.idCounter;
							}
						}
					}
				}
			}
		}

		// Decided before search text joins filter, so text alone leaves search[camping] at 0.
		if (poiId != null && poiId.length() != 0 || filter.length() <= 0)
        {
			params.add(new NameValue("search[camping]", "0"));
		}
        else
        {
			params.add(new NameValue("search[camping]", "1"));
		}

		if (poiId == null || poiId.length() == 0)
        {
			if (searchText != null && searchText.length() > 0)
            {
				// filter is wrapped in %27, with each word longer than two characters appended
				// after a %2B; '+' and '-' split words like spaces. "lake-side ab" with no camping
				// filter gives %27%2Blake%2Bside%27, and only-short words still give a non-empty
				// %27%27.
				StringBuilder builder = new StringBuilder("%27").append(filter);

				String q = "";
				AtomicInteger counter = AppUtils.idCounter;
				String[] keywords0 = searchText.replace('+', ' ').replace('-', ' ').split(" ");

				for (String k1 : keywords0)
                {
					if (k1.length() > 2)
                    {
						try
                        {
							q += "%" + "2" + "B" + URLEncoder.encode(k1, StandardCharsets.UTF_8.name()).replace("+", "%20");
						}
                        catch (UnsupportedEncodingException ex)
                        {
						}
					}
				}

				filter = builder.append(q).append("%27").toString();

			}
		}

		if ((poiId == null || poiId.length() == 0) && filter.length() > 0)
        {
			params.add(new NameValue("search[value]", filter));
			params.add(new NameValue("search[mode]", "boolean"));
		}

		params.add(new NameValue("catid", categoryId));

		if (groupId != null && groupId.length() > 0) params.add(new NameValue("groupid", groupId));

		if (!Double.isNaN(maxLon) && !Double.isNaN(maxLat) && !Double.isNaN(minLon) && !Double.isNaN(minLat))
        {
			// bbox puts longitude first, while distanceto below puts latitude first.
			params.add(new NameValue("bbox", minLon + "," + minLat + "," + maxLon + "," + maxLat));
		}

		if (!Double.isNaN(centerLon) && !Double.isNaN(centerLat))
        {
			params.add(new NameValue("sorting[distanceto]", centerLat + "," + centerLon));
		}

		params.add(new NameValue("catidexclude", excludedCategoryId));

		// Review paging and filters are sent only with includeReviews; defaults are limit 10 and
		// offset 0.
		if (includeReviews)
        {
			params.add(new NameValue("reviews", "1"));
			params.add(new NameValue("reviews_limit", String.valueOf(reviewsLimit)));
			params.add(new NameValue("reviews_offset", String.valueOf(reviewsOffset)));
			params.add(new NameValue("reviews_cutoff", String.valueOf(reviewsCutoff)));
			params.add(new NameValue("reviews_mosthelpful", String.valueOf(reviewsMostHelpful)));

			if (reviewsMaxRating > -1) params.add(new NameValue("reviews_ratingmax", String.valueOf(reviewsMaxRating)));
			if (reviewsMinRating > -1) params.add(new NameValue("reviews_ratingmin", String.valueOf(reviewsMinRating)));
		}

		return params;
	}
}
