/*
 * Holds one point of interest, filled from a server JSON object by fromJson, and derives marker
 * images, opening state and activation-age text from it. Nearly every decision keys on the main
 * category (first entry of categoryIds), looked up in IconCaches.poiIconCache and checked against
 * CampingInfoFilters lists and RouteManager2. getMarkerImage builds the framed or badged icon;
 * buildLabeledImage adds a price, OPEN or CLOSE bar using isOpenNow and isOpenAt. Activation age
 * flows from createdTime or modifiedTime through getHoursSinceActivity and getTimeSpan into texts
 * and badge colours. updateMapMarker and refreshMarkerIcon push results into the shared icon
 * caches.
 */
package app.poi.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.petrol.PriceLabelIcon;

import app.routing.AppUtils;
import app.routing.GeoPair;
import app.routing.MapHelper;
import app.routing.RouteManager2;

import bits.BitUtils;


import iconcache.IconCaches;
import iconcache.PoiIconCache;

import app.markers.ImageHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in public mutable fields that fromJson and callers write directly; the nested
 * ReviewCount and ReviewCounts types also implement Serializable so they travel with the object.
 */
public final class CampingPoi implements Serializable {
    public String externalId;
    public int poiId;
    public int lastIndex = -1;
    /**
     * Stays null until addDirection is first called; getDirectionCount and hasNoDirections both
     * treat null the same as an empty list.
     */
    public ArrayList<Integer> directionIds = null;
    /**
     * Order matters: index 0 is the main category used for icons, filters and visibility, and
     * addCategory and promoteCategory are the methods that decide which id lands in front.
     */
    public ArrayList<Integer> categoryIds = new ArrayList<Integer>();
    public String name;
    public String label;
    public double longitude;
    public double latitude;
    /**
     * Defaults to construction time, but fromJson resets it to 0 and only sets it from the latest
     * up-vote, so a positive value wins over modifiedTime in getHoursSinceActivity and
     * getLastActivityTime.
     */
    public long createdTime = System.currentTimeMillis();
    /**
     * Bit set read by several methods: mask 2 through hasNavigationFlag, bits 0x100 to 0x800 as
     * rating colours in buildLabeledImage, and the PoiDbHelper.hasFlag4096 and hasFlag8192 tests
     * that add icon strips.
     */
    public long flags = 0;
    public boolean locked;
    public boolean deleted;
    public String description;
    public String shortDescription;
    public String text;

    /**
     * Milliseconds since the epoch, 0 when the server sent no date; fromJson may override it for
     * route-manager categories based on the label, and isActivatedToday compares its calendar day
     * to today.
     */
    public long modifiedTime;
    public PoiContact contact;
    public PoiAddress address;
    public PictureList media;

    public ArrayList<GeoPair> routingPoints = null;
    public ArrayList<PoiApiReview> reviews = null;

    /**
     * Stays -1 unless fromJson finds a numeric "oldId" text item.
     */
    public int oldId = -1;

    /**
     * Filled from the "all" key of the reviewCount object; per-star counts go to reviewCounts
     * instead.
     */
    public int reviewAllCount;

    public ReviewCounts reviewCounts = null;

    /**
     * Returns -1 as the sentinel for no category, which callers test with comparisons such as
     * getMainCategoryId() > -1.
     */
    public final int getMainCategoryId() {
        if (categoryIds.size() > 0)
            return categoryIds.get(0);
        return -1;
    }

    /**
     * Returns null for an empty list; otherwise the cache lookup result, which every caller in
     * this class still null-checks before use.
     */
    public final Poi getMainCategory() {
        if (categoryIds.size() > 0)
            return IconCaches.poiIconCache.get(categoryIds.get(0));
        return null;
    }

    /**
     * Returns a fresh empty PoiAddress when none was parsed so callers can read it without null
     * checks; anything written to that placeholder is not kept, whereas getRawAddress exposes the
     * possibly null field.
     */
    public final PoiAddress getAddress() {
        if (address != null)
            return address;
        return new PoiAddress();
    }

    /**
     * Same placeholder rule as getAddress; writes to the returned empty object are lost, and
     * isOpenNow works on the contact field directly.
     */
    public final PoiContact getContact() {
        if (contact != null)
            return contact;
        return new PoiContact();
    }

    /**
     * Re-caches the marker bitmap for every map-visible POI, but registers a listener entry only
     * when the app's current map exists and its bounding box contains this coordinate; each link
     * of mapHolder is null-checked first.
     */
    public final void updateMapMarker() {
        if (isVisibleOnMap()) {
            IconCaches.bitmapCache.cachePoi(this);
            GeoBoundingBox viewport = null;
            if (PoibaseApp.getInstance().mapHolder != null &&
                    PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null &&
                    PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() != null)
                viewport = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap().getBoundingBox();
            // A null viewport (no map yet) skips registration while the bitmap stays cached.
            if (viewport != null && viewport.contains(getCoordinate()))
                IconCaches.listenerCache.createEntry(
                        PoibaseApp.getInstance().mapHolder.getCurrentPoi(), this, 0, true, false, false);
        }
    }

    /**
     * Immutable pair of a star value and how many reviews gave it.
     */
    public static final class ReviewCount implements Serializable {
        public final int stars, count;

        public ReviewCount(int stars, int count) {
            this.stars = stars;
            this.count = count;
        }
    }

    public static final class ReviewCounts implements Serializable {
        public ArrayList<ReviewCount> entries = null;

        /**
         * Linear scan that returns the count of the first entry matching the star value, and 0
         * when entries is null or the value is absent.
         */
        public final int getCount(int stars) {
            if (entries == null)
                return 0;
            for (ReviewCount count : entries) {
                if (count.stars == stars)
                    return count.count;
            }
            return 0;
        }
    }

    /**
     * Gets the main category icon from the disk cache, on a miss asks the cache to load it and
     * reads again, then scales it; returns null when there is no category or the icon still cannot
     * be obtained.
     */
    public final Image getMarkerImage() {
        ImageHolder imageHolder = null;
        if (categoryIds != null && !categoryIds.isEmpty())
            imageHolder = IconCaches.diskIconCache.get(categoryIds.get(0));
        if (imageHolder == null && categoryIds != null && !categoryIds.isEmpty()) {
            IconCaches.diskIconCache.load(categoryIds.get(0), 1);
            imageHolder = IconCaches.diskIconCache.get(categoryIds.get(0));
        }
        if (imageHolder != null) {
            Image image = IconCaches.diskIconCache.scaleImage(getMainCategory(), imageHolder.image, 3);
            // Only one decoration of this chain applies, in priority order: activation badge, blue
            // navigation frame, then red favourite frame.
            if (hasActivation())
                image = addActivationBadge(image);
            else if (hasNavigationFlag()) {
                image = addBlueFrame(image);
            } else if (FavoriteStore.isPoiFavorite(this)) {
                image = addRedFrame(image);
            }
            // The two icon strips are independent and stack downward: the 4096 strip is appended
            // first, so the 8192 strip ends up below it.
            if (PoiDbHelper.hasFlag4096(flags))
                image = addRydIcon(image);
            if (PoiDbHelper.hasFlag8192(flags))
                image = addPaceIcon(image);
            return image;
        }
        return null;
    }

    /**
     * Decorates a marker image and may add a coloured label bar above it; returns the input
     * unchanged when no status, frame or strip applies, and can return null when the image or its
     * bitmap is null.
     */
    public final Image buildLabeledImage(Image image) {
        Boolean isOpenNow = isOpenNow();
        // Camping-list POIs with any rating bit in 0xf00 but unknown opening state are treated as
        // open so they still get a rating-coloured bar.
        if (isOpenNow == null && (flags & 0xf00L) > 0 && getMainCategory() != null &&
                CampingInfoFilters.categoryLists.getAllIds().contains(getMainCategory().poiId))
            isOpenNow = true;
        Image newImage;
        // Frames and strips alone are enough to enter this branch, so a POI without opening data
        // still gets them; the label bar is only added further down when isOpenNow is known.
        if ((image != null && (isOpenNow != null || hasActivation())) || hasNavigationFlag()
                || FavoriteStore.isPoiFavorite(this)
                || PoiDbHelper.hasFlag4096(this.flags)
                || PoiDbHelper.hasFlag8192(this.flags)) {

            // The label is drawn on top of the framed image, not on the activation badge
            Image baseImage;
            // With activation, newImage holds the badge while baseImage stays unbadged; any later
            // frame, strip or label step overwrites newImage, so the badge is returned only when
            // none of those apply.
            if (hasActivation()) {
                newImage = addActivationBadge(image);
                baseImage = image;
            } else if (hasNavigationFlag() && image != null) {
                baseImage = addBlueFrame(image);
                newImage = baseImage;
            } else {
                baseImage = image;
                newImage = null;
            }
            // Unlike getMarkerImage, the red frame is applied on top of an existing blue frame
            // here, so a favourite with the navigation flag gets both.
            if (FavoriteStore.isPoiFavorite(this) && baseImage != null) {
                baseImage = addRedFrame(baseImage);
                newImage = baseImage;
            }
            if (PoiDbHelper.hasFlag4096(this.flags) && baseImage != null) {
                baseImage = addRydIcon(baseImage);
                newImage = baseImage;
            }
            if (PoiDbHelper.hasFlag8192(this.flags) && baseImage != null) {
                newImage = addPaceIcon(baseImage);
                baseImage = newImage;
            }
            if (isOpenNow != null && baseImage != null) {
                Canvas canvas;
                int symbolTextSize = 8;
                String label;
                Paint opacityPaint = new Paint();
                opacityPaint.setStyle(Paint.Style.FILL);
                // Open POIs show a price when one exists and display mode allows it, otherwise the
                // word OPEN; closed POIs always show CLOSE on red.
                if (isOpenNow) {
                    float price = getPrice();
                    // A PriceLabelIcon value of 1 suppresses the price bar. The default label is
                    // Float.toString, e.g. 1.799 gives "1.799"; with
                    // AppSettings.abstractThirdBit1024 set it becomes the rounded price times
                    // tankFillingSize, e.g. 1.799 × 50 = 89.95 gives "90 €".
                    if (price > -1 &&
                            PriceLabelIcon.getInstance().getValue().intValue() != 1) {
                        symbolTextSize = 12;
                        label = Float.toString(price);
                        if (AppSettings.abstractThirdBit1024.isFlagSet())
                            label = Math.round(price * AppSettings.tankFillingSize) + " €";
                        opacityPaint.setColor(Color.rgb(0, 0, 0));
                    } else {

                        // A price exists but showing it is switched off, so the decorated image is
                        // returned with no bar at all rather than an OPEN bar.
                        if (price > -1)
                            return baseImage;

                        if (getMainCategoryId() > -1 &&
                                CampingInfoFilters.categoryLists.getAllIds().
                                        contains(getMainCategoryId())) {

                            // The bits are tested from 0x100 upward and the first set one picks
                            // the colour, e.g. flags 0x600 matches 0x200 first and yields
                            // ratingColor(2); camping-list POIs with no rating bit get dark grey,
                            // other categories green.
                            if ((flags & 0xf00L) > 0) {
                                if ((flags & 0x100L) > 0) {
                                    opacityPaint.setColor(ratingColor(1));
                                } else if ((flags & 0x200L) > 0) {
                                    opacityPaint.setColor(ratingColor(2));
                                } else if ((flags & 0x400L) > 0) {
                                    opacityPaint.setColor(ratingColor(3));
                                } else if ((flags & 0x800L) > 0) {
                                    opacityPaint.setColor(ratingColor(4));
                                }
                            } else {
                                opacityPaint.setColor(Color.rgb(80, 80, 80)); //Darkgrey
                            }
                        } else
                            opacityPaint.setColor(Color.rgb(0, 180, 0));
                        label = "OPEN";
                    }
                } else {
                    opacityPaint.setColor(Color.rgb(180, 0, 0));
                    label = "CLOSE";
                }
                // Text size scales with screen density, except NavigationHelper.displayMode 2
                // forces 1.8; e.g. density 2 gives 8 × 2 = 16 px for OPEN/CLOSE and 24 px for
                // prices.
                float density = PoibaseApp.getInstance().getResources().getDisplayMetrics().density;
                if (NavigationHelper.displayMode == 2)
                    density = 1.8f;

                Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (AppUtils.isVariantEight())
                    fontPaint.setFakeBoldText(true);
                fontPaint.setColor(Color.rgb(255, 255, 255));
                fontPaint.setTextSize((int) (symbolTextSize * density));
                fontPaint.setShadowLayer(1, 0, 1, Color.GRAY);
                Rect textRect = new Rect();
                fontPaint.getTextBounds(label, 0, label.length(), textRect);

                // Bar height is the measured text height plus a 4 px margin, half of which ends up
                // above the baseline.
                int defaultMargin = 4;
                int textHeight = textRect.height() + defaultMargin;
                // A base image without a bitmap skips the bar, leaving newImage as set by the
                // frame steps above.
                Bitmap textBitmap = baseImage.getBitmap();
                if (textBitmap != null) {
                    // The new bitmap is taller by the bar height: the bar is painted over rows 0
                    // to textHeight and the original is drawn right below it, with the light grey
                    // erase colour only showing where the bar does not cover.
                    Bitmap extendedBitmap = Bitmap.createBitmap(textBitmap.getWidth(),
                            textBitmap.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
                    extendedBitmap.setHasAlpha(false);
                    extendedBitmap.eraseColor(Color.argb(255, 230, 230, 230));
                    canvas = new Canvas(extendedBitmap);
                    canvas.drawRect(0, 0, (float) extendedBitmap.getWidth(),
                            (float) textHeight, opacityPaint);
                    canvas.drawBitmap(textBitmap, 0, textHeight, null);
                    // Text must fit within the width minus the margin; otherwise the bar is
                    // dropped and the decorated base returned. It is centred horizontally, e.g.
                    // width 60 and text width 30 give x = 15.
                    if (textRect.width() < extendedBitmap.getWidth() - defaultMargin) {
                        canvas.drawText(label, (textBitmap.getWidth() - textRect.width()) / 2,
                                textRect.height() + (defaultMargin / 2), fontPaint);

                        // Draws a 2 px black outline around the whole combined image, bar
                        // included.
                        Paint debugPaint = new Paint();
                        debugPaint.setStyle(Paint.Style.STROKE);
                        debugPaint.setStrokeWidth(2);
                        debugPaint.setColor(Color.rgb(0, 0, 0));
                        canvas.drawRect(1, 1, extendedBitmap.getWidth() - 1,
                                extendedBitmap.getHeight() - 1, debugPaint);

                        newImage = new Image();
                        newImage.setBitmap(extendedBitmap);
                    } else
                        return baseImage;

                }
            }
            return newImage;
        }
        return image;
    }

    /**
     * Hours as a double since the last activity: createdTime when set, otherwise modifiedTime for
     * POIs with no category or a route-manager category, and a fixed 8760 hours for all other POIs
     * without createdTime.
     */
    public final double getHoursSinceActivity() {
        long currTime, modTime;
        if (createdTime > 0) {
            currTime = System.currentTimeMillis() / 1000;
            modTime = createdTime / 1000;
        } else if (categoryIds.isEmpty() || RouteManager2.INSTANCE.containsPoi(categoryIds.get(0))) {
            currTime = System.currentTimeMillis() / 1000;
            modTime = modifiedTime / 1000;
        } else
            return 24 * 365;
        // Both times are cut to whole seconds first; e.g. 5400 seconds apart gives 1.5 hours.
        double diffHours = ((double) (currTime - modTime)) / (60 * 60);
        return diffHours;
    }

    /**
     * Parses a price from the label of camping-type POIs and returns -1 when the category does not
     * qualify, the label lacks the pattern, or the number fails to parse.
     */
    public final float getPrice() {
        if (label != null && label.length() > 0) {
            Poi category = getMainCategory();
            // With the category cached, its own isCampingPoi decides; without it, the raw main id
            // must be in list A, B or C of CampingInfoFilters.
            if (category != null ? category.isCampingPoi() :
                    getMainCategoryId() != -1 && (CampingInfoFilters.categoryIdsA.
                            contains(getMainCategoryId()) || CampingInfoFilters.categoryIdsB.contains(getMainCategoryId()) ||
                            CampingInfoFilters.categoryIdsC.contains(getMainCategoryId()))) {
                // The price is taken from two characters after the first ':' up to the next ';',
                // e.g. "Diesel: 1.799;" has ':' at 6 and ';' at 13, giving substring(8, 13) =
                // "1.799".
                int firstIndex = label.indexOf(':');
                int index = label.indexOf(';', firstIndex);

                // Requiring index > firstIndex + 2 guarantees a non-empty substring.
                if (firstIndex > -1 && index > -1 && index > firstIndex + 2) {
                    String priceStr = label.substring(firstIndex + 2, index);
                    try {
                        return Float.parseFloat(priceStr);
                    } catch (NumberFormatException e) {
                        System.err.println("NumberFormatException: " + e.getMessage());
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Timestamp counterpart of getHoursSinceActivity with the same precedence; the fallback for
     * non-route categories is exactly 365 days before now.
     */
    public final long getLastActivityTime() {
        if (createdTime > 0)
            return createdTime;
        if (!categoryIds.isEmpty() &&
                !RouteManager2.INSTANCE.containsPoi(categoryIds.get(0)))
            return System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 365;
        return modifiedTime;
    }

    /**
     * True only for potentially mobile categories modified on today's calendar day (same year and
     * day of year, default time zone); with regarding6amIssue, a modification in the 06 hour does
     * not count, which excludes the 06:00 times fromJson sets from label dates.
     */
    public final boolean isActivatedToday(boolean regarding6amIssue) {
        Poi category = getMainCategory();
        if (category != null && category.isPotentialMobile() && modifiedTime > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(modifiedTime));
            boolean isTodayCheck;
            if (regarding6amIssue && calendar.get(Calendar.HOUR_OF_DAY) == 6)
                isTodayCheck = false;
            else
                isTodayCheck = true;
            return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) ==
                    Calendar.getInstance().get(Calendar.DAY_OF_YEAR) && isTodayCheck;
        }
        return false;
    }

    /**
     * Non-route categories count as fresh for 8 hours after the last activity; route-manager
     * categories count as fresh for the whole day of activation, 06:00 included.
     */
    public final boolean isFresh() {
        Poi category = getMainCategory();
        if (category != null && category.isPotentialMobile()) {
            if (!RouteManager2.INSTANCE.containsPoi(category.poiId)) {
                return getHoursSinceActivity() <= 8;
            } else {
                return isActivatedToday(false);
            }
        }
        return false;
    }

    /**
     * Activation badges and texts apply exactly to POIs whose cached main category is potentially
     * mobile.
     */
    public final boolean hasActivation() {
        Poi category = getMainCategory();
        return category != null && category.isPotentialMobile();
    }

    /**
     * A cached contact.currentlyOpened value wins (greater than 0 means open); otherwise only
     * camping-list categories are evaluated, and the result is stored back into the contact so
     * later calls return it until that field is reset.
     */
    public final Boolean isOpenNow() {
        Boolean isOpen = null;
        if (contact != null && contact.currentlyOpened != null) {
            return contact.currentlyOpened > 0;
        } else {
            if (CampingInfoFilters.categoryLists.getAllIds().contains(getMainCategoryId())) {
                isOpen = isOpenAt(new Date(), null);
                if (contact != null && contact.openingTimes != null && contact.openingTimes.length() > 0)
                    if (isOpen != null) {
                        if (isOpen)
                            contact.currentlyOpened = 1;
                        else
                            contact.currentlyOpened = 0;
                    }
            }
        }
        return isOpen;
    }

    /**
     * Evaluates contact.openingTimes at now, optionally over the span up to overrideEndTime;
     * returns null without opening data, true as soon as any entry reports open, otherwise the
     * value last set by an entry, which can be false or null.
     */
    public final Boolean isOpenAt(Date now, Date overrideEndTime) {
        if (contact != null && contact.openingTimes != null && contact.openingTimes.length() > 0) {
            Boolean isOpen = null;
            getNameOrEmpty();
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            // Entries are separated by "<br>" or newlines and each is either a season range or a
            // weekly day-and-hours rule.
            String[] openingEntries = contact.openingTimes.split("<br>|\n");
            for (String openingEntry : openingEntries) {
                boolean isSaison = true;
                // An entry made only of digits, '-', '.' and spaces is a season such as
                // "dd.MM.-dd.MM."; any other character, e.g. a letter or ':', sends it to the
                // weekly branch.
                final char sep[] = {'-', '.', ' '};
                for (int ai = 0; ai < openingEntry.length(); ai++) {
                    char charAtAI = openingEntry.charAt(ai);
                    if (charAtAI < 48 || charAtAI > 57) {
                        boolean isSep = false;
                        for (int bi = 0; bi < 3; bi++)
                            if (sep[bi] == charAtAI) {
                                isSep = true;
                                break;
                            }
                        if (isSep == false) {
                            isSaison = false;
                            break;
                        }
                    }
                }
                if (isSaison) {
                    String[] switchEntries = openingEntry.split("-");
                    // A season needs exactly one '-' so that both halves are "dd.MM." and can get
                    // the year of now appended before parsing.
                    if (switchEntries.length == 2) {

                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(now);
                        int year = calendar.get(Calendar.YEAR);

                        // The literal whole-year range answers true immediately, even when an end
                        // time is given.
                        if (switchEntries[0].compareTo("01.01.") == 0 &&
                                switchEntries[1].compareTo("31.12.") == 0)
                            return true;

                        switchEntries[0] += year;
                        switchEntries[1] += year;

                        try {
                            Date todayYearStart = dayFormat.parse(switchEntries[0]);
                            Date todayYearStop = dayFormat.parse(switchEntries[1]);
                            Date prevYearStop, nextYearStop, openStart, openStop;

                            // A start later than the stop in the same year means the season wraps
                            // into the next year, e.g. November to March; now is checked against
                            // this year's start to next year's stop, then against last year's stop
                            // to this year's stop.
                            if (todayYearStart != null && todayYearStart.compareTo(todayYearStop) > 0) {
                                // season spans the turn of the year
                                nextYearStop = dayFormat.parse(switchEntries[1].substring(0, 6) + Integer.toString(year + 1));
                                prevYearStop = dayFormat.parse(switchEntries[1].substring(0, 6) + Integer.toString(year - 1));
                                isOpen = AppUtils.isDateBetween(now, todayYearStart, nextYearStop);
                                if (isOpen || prevYearStop == null) {
                                    openStart = todayYearStart;
                                    openStop = nextYearStop;
                                } else {
                                    isOpen = AppUtils.isDateBetween(now, prevYearStop, todayYearStop);
                                    if (isOpen) {
                                        openStart = prevYearStop;
                                        openStop = todayYearStop;
                                    } else
                                        openStop = openStart = null;
                                }
                            } else if (todayYearStart != null &&
                                    (isOpen = AppUtils.isDateBetween(now, todayYearStart, todayYearStop))) {
                                openStart = todayYearStart;
                                openStop = todayYearStop;
                                prevYearStop = null;
                                nextYearStop = null;
                            } else {
                                prevYearStop = null;
                                openStart = null;
                                nextYearStop = null;
                                openStop = null;
                            }
                            // With an end time, the end must also lie inside the same season
                            // window for the result to stay true.
                            if (isOpen != null && isOpen && overrideEndTime != null) {
                                if (nextYearStop != null) {
                                    isOpen = AppUtils.isDateBetween(overrideEndTime, todayYearStart,
                                            nextYearStop);
                                    if (!isOpen && prevYearStop != null)
                                        isOpen = AppUtils.isDateBetween(overrideEndTime,
                                                prevYearStop, todayYearStop);
                                } else
                                    isOpen = AppUtils.isDateBetween(overrideEndTime,
                                            todayYearStart, todayYearStop);
                            }
                            // The season bounds must also not fall between now and the end time,
                            // so a window that opens or closes during the span counts as not open.
                            if (isOpen != null && isOpen && overrideEndTime != null) {
                                isOpen = (AppUtils.isDateBetween(openStart, now,
                                        overrideEndTime) == false &&
                                        AppUtils.isDateBetween(openStop, now,
                                                overrideEndTime) == false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Despite its name, hoursDiff receives whole days from TimeUnit.DAYS, 0
                        // without an end time; spans of 7 days or more skip weekly evaluation for
                        // this entry.
                        long hoursDiff = 0;
                        if (overrideEndTime != null) {
                            Long diff = overrideEndTime.getTime() - now.getTime(); //result in millis
                            hoursDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        }
                        if (hoursDiff < 7) {
                            // The first ':' separates days from hours, e.g. "Mo-Fr: 08:00-18:00"
                            // gives days "Mo-Fr" and hours "08:00-18:00"; an entry without ':' is
                            // ignored.
                            int pos = openingEntry.indexOf(':');
                            if (pos > -1) {
                                String openDays = openingEntry.substring(0, pos).trim();
                                String openHours = openingEntry.substring(pos + 1).trim();
                                String[] openingSeries = openDays.split(",");
                                for (String openingSeriesEntry : openingSeries) {
                                    ArrayList<String> tempDays = new ArrayList<>(7);
                                    // A day range is expanded with AppUtils.getNextDay to at most
                                    // 7 names, stopping at the end name (case-insensitive) or when
                                    // no next day is returned.
                                    if (openingSeriesEntry.contains("-") == true) {
                                        String[] dayRange = openingSeriesEntry.split("-");
                                        if (dayRange.length == 2) {
                                            tempDays.add(dayRange[0].trim());
                                            while (tempDays.size() < 7) {
                                                String lastEntry = tempDays.get(tempDays.size() - 1);
                                                String nextDay = AppUtils.getNextDay(lastEntry);
                                                if (nextDay.length() == 0)
                                                    break;
                                                tempDays.add(nextDay);
                                                if (nextDay.compareToIgnoreCase(dayRange[1]
                                                        .trim()) == 0)
                                                    break;
                                            }
                                        }
                                    } else {
                                        tempDays.add(openingSeriesEntry.trim());
                                    }
                                    int endDay = 0;
                                    for (String tempDay : tempDays) {
                                        Calendar calendar = new GregorianCalendar();
                                        calendar.setTime(now);
                                        int startDay = calendar.get(Calendar.DAY_OF_WEEK);
                                        // Calendar.DAY_OF_WEEK runs 1 to 7; with a day span the
                                        // end wraps past 7, e.g. start 6 plus 3 days gives 9, then
                                        // 9 - 7 = 2.
                                        if (hoursDiff >= 1) {
                                            endDay = startDay + (int) hoursDiff;
                                            if (endDay > 7)
                                                endDay = -7 + endDay;
                                        } else
                                            endDay = startDay;
                                        if (AppUtils.isDayOfWeekMatch(tempDay, startDay, endDay)) {
                                            String[] openDaysSeries = openHours.split(",");
                                            for (String openDaysSerie : openDaysSeries) {
                                                openDaysSerie = openDaysSerie.trim();
                                                // A "24h" slot makes the POI open for any matching
                                                // day.
                                                if (openDaysSerie.compareToIgnoreCase("24h") == 0)
                                                    return true;
                                                SimpleDateFormat hourMinFormat = new
                                                        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
                                                String[] times = openDaysSerie.split("-");
                                                if (times.length == 2) {
                                                    // Slot times are placed on the current date via new
                                                    // Date() and parsed with the "HH:mm" suffix before
                                                    // the range check against now.
                                                    Date openingTime = hourMinFormat.parse(dayFormat.format(new Date()) + " " + times[0]);
                                                    Date closeTime = hourMinFormat.parse(dayFormat.format(new Date()) + " " + times[1]);
                                                    if (openingTime != null)
                                                        isOpen = AppUtils.isDateBetween(now, openingTime,
                                                                closeTime);
                                                    if (isOpen != null && isOpen)
                                                        return isOpen;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any entry reporting open ends the scan with true; later entries cannot turn it
                // back to closed.
                if (isOpen != null && isOpen)
                    return isOpen;

            }
            return isOpen;
        }
        return null;
    }

    /**
     * Externally managed "mdm-" records always qualify; otherwise the cached category's camping
     * flags decide, and only without a cached category the raw id is matched against lists A to D.
     */
    public final boolean isSupported() {
        if (externalId != null && externalId.startsWith("mdm-"))
            return true;
        Poi category = getMainCategory();
        if (category != null) {

            if (category.isCampingPoi() || category.isInCampingGroup())
                return true;
        } else if (categoryIds != null && categoryIds.size() > 0) {
            if (CampingInfoFilters.categoryIdsB.contains(categoryIds.get(0)))
                return true;
            if (CampingInfoFilters.categoryIdsC.contains(categoryIds.get(0)))
                return true;
            if (CampingInfoFilters.categoryIdsA.contains(categoryIds.get(0)))
                return true;
            if (CampingInfoFilters.categoryIdsD.contains(categoryIds.get(0)))
                return true;
        }
        return false;

    }

    /**
     * The query must already be lower-case, since only the searched fields are lowered; name,
     * label, description and main category name are checked in that order.
     */
    public final boolean matchesQuery(String lowerCaseQuery) {
        return (name != null && name.toLowerCase().contains(lowerCaseQuery)) ||
                (label != null && label.toLowerCase().contains(lowerCaseQuery)) ||
                (description != null && description.toLowerCase().contains(lowerCaseQuery)) ||
                (getMainCategory() != null && getMainCategory().name != null &&
                        getMainCategory().name.
                                toLowerCase().contains(lowerCaseQuery));
    }

    public final int getDirectionCount() {
        int entries = 0;
        if (directionIds != null) {
            entries = directionIds.size();
        }
        return entries;
    }

    /**
     * Builds a new coordinate on every call, latitude first as GeoCoordinate expects.
     */
    public final GeoCoordinate getCoordinate() {
        return new GeoCoordinate(latitude, longitude);
    }

    /**
     * Drops the cached marker bitmap for the current map and redraws it; mapHolder is dereferenced
     * without the checks updateMapMarker makes, so it must already be set.
     */
    public final void refreshMarkerIcon() {
        IconCaches.bitmapCache.removePoi(
                PoibaseApp.getInstance().mapHolder.getCurrentPoi(), poiId);
        updateMapMarker();
    }

    public final void promoteCategory(Integer categoryId) {
        // The Object cast selects remove(Object) instead of remove(int index); an absent id is
        // simply added, e.g. [5, 7, 9] promoting 9 gives [9, 5, 7].
        categoryIds.remove((Object) categoryId);
        categoryIds.add(0, categoryId);
    }

    /**
     * Duplicates are ignored. A new id becomes the main category when the current main is merged
     * and the new one is not, or when it has a higher iconPriority, e.g. 5 over 2; equal priority,
     * or either category missing from the cache, appends it.
     */
    public final void addCategory(Integer categoryId) {
        if (!categoryIds.contains((Object) categoryId)) {
            if (categoryIds.size() > 0) {
                PoiIconCache poi = IconCaches.poiIconCache;
                Poi origPoi = poi.get(categoryIds.get(0));
                Poi addedPoi = poi.get(categoryId);
                if (origPoi != null && addedPoi != null) {
                    if (origPoi.isMerged && addedPoi.isMerged == false) {
                        categoryIds.add(0, categoryId);
                        return;
                    } else {
                        if (addedPoi.iconPriority > origPoi.iconPriority) {
                            categoryIds.add(0, categoryId);
                            return;
                        }
                    }
                }
            }
            categoryIds.add(categoryId);
        }
    }

    /**
     * Creates the list lazily with room for the two directions fromJson reads; duplicates are
     * kept.
     */
    public final void addDirection(Integer directionId) {
        if (directionIds == null)
            directionIds = new ArrayList<Integer>(2);
        directionIds.add(directionId);
    }

    public final boolean hasNoDirections() {
        return directionIds == null || directionIds.size() == 0;
    }

    /**
     * Returns a copy enlarged on each axis by the size divided by 4.117647f, filled light red with
     * the icon centred, so transparent icon pixels show the colour; e.g. 100 px becomes 124 px
     * with a 12.1 px offset. Returns null when the image has no bitmap.
     */
    public static Image addRedFrame(Image baseImage) {
        Paint blueFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueFill.setStyle(Paint.Style.FILL);
        blueFill.setColor(Color.argb(255, 255, 80, 80));
        Bitmap imageBitmap = baseImage.getBitmap();
        if (imageBitmap != null) {
            Bitmap blueBitmap = Bitmap.createBitmap((int) (imageBitmap.getWidth() +
                            imageBitmap.getWidth() / 4.117647f),
                    (int) (imageBitmap.getHeight() + imageBitmap.getHeight() / 4.117647f),
                    Bitmap.Config.ARGB_8888);
            blueBitmap.setHasAlpha(true);
            Canvas blueCanvas = new Canvas(blueBitmap);
            blueCanvas.drawRect(0, 0, (float) blueBitmap.getWidth(), (float) blueBitmap.getHeight(), blueFill);
            blueCanvas.drawBitmap(imageBitmap, (imageBitmap.getWidth() / 4.117647f) / 2,
                    (imageBitmap.getHeight() / 4.117647f) / 2, null);
            Image composedImage = new Image();
            composedImage.setBitmap(blueBitmap);
            return composedImage;
        }
        return null;
    }

    /**
     * Same geometry as addRedFrame, with a light blue fill.
     */
    public static Image addBlueFrame(Image baseImage) {
        Paint blueFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueFill.setStyle(Paint.Style.FILL);
        blueFill.setColor(Color.argb(255, 50, 200, 255));
        Bitmap imageBitmap = baseImage.getBitmap();
        if (imageBitmap != null) {
            Bitmap blueBitmap = Bitmap.createBitmap((int) (imageBitmap.getWidth() +
                            imageBitmap.getWidth() / 4.117647f),
                    (int) (imageBitmap.getHeight() + imageBitmap.getHeight() / 4.117647f),
                    Bitmap.Config.ARGB_8888);
            blueBitmap.setHasAlpha(true);
            Canvas blueCanvas = new Canvas(blueBitmap);
            blueCanvas.drawRect(0, 0, (float) blueBitmap.getWidth(), (float) blueBitmap.getHeight(), blueFill);
            blueCanvas.drawBitmap(imageBitmap, (imageBitmap.getWidth() / 4.117647f) / 2,
                    (imageBitmap.getHeight() / 4.117647f) / 2, null);
            Image composedImage = new Image();
            composedImage.setBitmap(blueBitmap);
            return composedImage;
        }
        return null;
    }

    /**
     * Appends a strip below the marker, as tall as the decoded ryd drawable plus a 2 px gap, on a
     * dark blue background with the drawable centred; e.g. marker 80 px and drawable 60 px wide
     * give x = 10, and a wider drawable is pinned at x = 0.
     */
    public static Image addRydIcon(Image image) {
        Bitmap markerBitmap = image.getBitmap();
        if (markerBitmap != null) {
            Resources resources = PoibaseApp.getInstance().getResources();

            Bitmap rydBitmap = BitmapFactory.decodeResource(resources, R.drawable.ryd);

            int gapY = 2;
            int paddingY = (int) (rydBitmap.getHeight()) + gapY;

            Bitmap newBitmap = Bitmap.createBitmap(markerBitmap.getWidth(),
                    markerBitmap.getHeight() + paddingY, Bitmap.Config.ARGB_8888);
            newBitmap.setHasAlpha(true);
            newBitmap.eraseColor(Color.argb(255, 19, 21, 96));
            Canvas newCanvas = new Canvas(newBitmap);
            newCanvas.drawBitmap(markerBitmap, 0, 0, null);
            float rydX = Math.max(0, (markerBitmap.getWidth() - rydBitmap.getWidth()) / 2.0f);
            newCanvas.drawBitmap(rydBitmap, rydX,
                    (float) markerBitmap.getHeight(), null);
            Image newImage = new Image();
            newImage.setBitmap(newBitmap);
            return newImage;
        }
        return null;
    }


    /**
     * Like addRydIcon, but the ic_pace drawable is requested at the marker width by width / 2.75,
     * e.g. 88 × 32, on a white strip.
     */
    public static Image addPaceIcon(Image image) {
        Bitmap markerBitmap = image.getBitmap();
        if (markerBitmap != null) {
            PoibaseApp app = PoibaseApp.getInstance();
            int gapY = 2;
            Bitmap grayBitmapClone3 = MapHelper.
                    createDrawableBitmap(app, R.drawable.ic_pace, markerBitmap.getWidth(),
                            Math.round(markerBitmap.getWidth() / 2.75f));
            int paddingY = (int) (grayBitmapClone3.getHeight()) + gapY;
            Bitmap newBitmap = Bitmap.createBitmap(markerBitmap.getWidth(),
                    markerBitmap.getHeight() + paddingY, Bitmap.Config.ARGB_8888);
            newBitmap.setHasAlpha(true);
            newBitmap.eraseColor(Color.argb(255, 255, 255, 255));
            Canvas newCanvas = new Canvas(newBitmap);
            newCanvas.drawBitmap(markerBitmap, 0, 0, null);

            float paceX = Math.max(0, (markerBitmap.getWidth() - grayBitmapClone3.getWidth()) / 2.0f);
            newCanvas.drawBitmap(grayBitmapClone3, paceX,
                    (float) markerBitmap.getHeight(), null);

            Image newImage = new Image();
            newImage.setBitmap(newBitmap);
            return newImage;
        }
        return null;
    }


    /**
     * Maps rating levels 1 to 4 to green, yellow, orange and red; any other value returns 0, a
     * fully transparent colour int.
     */
    public static int ratingColor(int rating) {
        switch (rating) {
            case 1:
                return Color.rgb(31, 148, 51);
            case 2:
                return Color.rgb(255, 225, 26);
            case 3:
                return Color.rgb(255, 130, 26);
            case 4:
                return Color.rgb(255, 35, 26);
            default:
                return 0;
        }
    }

    /**
     * For activated POIs the text starts with the last-activation prefix, uses "today" when the
     * time span text is in hours and "before" plus the span otherwise, then appends the label;
     * other POIs get the label, with null or "null" becoming an empty string.
     */
    public final String getActivationText() {
        String result;

        if (hasActivation()) {
            String lastActivation =
                    PoibaseApp.getInstance().getString(R.string.last_activation) + ": ";
            String activationTime = getTimeSpanText();
            if (activationTime.contains(PoibaseApp.getInstance().getString(R.string.hour)))
                result = lastActivation + PoibaseApp.getInstance().getString(R.string.today);
            else
                result = new StringBuilder(lastActivation).append(PoibaseApp.getInstance().getString(R.string.before))
                        .append(" ").append(activationTime).toString();
            if (label != null)
                result = new StringBuilder(result).append(" - ").append(label).toString();
        } else {
            result = label;
            if (result == null || result.equalsIgnoreCase("null"))
                result = "";
        }
        return result;
    }

    /**
     * Buckets the hours since activity: fresh POIs in hours, up to 168 in days, up to 727.44 in
     * weeks, up to 6546.96 (nine times 727.44) in months, beyond that in years capped at 9; every
     * non-hour amount is floored with a minimum of 1, e.g. 500 h gives 2 weeks.
     */
    public final TimeSpan getTimeSpan() {
        TimeSpan timeSpan = new TimeSpan();
        int timeAmount = (int) getHoursSinceActivity();
        if (isFresh()) {
            timeSpan.unit = 1;
            timeSpan.amount = timeAmount;
        } else {
            if (timeAmount <= 7 * 24) {
                timeSpan.unit = 2;
                timeSpan.amount = (int) (((double) timeAmount) / 24);
                if (timeSpan.amount == 0)
                    timeSpan.amount = 1;
            } else if (timeAmount <= 727.44) {
                timeSpan.unit = 3;
                timeSpan.amount = (int) (timeAmount / 168.0);
                if (timeSpan.amount == 0)
                    timeSpan.amount = 1;
            } else if (timeAmount <= 6546.96) {
                timeSpan.unit = 4;
                timeSpan.amount = (int) (timeAmount / 727.44);
                if (timeSpan.amount == 0)
                    timeSpan.amount = 1;
            } else {
                timeSpan.unit = 5;
                timeSpan.amount = (int) (timeAmount / 8760.0);
                if (timeSpan.amount == 0)
                    timeSpan.amount = 1;
                else if (timeSpan.amount > 9)
                    timeSpan.amount = 9;
            }
        }
        return timeSpan;
    }


    /**
     * Picks the singular resource for an amount of 1 and the plural otherwise, per unit from
     * getTimeSpan.
     */
    public final String getTimeSpanText() {
        TimeSpan timeSpan = getTimeSpan();
        String result;
        String amountText = "" + timeSpan.amount + " ";
        if (timeSpan.unit == 1) {
            if (timeSpan.amount == 1)
                result = amountText + PoibaseApp.getInstance().getString(R.string.hour);
            else
                result = amountText + PoibaseApp.getInstance().getString(R.string.hours);
        } else if (timeSpan.unit == 2) {
            if (timeSpan.amount == 0) {
                result = "<24 " + PoibaseApp.getInstance().getString(R.string.hours);
            } else if (timeSpan.amount == 1)
                result = amountText + PoibaseApp.getInstance().getString(R.string.day);
            else
                result = amountText + PoibaseApp.getInstance().getString(R.string.days);
        } else if (timeSpan.unit == 3) {
            if (timeSpan.amount == 1)
                result = amountText + PoibaseApp.getInstance().getString(R.string.week);
            else
                result = amountText + PoibaseApp.getInstance().getString(R.string.weeks);
        } else if (timeSpan.unit == 4) {
            if (timeSpan.amount == 1)
                result = amountText + PoibaseApp.getInstance().getString(R.string.str_month);
            else
                result = amountText + PoibaseApp.getInstance().getString(R.string.since_months);
        } else {
            if (timeSpan.amount == 1)
                result = amountText + PoibaseApp.getInstance().getString(R.string.year);
            else
                result = amountText + PoibaseApp.getInstance().getString(R.string.since_years);
        }
        return result;
    }

    /**
     * Adds a coloured circle above the marker holding the age number and a short unit; the fill
     * shifts from red through orange and yellow to green as age grows, each unit computing its
     * colour from the amount.
     */
    public final Image addActivationBadge(Image mapImageCopy) {
        Paint activeFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeFill.setStyle(Paint.Style.FILL);

        TimeSpan timeSpan = getTimeSpan();
        String text;
        int textNum = timeSpan.amount;
        // Route-manager categories show "!" with no unit instead of hours; other POIs above 9
        // hours show "1" with the day unit to keep a single digit.
        if (timeSpan.unit == 1) {
            if (categoryIds.size() > 0 &&
                    RouteManager2.INSTANCE.containsPoi(categoryIds.get(0))) {
                text = "";
                textNum = 0;
            } else if (textNum > 9) {
                text = PoibaseApp.getInstance().getString(R.string.day_short);
                textNum = 1;
            } else
                text = PoibaseApp.getInstance().getString(R.string.hour_short);
            activeFill.setColor(Color.rgb(255, 0, 0));
        } else if (timeSpan.unit == 2) {
            text = PoibaseApp.getInstance().getString(R.string.day_short);
            if (timeSpan.amount == 0)
                activeFill.setColor(Color.rgb(255, 0, 0));
            else {
                // The green channel rises with days, e.g. 3 days gives 58 + 82 / 7 × 3 = 93, so
                // rgb(255, 93, 0).
                float redVal = 58 + (float) ((82 / 7.0f) * textNum);
                activeFill.setColor(Color.rgb(255, (int) redVal, 0)); //red to orange
            }
        } else if (timeSpan.unit == 3) {
            text = PoibaseApp.getInstance().getString(R.string.week_short);
            // Weeks continue the ramp, e.g. 2 weeks gives 119 + 96 / 4.33 × 2 = 163.
            float greenVal = 119 + (float) ((96 / 4.33f) * textNum);
            activeFill.setColor(Color.rgb(255, (int) greenVal, 0)); //orange to yellow
        } else if (timeSpan.unit == 4) {
            text = PoibaseApp.getInstance().getString(R.string.month_short);
            // Months lower both channels, e.g. 1 month gives red 254 and green 214.
            float redVal = 270 + (float) ((-143 / 9.0f) * textNum);
            float greenVal = 218 + (float) ((-30 / 9.0f) * textNum);
            activeFill.setColor(Color.rgb((int) redVal, (int) greenVal, 0)); //yellow to green

        } else {
            text = PoibaseApp.getInstance().getString(R.string.year_short);
            // The year colour stops changing after 3 years, e.g. 3 gives rgb(0, 161, 0), though
            // the number shown can go up to 9.
            float colorNum = textNum <= 3 ? textNum : 3;
            float redVal = 191 + (float) ((-191 / 3.0f) * colorNum);
            float greenVal = 201 + (float) ((-40 / 3.0f) * colorNum);
            activeFill.setColor(Color.rgb((int) redVal, (int) greenVal, 0)); //green to dark green
        }
        Bitmap mapBitmap = mapImageCopy.getBitmap();
        if (mapBitmap != null) {
            // The canvas grows by a third-and-a-half fraction of the height on top and the marker
            // is drawn shifted down by it; e.g. height 70 gives 90, radius 25.7, number text 24
            // px, unit text 13 px and baseline y 22.
            Bitmap focusNewBitmap = Bitmap.createBitmap(mapBitmap.getWidth(),
                    (int) (mapBitmap.getHeight() + mapBitmap.getHeight() / 3.5f), Bitmap.Config.ARGB_8888);
            focusNewBitmap.setHasAlpha(true);
            float radius = (focusNewBitmap.getHeight() / 3.5f);
            float numberTextSize = radius - 1;
            float unitTextSize = numberTextSize / 2 + 1;
            Canvas focusCanvas = new Canvas(focusNewBitmap);
            focusCanvas.drawCircle(focusNewBitmap.getWidth() / 2, radius, radius, activeFill);
            focusCanvas.drawBitmap(mapBitmap, 0, mapBitmap.getHeight() / 3.5f, null);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.rgb(255, 255, 255));
            textPaint.setTextSize((int) numberTextSize);
            textPaint.setShadowLayer(1, 0, 1, Color.GRAY);
            textPaint.setFakeBoldText(true);
            Rect textRect = new Rect();
            String displayTag;
            if (textNum <= 0 && text.length() <= 0)
                displayTag = "!";
            else
                displayTag = String.valueOf(textNum);
            textPaint.getTextBounds(displayTag, 0, displayTag.length(), textRect);
            textPaint.setTextSize((int) unitTextSize);
            Rect textRect2 = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textRect2);
            // Number and unit are measured at their own sizes and centred as one run; the unit is
            // then drawn 2 px after the number.
            int textX = (int) ((mapBitmap.getWidth() - (textRect2.width() + textRect.width())) / 2.0);

            textPaint.setTextSize((int) numberTextSize);
            float textY = (int) (radius * 0.89f);
            focusCanvas.drawText(displayTag, textX, textY, textPaint);

            textPaint.setTextSize((int) unitTextSize);
            focusCanvas.drawText(text, textX + textRect.width() + 2, textY, textPaint);

            Image finishedBmpImage = new Image();
            finishedBmpImage.setBitmap(focusNewBitmap);
            return finishedBmpImage;
        }
        return null;
    }

    public static final class TimeSpan {
        public int amount;
        public int unit; //1 = hour, 2 = day ,3 = week,4 = month, 5 = year
    }

    public final long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Unlike getAddress this returns the field itself, so it is null when no address was parsed.
     */
    public final PoiAddress getRawAddress() {
        return address;
    }

    /**
     * Unlike getContact this returns the field itself, null when absent.
     */
    public final PoiContact getRawContact() {
        return contact;
    }

    public final ArrayList<PoiApiReview> getReviews() {
        return reviews;
    }

    /**
     * Creates the list lazily, then appends without checking for duplicates.
     */
    public final void addReview(PoiApiReview review) {
        if (reviews == null)
            reviews = new ArrayList<>(15);
        reviews.add(review);
    }

    /**
     * Passes mask 2L to BitUtils.hasFlag; fromJson fills flags from settings.flags.
     */
    public final boolean hasNavigationFlag() {
        return BitUtils.hasFlag(flags, 2L);
    }

    /**
     * Hides POIs whose category is in categoryIdsE and all route categories; POIs of non-special
     * route-manager categories need a non-empty label, and for loaded ones also an activation
     * today. Every other POI is visible.
     */
    public final boolean isVisibleOnMap() {
        Poi category = getMainCategory();
        boolean stopCategory;
        if (category != null) {
            // The categoryIdsE result is memoized on the shared category object, so every POI of
            // that category reuses the first answer.
            if (category.cachedFlag == null)
                category.cachedFlag = CampingInfoFilters.categoryIdsE.contains(category.poiId);
            stopCategory = category.cachedFlag;
        } else
            stopCategory = getMainCategoryId() > -1 &&
                    CampingInfoFilters.categoryIdsE.contains(getMainCategoryId());
        if (stopCategory)
            return false;
        Poi mainCategory = getMainCategory();
        int categoryId = getMainCategoryId();
        if (RouteManager2.isCategoryId(categoryId) ||
                (mainCategory != null && mainCategory.type.compareToIgnoreCase("route") == 0))
            return false;
        if (!RouteManager2.isSpecialRouteId(getMainCategoryId()) &&
                RouteManager2.INSTANCE.containsPoi(getMainCategoryId())) {
            if (RouteManager2.INSTANCE.containsLoadedPoi(getMainCategoryId()))
                return label != null && !label.isEmpty() && isActivatedToday(false);
            return label != null && !label.isEmpty();
        }
        return true;
    }

    public final String getDescription() {
        return description;
    }

    public final String getShortDescription() {
        return shortDescription;
    }

    /**
     * Maps null and the literal "null" to an empty string.
     */
    public final String getNameOrEmpty() {
        return name == null || name.equalsIgnoreCase("null") ? "" : name;
    }

    public final PictureList getMedia() {
        return media;
    }

    /**
     * Always returns a CampingPoi; a JSONException, e.g. a missing "id" or a non-object array
     * entry, stops parsing and the partly filled object is returned.
     */
    public static CampingPoi fromJson(JSONObject jsonPoi) {
        final CampingPoi poi = new CampingPoi();
        try {
            JSONObject obj;
            poi.poiId = jsonPoi.getInt("id");
            poi.externalId = jsonPoi.optString("external_id");

            JSONArray jsonArraySettings = null;

            JSONObject objSettings = jsonPoi.optJSONObject("settings");
            if (objSettings != null) {
                JSONObject directionObj = objSettings.optJSONObject("directions");
                // On a freshly created object directionIds is still null, so this clear only
                // matters if the field was set elsewhere.
                if (poi.directionIds != null)
                    poi.directionIds.clear();
                if (directionObj != null) {
                    // Each direction is optional; -1 marks a missing value and is never stored.
                    int direction = directionObj.optInt("direction1", -1);
                    if (direction != -1)
                        poi.addDirection(direction);
                    direction = directionObj.optInt("direction2", -1);
                    if (direction != -1)
                        poi.addDirection(direction);
                }
                poi.flags = objSettings.optLong("flags", 0);
                jsonArraySettings = objSettings.optJSONArray("routing_points");
                if (jsonArraySettings != null && jsonArraySettings.length() > 0) {
                    poi.routingPoints = new ArrayList<>(jsonArraySettings.length());
                    // Each point is stored as GeoPair(longitude, latitude); a point missing a
                    // coordinate is skipped on its own, while a non-object entry aborts the parse.
                    for (int i = 0; i < jsonArraySettings.length(); ++i) {
                        JSONObject point = jsonArraySettings.getJSONObject(i);
                        if (point != null) {
                            try {
                                poi.routingPoints.add(new GeoPair(
                                        point.getDouble("longitude"), point.getDouble("latitude")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }


            // The label must be parsed before the categories below, because the category loop
            // reads poi.label to derive modifiedTime.
            obj = jsonPoi.optJSONObject("name");
            if (obj != null)
                poi.name = AppUtils.getLocalizedText(obj);
            obj = jsonPoi.optJSONObject("label");
            if (obj != null)
                poi.label = AppUtils.getLocalizedText(obj);
            JSONObject objText = jsonPoi.optJSONObject("text");
            if (objText != null) {
                obj = objText.optJSONObject("description");
                if (obj != null)
                    poi.description = AppUtils.getLocalizedText(obj);
                obj = objText.optJSONObject("description_short");
                if (obj != null) {
                    poi.shortDescription = AppUtils.getLocalizedText(obj);
                }
                JSONArray textItems = objText.optJSONArray("text_items");
                if (textItems != null) {
                    // Whitelisted text items are joined into text in array order using the current
                    // language code, newlines turned into "<br>" and items separated by
                    // "<br><br>"; unnamed items are skipped.
                    for (int i = 0; i < textItems.length(); ++i) {
                        obj = textItems.getJSONObject(i);
                        String textName = AppUtils.
                                nullIfNullString(obj.optString("name"));
                        if (textName == null)
                            continue;
                        if (textName.compareTo("accommodationUnitsToLet") == 0 ||
                                textName.compareTo("campingSiteCharacteristics") == 0 ||
                                textName.compareTo("campingSiteInfrastructure") == 0 ||
                                textName.compareTo("nearBy") == 0 ||
                                textName.compareTo("sanitation") == 0 ||
                                textName.compareTo("ratings") == 0 ||
                                textName.compareTo("suitableFor") == 0 ||
                                textName.compareTo("bonusRebateCards") == 0 ||
                                textName.compareTo("campingSiteCharacteristics") == 0 ||
                                textName.compareTo("pricing") == 0 ||
                                textName.compareTo("pitchCharacteristics") == 0 ||
                                textName.compareTo("campingPitchFillUpAndDisposal") == 0 ||
                                textName.compareTo("leisure") == 0 ||
                                textName.compareTo("location") == 0 ||
                                textName.compareTo("onTheRoad") == 0 ||
                                textName.compareTo("vehicleService") == 0 ||
                                textName.compareTo("sale") == 0 ||
                                textName.compareTo("campingMarketGeneral") == 0 ||
                                textName.compareTo("renting") == 0) {

                            JSONObject textRsp = textItems.getJSONObject(i);

                            JSONObject listDesc = textRsp.optJSONObject("text");
                            if (listDesc != null) {
                                String shortDesc = AppUtils.nullIfNullString(
                                        listDesc.optString(AppUtils.getLanguageCode()));

                                if (shortDesc != null && shortDesc.length() > 0) {
                                    if (poi.text == null) {
                                        poi.text = shortDesc.replace("\n", "<br>");
                                    } else {
                                        poi.text += "<br><br>" +
                                                shortDesc.replace("\n", "<br>");
                                    }
                                }
                            }
                        } else if (textName.compareTo("oldId") == 0) {
                            JSONObject textRsp = textItems.getJSONObject(i);
                            JSONObject listDesc = textRsp.optJSONObject("text");
                            if (listDesc != null) {
                                String oldIdTxt = AppUtils.
                                        nullIfNullString(listDesc.optString("de"));
                                if (oldIdTxt != null && oldIdTxt.length() > 0) {

                                    // Only numeric strings are accepted and decimals are
                                    // truncated, e.g. "12.7" gives 12.
                                    if (oldIdTxt.matches("-?\\d+(\\.\\d+)?"))
                                        poi.oldId = (int) Double.parseDouble(oldIdTxt);
                                }
                            }
                        }
                    }
                }
            }
            poi.longitude = jsonPoi.optDouble("longitude", 0.0);
            poi.latitude = jsonPoi.optDouble("latitude", 0.0);
            // Any value other than 1, including a missing key, leaves the flag false.
            poi.locked = jsonPoi.optInt("locked") == 1;
            poi.deleted = jsonPoi.optInt("deleted") == 1;
            // Starts at 0 so a missing or unparsable "modified" date leaves 0.
            poi.modifiedTime = 0;

            String dateStr = AppUtils.nullIfNullString(jsonPoi.optString("modified"));
            if (dateStr != null && !dateStr.isEmpty()) {
                poi.modifiedTime = AppUtils.timeOrDefault(AppUtils.parseIsoDate(dateStr), 0);
            }

            // Resets the construction-time default, so only a latest up-vote date sets createdTime
            // and other POIs fall back to modifiedTime.
            poi.createdTime = 0;
            JSONObject upVote = jsonPoi.optJSONObject("latest_up_vote");
            if (upVote != null) {
                dateStr = AppUtils.nullIfNullString(upVote.optString("created"));
                if (dateStr != null && !dateStr.isEmpty())
                    poi.createdTime = AppUtils.timeOrDefault(AppUtils.parseIsoDate(dateStr), 0);
            }

            JSONArray catObj = jsonPoi.optJSONArray("categories");
            if (catObj != null) {
                for (int i = 0; i < catObj.length(); ++i) {
                    obj = catObj.getJSONObject(i);
                    int id = obj.getInt("id");
                    // Categories pass through addCategory, so the array order does not decide the
                    // main category on its own.
                    poi.addCategory(id);
                    // For loaded route-manager categories the label decides modifiedTime; any
                    // label token ending in today's yyMMdd sets 06:00:00 today and stops the scan.
                    if (RouteManager2.INSTANCE.containsLoadedPoi(id) && poi.label != null &&
                            !poi.label.isEmpty()) {
                        SimpleDateFormat format =
                                new SimpleDateFormat("yyMMdd", Locale.GERMANY);
                        String[] labels = poi.label.split(",");
                        // a label ending with today's date marks an activation at 6 am today
                        for (String label : labels) {
                            try {
                                label = label.trim();
                                if (label.length() > 5) {
                                    String todayStr = format.format(new Date());
                                    if (todayStr.compareTo(label.substring(label.length() - 6)) == 0) {
                                        final Calendar cal = Calendar.getInstance();
                                        cal.set(Calendar.HOUR_OF_DAY, 6);
                                        cal.set(Calendar.MINUTE, 0);
                                        cal.set(Calendar.SECOND, 0);
                                        poi.modifiedTime = cal.getTimeInMillis();
                                        break;
                                    }
                                }
                                // Every non-matching token, short ones included, resets
                                // modifiedTime to 36 hours ago, which always falls on an earlier
                                // day, so isActivatedToday reports false unless a later token
                                // matches.
                                poi.modifiedTime = System.currentTimeMillis() -
                                        36L * 60 * 60 * 1000;
                            } catch (Exception e) {
                                poi.modifiedTime = System.currentTimeMillis() -
                                        36L * 60 * 60 * 1000;
                            }
                        }
                    }
                }
            }

            // The contact parser receives the POI being built; address and media are parsed from
            // their optional objects.
            poi.contact = PoiContact.parseContact(jsonPoi.optJSONObject("contact"), poi);
            poi.address = PoiAddress.JsonParser.fromJson(jsonPoi.optJSONObject("address"));
            poi.media = PictureList.parsePictures(jsonPoi.optJSONObject("media"));

            obj = jsonPoi.optJSONObject("reviewCount");
            if (obj != null) {
                // Keys other than "all" are star values, e.g. {"all":12,"5":8} gives
                // reviewAllCount 12 and one entry (5, 8); non-numeric keys are printed and
                // skipped.
                Iterator<String> piter = obj.keys();
                while (piter.hasNext()) {
                    String key = piter.next();
                    int value = obj.optInt(key, 0);
                    if (key.compareToIgnoreCase("all") == 0)
                        poi.reviewAllCount = value;
                    else {
                        if (poi.reviewCounts == null)
                            poi.reviewCounts = new ReviewCounts();
                        try {
                            ReviewCount reviewCount = new ReviewCount(Integer.parseInt(key), value);
                            if (poi.reviewCounts.entries == null) {
                                poi.reviewCounts.entries = new ArrayList<>(5);
                            }
                            poi.reviewCounts.entries.add(reviewCount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            JSONArray revArray = jsonPoi.optJSONArray("reviews");
            if (revArray != null) {
                // A present reviews array replaces any earlier list; null entries are skipped, and
                // an absent array leaves reviews null.
                if (poi.reviews == null)
                    poi.reviews = new ArrayList<>(15);
                else
                    poi.reviews.clear();
                for (int i = 0; i < revArray.length(); ++i) {
                    obj = revArray.optJSONObject(i);
                    if (obj == null)
                        continue;
                    PoiApiReview review = PoiApiReview.ReviewParser.fromJson(obj);
                    poi.reviews.add(review);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return poi;
    }
}
