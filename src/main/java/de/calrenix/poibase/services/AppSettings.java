/*
 * Keeps the app's settings in static fields, filled from SharedPreferences obtained through
 * PreferencesHelper and written back by small save methods that each persist one or a few fields.
 * On/off options are packed into three long flag words held by PrefValue objects. Each FlagBit
 * pairs a mask with one of those words, so callers can test or set a single bit and persist it
 * only when asked. The static initializer sets defaults, some chosen by app variant; loadSettings
 * then overwrites most fields from storage, so values read before it runs are defaults.
 * Time-limited unlocks are stored as BitUtils.encrypt results of expiry times, written by
 * updateLicenseLock and checked against lockWindow in loadSettings.
 */
package de.calrenix.poibase.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.view.WindowManager;

import app.outline.b1_2;
import app.outline.j_2;

import app.routing.AppUtils;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.settings.Text;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import bits.BitUtils;
import androidx.core.content.ContextCompat;
import enums.FilterCategory;
import app.poi.data.OfflinePoiManager;
import prefs.PreferencesHelper;

import app.outline.c_2;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppSettings {
    /**
     * Only the stored int 2 counts as accepted, as isLicenseAccepted checks. The field is
     * volatile, so a write on one thread is seen by readers on other threads.
     */
    public static volatile int licenseAccepted;
    public static boolean routingLoaded;
    public static boolean appSettingsLoaded;
    /**
     * Filled only by loadSettings, which puts true for each lock key whose expiry is still inside
     * lockWindow. Nothing in this class removes entries. updateLicenseLock does not touch this
     * map, so a lock change shows here only after the next loadSettings.
     */
    public static final HashMap<String, Boolean> unlockedKeys = new HashMap<>(2);

    /**
     * Writes with commit() instead of apply(), so the path is on disk before the method returns;
     * the annotation silences the lint warning about that. The value written is whatever
     * mapOfflineCachePath holds, which is null until loadSettings has run.
     */
    @SuppressLint({"ApplySharedPref"})
    public static void saveMapOfflineCache(final PoibaseApp context) {
        PreferencesHelper.getPreferences(context).edit().putString("key_map_offline_cache", mapOfflineCachePath).commit();
    }

    /**
     * The field is updated first, so readers see the new scheme at once; apply() then writes it to
     * disk asynchronously. loadSettings reads the same key back, with 1 as its fallback.
     */
    public static void saveMapScheme(Context context, int mapScheme) {
        AppSettings.mapScheme = mapScheme;
        PreferencesHelper.getPreferences(context).edit().putInt("key_map_scheme", AppSettings.mapScheme).apply();
    }

    /**
     * Any other value counts as not accepted, including the 0 that loadSettings reads when nothing
     * is stored.
     */
    public static boolean isLicenseAccepted() {
        return licenseAccepted == 2;
    }

    /**
     * Reads everything only on the first call, unless forceRead is true. The loaded flag is set
     * before any reading. If a step throws part way, the remaining fields keep their previous
     * values, and later calls without forceRead do not retry.
     */
    public static void loadSettings(final Context context, final boolean forceRead) {
        if (!appSettingsLoaded || forceRead) {
            appSettingsLoaded = true;
            SharedPreferences preferences = PreferencesHelper.getPreferences(context);
            // Each PrefValue replaces its in-memory word with the stored long, or with the default
            // chosen in the static initializer when the key is missing.
            abstractFlag.loadValue(preferences);
            abstractFlagSecond.loadValue(preferences);
            abstractFlagThird.loadValue(preferences);
            PoibaseApp app = PoibaseApp.getInstance();

            // Picks the first non-null external files directory that has a non-empty path.
            // storagePath stays empty when the array is null or empty, or holds only null entries.
            File[] dirs = ContextCompat.getExternalFilesDirs(app, null);
            String storagePath = "";
            if (dirs != null && dirs.length > 0) {
                int count = dirs.length;

                for (int index = 0; index < count; ++index) {
                    File dir = dirs[index];
                    if (dir != null && dir.getPath().length() > 0) {
                        storagePath = dir.getPath();
                        break;
                    }
                }
            }

            // A stored path always wins. Without one, the fallback is j_2.k(storagePath) with
            // mapFolderSuffix appended when a directory was found, and the empty storagePath
            // otherwise, so the cache path can end up as an empty string.
            mapOfflineCachePath = preferences.getString("key_map_offline_cache", storagePath.length() > 0 ? j_2.k(storagePath).append(mapFolderSuffix).toString() : storagePath);
            volumeOut = preferences.getInt("key_volume_out", 100);
            // These values and speechRecMode are stored as strings and parsed here. An unparsable
            // stored string throws NumberFormatException out of loadSettings, and every field
            // after it stays unread.
            acousticWarningCount = Integer.parseInt(preferences.getString("key_settings_acoustic_warning_count", "1"));
            searchAngle = Integer.parseInt(preferences.getString("key_settings_search_angle", "45"));
            exceedingSpeed = Integer.parseInt(preferences.getString("key_settings_exceeding_speed", "5"));
            firstWarning = Integer.parseInt(preferences.getString("key_settings_first_warning", "20"));
            speechRecMode = Integer.parseInt(preferences.getString("key_vote_speechrecmode", "0"));
            iconScale = preferences.getInt("key_settings_icon_scale", 2);
            // Each timestamp pairs with a save method below that writes the same key. A missing
            // key reads as 0, which is autoboxed into the Long fields.
            offlineTimestamp = preferences.getLong("key_offline_timestamp", 0L);
            offlinePoisTimestamp = preferences.getLong("key_offlinepois_timestamp", 0L);
            offlineMapTimestamp = preferences.getLong("key_offlinemap_timestamp", 0L);
            offlineCampingTimestamp = preferences.getLong("key_offlinecamping_timestamp", 0L);
            offlineCampingReviewTimestamp = preferences.getLong("key_offlinecamping_review_timestamp", 0L);
            offlineCampingOccupancyTimestamp = preferences.getLong("key_offlinecamping_occupancy_timestamp", 0L);
            offlineDieselTimestamp = preferences.getLong("key_offlinediesel_timestamp", 0L);
            highwayPoisTimestamp = preferences.getLong("key_highwaypois_timestamp", 0L);
            categoriesTimestamp = preferences.getLong("key_categories_timestamp", 0L);
            // The fallback is the current mobileInterval, which is 17280 from the static
            // initializer on a first load. An empty stored string keeps that value instead of
            // reaching parseInt, which would throw on it.
            String mobileValue = preferences.getString("key_settings_mobile_timestamp", Integer.toString(mobileInterval));
            if (mobileValue != null && mobileValue.length() > 0) {
                mobileInterval = Integer.parseInt(mobileValue);
            }

            backgroundMonitoring = preferences.getInt("key_background_monitoring", 0);
            lastReminder = preferences.getLong("key_settings_last_reminder", 0L);
            lastLandscapeReminder = preferences.getLong("key_settings_last_landscape_reminder", 0L);
            licenseAccepted = preferences.getInt("key_settings_license_accepted", 0);
            appStarted = preferences.getInt("key_app_started", 0);
            mapScheme = preferences.getInt("key_map_scheme", 1);
            currentLogin = preferences.getLong("key_timestamp_curlogin", 0L);
            lastLogin = preferences.getLong("key_timestamp_lastlogin", 0L);
            // Fresh Point objects replace the ones inside overlayPosition. A caller that kept a
            // Point from an earlier getForRotation therefore keeps the old coordinates.
            Point portrait = new Point();
            Point landscape = new Point();
            portrait.x = preferences.getInt("key_overlaywidget_x", 0);
            portrait.y = preferences.getInt("key_overlaywidget_y", 0);
            landscape.x = preferences.getInt("key_overlaywidget_x_land", 0);
            landscape.y = preferences.getInt("key_overlaywidget_y_land", 0);
            OverlayPosition position = overlayPosition;
            position.portraitPoint = portrait;
            position.landscapePoint = landscape;
            overlayShow = preferences.getInt("key_overlaywidget_show", 0);
            overlayTransparency = preferences.getInt("key_overlaywidget_transparency", 102);
            overlaySize = preferences.getInt("key_overlaywidget_size", 60);
            bluetoothMode = preferences.getInt("key_bluetooth_mode", 1);
            bluetoothDelay = preferences.getInt("key_bluetooth_delay", 2000);
            bluetoothDelayEnd = preferences.getInt("key_bluetooth_delay_end", 1000);
            autostartMode = preferences.getInt("key_autostart_mode", 0);
            autostartType = preferences.getInt("key_autostart_type", 0);
            reviewStatus = preferences.getInt("key_review_status", 0);
            // Fraction of the screen side given to the details panel; it is clamped just below.
            poiDetailsSize = preferences.getFloat("key_poidetails_size", 0.5F);
            int bottomOffset = AppUtils.dpToPx(context, 100);
            float screenSize;
            // Configuration orientation 2 is ORIENTATION_LANDSCAPE, where the width is measured;
            // any other orientation uses the height.
            if (context.getResources().getConfiguration().orientation == 2) {
                screenSize = (float) context.getResources().getDisplayMetrics().widthPixels;
            } else {
                screenSize = (float) context.getResources().getDisplayMetrics().heightPixels;
            }

            // Limits the details panel so it leaves room for the bottom area of the screen
            float maxSize = 1.0F - ((1.0F - (1.0F - bottomOffset / screenSize)) * screenSize - AppUtils.dpToPx(context, 48)) / screenSize;
            // The expression above reduces to 1 - (bottomOffset - dpToPx(context, 48)) /
            // screenSize. For example, if dpToPx gives 200 and 96 and the side is 1600 pixels,
            // maxSize = 1 - 104 / 1600 = 0.935. A stored 0.5 is then kept, and a stored 0.95
            // becomes 0.935.
            if (poiDetailsSize > maxSize) {
                poiDetailsSize = maxSize;
            }

            cityTolerance = preferences.getInt("key_limit_tol_city", 5);
            landTolerance = preferences.getInt("key_limit_tol_land", 10);
            annRadius = preferences.getInt("key_limit_ann_radius", 15);
            annExceed = preferences.getInt("key_limit_ann_exceed", 30);
            autostartConfidence = preferences.getInt("key_autostart_confidence", 60);
            maxSpeedPrecision = preferences.getInt("key_maxspeed_precision", 50);
            // The mode is stored as its index into MapMode.values(), with 2 as the default.
            // Reordering the enum changes what stored values mean, and an index outside the array
            // throws.
            lastCockpitMode = MapPoiController.MapMode.values()[preferences.getInt("key_last_cockpit_mode", 2)];
            preferences.getInt("key_last_tip_version", 0);
            tankFillingSize = preferences.getInt("key_tankfilling_size", 65);

            // A stored key counts as unlocked while its expiry time lies within the lock window
            for (String key : PoibaseApp.PreferenceKeys.getKeys()) {
                // An empty string means nothing is stored for this key, and the key is skipped.
                String storedValue = preferences.getString(key, "");
                if (storedValue.length() > 0) {
                    try {
                        String cipherKey;
                        // The two lock key names are matched case-insensitively first; any other
                        // key falls through to a cipher key chosen by app variant. This chain must
                        // stay identical to the one in updateLicenseLock, or stored values no
                        // longer pair with what was written.
                        if (key.compareToIgnoreCase("key_lck_pp_navi") == 0) {
                            cipherKey = "3A5C4434387B1CA15F31AE5B64036F32AD9F25D17C76653F54EDAB89791583A2";
                        } else if (key.compareToIgnoreCase("key_lck_pp") == 0) {
                            cipherKey = "2C5C443438720CA15F91AEAB64036A32AD9F25D47C76655F54EDAB89791083D2";
                        } else if (AppUtils.isVariantFour()) {
                            cipherKey = "7C5C443458020CA15A91BEAB64036D32AD9F25D47C76695F54EDAB83792080D7";
                        } else if (AppUtils.isOfflineVersion()) {
                            cipherKey = "4C5C443438720CA15F91BEAB64036A32AD9F25D47C76695F54EDAB89792080D2";
                        } else if (AppUtils.isVariantSix()) {
                            cipherKey = "4C34143438110CA15A31BEAB64036F32A8F225D45C76695F54E9AB83792080D8";
                        } else if (AppUtils.isVariantEight()) {
                            cipherKey = "9C34143238112CA15A31BCAB64036FF2A8F225D42C76615F54E90B83792080D8";
                        } else if (AppUtils.isVariantThreeOrSeven()) {
                            cipherKey = "1D5C043418740CA55C91BEBB6A036A72AD9F55D47B76605F54FDAA8979A284D5";
                        } else {
                            cipherKey = "6D9C040418749CA55C91BEBB6A036A72AD9F55D47B76605F54FDAA8979A284D0";
                        }

                        // Any exception here, from BitUtils.decrypt or from a non-numeric result,
                        // is swallowed by the catch and leaves the key absent from unlockedKeys.
                        long expiry = Long.parseLong(BitUtils.decrypt(cipherKey, storedValue));
                        // The key is valid only strictly between expiry - lockWindow and expiry.
                        // With a 14-day window (1209600000 ms) written at time T, expiry is T + 14
                        // days, so the key counts from just after T until just before T + 14 days.
                        // A clock set back before T fails the lower bound.
                        if ((new Date()).getTime() < expiry && (new Date()).getTime() > expiry - lockWindow) {
                            unlockedKeys.put(key, true);
                        }
                    } catch (Exception ignore) {
                    }
                }

                Objects.toString(unlockedKeys.get(key));
            }

            // Variant eight always ends with iconScale 3, whatever was stored, and with offline
            // POIs switched off through OnlineOffline.
            if (AppUtils.isVariantEight()) {
                iconScale = 3;
                if (OnlineOffline.getInstance().isOfflinePois()) {
                    OnlineOffline.getInstance().setOfflinePois(false, true);
                }
            }

            // Slot order is fixed: camping, speedcam, diesel, highway, camping review, camping
            // occupancy. The sixth key's spelling must match the one saveDatabaseVersions writes,
            // or the stored version is never read back.
            dbVersions[0] = preferences.getInt("key_version_of_camping_db", 0);
            dbVersions[1] = preferences.getInt("key_version_of_speedcam_db", 0);
            dbVersions[2] = preferences.getInt("key_version_of_diesel_db", 0);
            dbVersions[3] = preferences.getInt("key_version_of_highway_db", 0);
            dbVersions[4] = preferences.getInt("key_version_of_camping_review_db", 0);
            dbVersions[5] = preferences.getInt("key_veryion_of_camping_occ_db", 0);
            CampingInfoFilters.CampingInfoCategories categoryLists = CampingInfoFilters.categoryLists;
            // Each file's object is cast to CopyOnWriteArrayList, so a file holding another type
            // throws ClassCastException out of this method. A null or empty result leaves the
            // matching shared list unchanged.
            CopyOnWriteArrayList campingList = (CopyOnWriteArrayList) AppUtils.readObjectFromFile(PoibaseApp.getInstance(), "camping.db");
            CopyOnWriteArrayList stellplatzList = (CopyOnWriteArrayList) AppUtils.readObjectFromFile(PoibaseApp.getInstance(), "stellplaetze.db");
            CopyOnWriteArrayList marktList = (CopyOnWriteArrayList) AppUtils.readObjectFromFile(PoibaseApp.getInstance(), "markt.db");
            if (campingList != null && !campingList.isEmpty()) {
                // The shared list instance is refilled rather than replaced, so holders of
                // categoryLists keep seeing the same object. Between clear() and addAll(), a
                // reader can briefly see an empty list.
                CopyOnWriteArrayList target = categoryLists.campingList;
                target.clear();
                target.addAll(campingList);
            }

            if (stellplatzList != null && !stellplatzList.isEmpty()) {
                CopyOnWriteArrayList target = categoryLists.stellplatzList;
                target.clear();
                target.addAll(stellplatzList);
            }

            if (marktList != null && !marktList.isEmpty()) {
                CopyOnWriteArrayList target = categoryLists.marktList;
                target.clear();
                target.addAll(marktList);
            }
        }
    }

    /**
     * Reads routing values only once; saveRoutingSettings clears routingLoaded so that the next
     * call reads them again. Most fallbacks are the current field values, so a missing key keeps
     * the static default, for example maxTransitChanges 6.
     */
    public static void loadRoutingSettings(final Context context) {
        if (!routingLoaded) {
            Context source = context;
            if (context == null) {
                source = PoibaseApp.getInstance();
            }

            // euroDiesel is the only routing value whose fallback is not the current field: 4 for
            // variant six and 0 otherwise.
            int defaultEuroDiesel;
            if (AppUtils.isVariantSix()) {
                defaultEuroDiesel = 4;
            } else {
                defaultEuroDiesel = 0;
            }

            SharedPreferences preferences = PreferencesHelper.getPreferences(source);
            maxTransitChanges = preferences.getInt("key_routing_maxtransitchanges", maxTransitChanges);
            trafficCalc = preferences.getInt("key_routing_trafficcalc", trafficCalc);
            guidanceFirst = preferences.getInt("key_routing_guidance_first", guidanceFirst);
            guidanceSecond = preferences.getInt("key_routing_guidance_second", guidanceSecond);
            euroDiesel = preferences.getInt("key_routing_euro_diesel", defaultEuroDiesel);
            // A non-zero traffic mode turns on showTraffic (abstractSecondBit64) in memory only,
            // because mode 1 does not persist the flag word. A zero mode leaves the bit as it was.
            if (trafficCalc != 0) {
                abstractSecondBit64.setFlag(true, 1);
            }

            routingLoaded = true;
        }
    }

    /**
     * Moves the previous current login into lastLogin, then stamps the current time in epoch
     * milliseconds. The two values go through separate apply() editors, so each is written
     * asynchronously and on its own.
     */
    public static void updateLoginTimestamps(final PoibaseApp context) {
        lastLogin = currentLogin;
        currentLogin = (new Date()).getTime();
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        preferences.edit().putLong("key_timestamp_curlogin", currentLogin).apply();
        preferences.edit().putLong("key_timestamp_lastlogin", lastLogin).apply();
    }

    /**
     * Writes fields a and b as email and password, and the result of credentials.b() as the guest
     * flag, each in its own apply() editor. loadCredentials reads the same three keys back.
     */
    public static void saveCredentials(final ContextWrapper context, final c_2 credentials) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        preferences.edit().putString("key_settings_email", (String) credentials.a).apply();
        preferences.edit().putString("key_settings_password", (String) credentials.b).apply();
        preferences.edit().putBoolean("key_user_guest", credentials.b()).apply();
    }

    /**
     * Returns null whenever no email is stored, whatever the password and guest keys hold.
     * Otherwise it returns a new c_2, with h set to "1" when the guest flag is true.
     */
    public static c_2 loadCredentials() {
        SharedPreferences preferences = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
        String email = preferences.getString("key_settings_email", "");
        String password = preferences.getString("key_settings_password", "");
        boolean guest = preferences.getBoolean("key_user_guest", false);
        c_2 credentials;
        if (!email.equals("")) {
            credentials = new c_2(email, password);
            if (guest) {
                credentials.h = "1";
            }
        } else {
            credentials = null;
        }

        return credentials;
    }

    /**
     * A null context does nothing and leaves routingLoaded unchanged. After writing, routingLoaded
     * is cleared, so the next loadRoutingSettings rereads exactly these keys.
     */
    public static void saveRoutingSettings(final ContextWrapper context) {
        if (context != null) {
            SharedPreferences preferences = PreferencesHelper.getPreferences(context);
            preferences.edit().putInt("key_routing_maxtransitchanges", maxTransitChanges).apply();
            preferences.edit().putInt("key_routing_trafficcalc", trafficCalc).apply();
            preferences.edit().putInt("key_routing_guidance_first", guidanceFirst).apply();
            preferences.edit().putInt("key_routing_guidance_second", guidanceSecond).apply();
            preferences.edit().putInt("key_routing_euro_diesel", euroDiesel).apply();
            routingLoaded = false;
        }
    }

    /**
     * categoriesTimestamp is a boxed Long that putLong unboxes, so it must not be null when this
     * runs.
     */
    public static void saveCategoriesTimestamp(final PoibaseApp context) {
        PreferencesHelper.getPreferences(context).edit().putLong("key_categories_timestamp", categoriesTimestamp).apply();
    }

    /**
     * With locked true, stores under unlockKey the BitUtils.encrypt result of now + lockWindow,
     * which loadSettings treats as valid until that time passes. With locked false, it removes the
     * key instead. Exceptions are swallowed; with locked true, a null unlockKey fails at the first
     * comparison, before anything is written.
     */
    public static void updateLicenseLock(final PoibaseApp context, final boolean locked, final String unlockKey, final boolean clearCache) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);

        try {
            if (locked) {
                String cipherKey;
                // Same cipher key selection as in loadSettings; the two chains must stay in step
                // so that values written here are readable there.
                if (unlockKey.compareToIgnoreCase("key_lck_pp_navi") == 0) {
                    cipherKey = "3A5C4434387B1CA15F31AE5B64036F32AD9F25D17C76653F54EDAB89791583A2";
                } else if (unlockKey.compareToIgnoreCase("key_lck_pp") == 0) {
                    cipherKey = "2C5C443438720CA15F91AEAB64036A32AD9F25D47C76655F54EDAB89791083D2";
                } else if (AppUtils.isVariantFour()) {
                    cipherKey = "7C5C443458020CA15A91BEAB64036D32AD9F25D47C76695F54EDAB83792080D7";
                } else if (AppUtils.isOfflineVersion()) {
                    cipherKey = "4C5C443438720CA15F91BEAB64036A32AD9F25D47C76695F54EDAB89792080D2";
                } else if (AppUtils.isVariantSix()) {
                    cipherKey = "4C34143438110CA15A31BEAB64036F32A8F225D45C76695F54E9AB83792080D8";
                } else if (AppUtils.isVariantEight()) {
                    cipherKey = "9C34143238112CA15A31BCAB64036FF2A8F225D42C76615F54E90B83792080D8";
                } else if (AppUtils.isVariantThreeOrSeven()) {
                    cipherKey = "1D5C043418740CA55C91BEBB6A036A72AD9F55D47B76605F54FDAA8979A284D5";
                } else {
                    cipherKey = "6D9C040418749CA55C91BEBB6A036A72AD9F55D47B76605F54FDAA8979A284D0";
                }

                // lockWindow is 2592000000 ms (30 days) with pro access and 1209600000 ms (14
                // days) otherwise, so the stored expiry lies that far ahead of now.
                String expiry = BitUtils.encrypt(cipherKey, Long.toString((new Date()).getTime() + lockWindow));
                preferences.edit().putString(unlockKey, expiry).apply();
            } else {
                preferences.edit().remove(unlockKey).apply();
            }

            // Tracing the branches, a restart happens only in four cases: locked with licenseType
            // 3; locked with key_lck_pp_navi and licenseType 2; removing key_lck_pp_navi with
            // licenseType 4; removing key_lck_pp with licenseType 2. Every other combination
            // returns without restarting. These comparisons are case-sensitive, unlike the cipher
            // selection above.
            if (clearCache) {
                // Restart only when the change affects the currently active license type
                restart:
                {
                    if (!locked || PoibaseApp.licenseType != 3) {
                        if (locked && unlockKey.compareTo("key_lck_pp_navi") == 0) {
                            int licenseType = PoibaseApp.licenseType;
                            if (licenseType == 2 || licenseType == 3) {
                                break restart;
                            }
                        }

                        if ((!locked || unlockKey.compareTo("key_lck_pp") != 0 || PoibaseApp.licenseType != 3)
                                && (locked || unlockKey.compareTo("key_lck_pp_navi") != 0 || PoibaseApp.licenseType != 4)
                                && (locked || unlockKey.compareTo("key_lck_pp") != 0 || PoibaseApp.licenseType != 2)) {
                            return;
                        }
                    }
                }

                // RestartAfterLoginTask runs on a new thread, so this method returns before the
                // restart work finishes.
                j_2.p(PoibaseApp.licenseType);
                (new Thread(new RestartAfterLoginTask(context))).start();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A null context falls back to the application instance. offlineTimestamp is a boxed Long, so
     * a null value would throw on unboxing; the same holds for the pois and map timestamp savers.
     */
    public static void saveOfflineTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offline_timestamp", offlineTimestamp).apply();
    }

    /**
     * The diesel, highway and three camping timestamps are primitive longs, so these savers cannot
     * hit a null value.
     */
    public static void saveOfflineDieselTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offlinediesel_timestamp", offlineDieselTimestamp).apply();
    }

    public static void saveHighwayPoisTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_highwaypois_timestamp", highwayPoisTimestamp).apply();
    }

    public static void saveOfflinePoisTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offlinepois_timestamp", offlinePoisTimestamp).apply();
    }

    /**
     * Takes a BaseActivity, but a null one still works through the application fallback.
     */
    public static void saveOfflineMapTimestamp(final BaseActivity context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offlinemap_timestamp", offlineMapTimestamp).apply();
    }

    public static void saveOfflineCampingTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offlinecamping_timestamp", offlineCampingTimestamp).apply();
    }

    public static void saveOfflineCampingReviewTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offlinecamping_review_timestamp", offlineCampingReviewTimestamp).apply();
    }

    public static void saveOfflineCampingOccupancyTimestamp(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context == null ? PoibaseApp.getInstance() : context);
        preferences.edit().putLong("key_offlinecamping_occupancy_timestamp", offlineCampingOccupancyTimestamp).apply();
    }

    /**
     * loadSettings reads this key back with 0 as its fallback.
     */
    public static void saveBackgroundMonitoring(final Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        preferences.edit().putInt("key_background_monitoring", backgroundMonitoring).apply();
    }

    /**
     * Both autostart fields are written together; loadSettings reads each back with 0 as its
     * fallback.
     */
    public static void saveAutostart(final PoibaseApp context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        preferences.edit().putInt("key_autostart_mode", autostartMode).apply();
        preferences.edit().putInt("key_autostart_type", autostartType).apply();
    }

    /**
     * Only the city and land tolerances are persisted here. annRadius and annExceed are read by
     * loadSettings but have no saver in this class.
     */
    public static void saveLimitTolerances(final PoibaseApp context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        preferences.edit().putInt("key_limit_tol_city", cityTolerance).apply();
        preferences.edit().putInt("key_limit_tol_land", landTolerance).apply();
    }

    /**
     * Coordinates are narrowed to float. Near latitude 50, one float step is 2^-18 degrees, about
     * 0.4 m; for longitudes between 128 and 180, it is 2^-16 degrees, under 2 m. loadSettings does
     * not read these keys. A null location throws.
     */
    public static void saveLastGpsLocation(final Context context, final Location location) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        preferences.edit().putFloat("key_last_gps_lat", (float) location.getLatitude()).apply();
        preferences.edit().putFloat("key_last_gps_lon", (float) location.getLongitude()).apply();
    }

    /**
     * Walks the codes from FilterCategory.values(6) and saves each
     * OfflinePoiManager.downloadVersions entry that is 0 or more; negative versions are skipped.
     * Codes 1 to 6 map to keys. Any other code throws, and codes earlier in the array have already
     * been saved by then.
     */
    public static void saveDatabaseVersions(final Context context) throws Exception {
        int[] databases = FilterCategory.values(6);
        int count = databases.length;

        for (int index = 0; index < count; ++index) {
            int database = databases[index];
            int ordinal = FilterCategory.ordinal(database);
            int version = OfflinePoiManager.downloadVersions[ordinal];
            if (version > -1) {
                String key;
                if (database == 1) {
                    key = "key_version_of_camping_db";
                } else if (database == 5) {
                    key = "key_version_of_camping_review_db";
                } else if (database == 2) {
                    key = "key_version_of_speedcam_db";
                } else if (database == 3) {
                    key = "key_version_of_diesel_db";
                } else if (database == 4) {
                    key = "key_version_of_highway_db";
                } else {
                    if (database != 6) {
                        throw new Exception("error not supported database!");
                    }

                    key = "key_veryion_of_camping_occ_db";
                }

                // The in-memory slot is updated first, and the write then reads the same slot back
                // through a second ordinal lookup.
                dbVersions[ordinal] = version;
                PreferencesHelper.getPreferences(context).edit().putInt(key, dbVersions[FilterCategory.ordinal(database)]).apply();
            }
        }

    }

    /**
     * With an empty first, the result is second alone, so the first item of a list gets no leading
     * separator. Otherwise b1_2.g is called with first, ", " and second. A null first throws.
     */
    public static String joinWithComma(String first, String second) {
        if (first.length() != 0) {
            first = b1_2.g(first, ", ", second);
        } else {
            first = second;
        }

        return first;
    }

    /**
     * Tests the eleven values 1, 2, 4 up to 1024 with BitUtils.hasFlag in a fixed order and adds
     * one localized string per hit. The output order therefore never depends on how the mask was
     * built. Higher values add nothing, and when no test passes, the result is the localized none
     * string.
     */
    public static String describeGoodsClasses(final int mask) {
        String text = "";
        if (BitUtils.hasFlag(mask, 1)) {
            // The first possible hit starts the text directly; every later hit goes through
            // joinWithComma.
            text = "" + PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.explosive_goods);
        }

        if (BitUtils.hasFlag(mask, 2)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.gas));
        }

        if (BitUtils.hasFlag(mask, 4)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.inflammable));
        }

        if (BitUtils.hasFlag(mask, 8)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.compostable));
        }

        if (BitUtils.hasFlag(mask, 16)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.organic));
        }

        if (BitUtils.hasFlag(mask, 32)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.poison));
        }

        if (BitUtils.hasFlag(mask, 64)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.radioactive));
        }

        if (BitUtils.hasFlag(mask, 128)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.corrosive));
        }

        if (BitUtils.hasFlag(mask, 256)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.toxic_gases));
        }

        if (BitUtils.hasFlag(mask, 512)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.water_toxic));
        }

        if (BitUtils.hasFlag(mask, 1024)) {
            text = joinWithComma(text, PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.other));
        }

        String result = text;
        if (text.length() == 0) {
            result = PoibaseApp.getInstance().getString(de.calrenix.poibase.R.string.none);
        }

        return result;
    }

    public static int appStarted = 0;
    public static int mapScheme = 1;
    /**
     * Replaced by loadSettings only when the stored string is non-empty.
     */
    public static int mobileInterval = 17280;
    public static int backgroundMonitoring;
    public static int searchAngle;
    public static int exceedingSpeed;
    public static int firstWarning;
    public static int iconScale;
    public static int acousticWarningCount;
    public static int speechRecMode;
    public static int cityTolerance;
    public static int landTolerance;
    public static int annRadius;
    public static int annExceed;
    public static int autostartMode;
    public static int autostartType;
    public static int autostartConfidence;
    public static int maxSpeedPrecision;
    public static int trafficCalc;
    public static int maxTransitChanges;
    public static int euroDiesel;
    public static int guidanceFirst;
    public static int guidanceSecond;
    public static int tankFillingSize;
    public static int overlaySize;
    public static int overlayTransparency;
    public static int overlayShow;
    public static int bluetoothMode;
    public static int bluetoothDelay;
    public static int bluetoothDelayEnd;
    public static int volumeOut;
    /**
     * Fraction of the screen side; loadSettings clamps it to a maximum derived from a 100 dp
     * bottom area.
     */
    public static float poiDetailsSize;
    /**
     * Epoch milliseconds from Date.getTime(); updateLoginTimestamps moves this value into
     * lastLogin before overwriting it.
     */
    public static Long currentLogin;
    public static Long lastLogin;
    /**
     * Set by loadSettings and persisted with commit() by saveMapOfflineCache; null before the
     * first load.
     */
    public static String mapOfflineCachePath;
    /**
     * Chosen once by app variant in the static initializer and appended to the storage path to
     * form the default cache location.
     */
    public static String mapFolderSuffix;
    public static Long lastReminder;
    public static Long lastLandscapeReminder;
    /**
     * Length of an unlock's validity in milliseconds: 30 days with pro access, 14 days otherwise.
     */
    public static long lockWindow;
    public static MapPoiController.MapMode lastCockpitMode;
    public static long offlineCampingTimestamp;
    public static long offlineCampingReviewTimestamp;
    public static long offlineCampingOccupancyTimestamp;
    public static long offlineDieselTimestamp;
    public static long highwayPoisTimestamp;
    public static Long offlineTimestamp;
    public static Long offlinePoisTimestamp;
    public static Long offlineMapTimestamp;
    public static Long categoriesTimestamp;
    /**
     * Six database versions: loadSettings fills them in a fixed slot order, and
     * saveDatabaseVersions writes them by FilterCategory.ordinal.
     */
    public static final int[] dbVersions;
    public static final OverlayPosition overlayPosition;
    /**
     * The only flag word not declared final. It is assigned once in the static initializer, and
     * every FlagBit built from it captures that instance, so a later reassignment would leave
     * those bits on the old word.
     */
    public static PrefValue abstractFlag;
    public static final PrefValue abstractFlagSecond;
    public static final PrefValue abstractFlagThird;
    public static int reviewStatus;
    public static final Text textHelper;
    /**
     * Each FlagBit tests and sets one mask inside the word it was built with. Several named fields
     * further down share these same instances.
     */
    public static final FlagBit abstractBit64;
    public static final FlagBit abstractBit128;
    public static final FlagBit abstractBit256;
    public static final FlagBit abstractBit1024;
    public static final FlagBit abstractBit2048;
    public static final FlagBit abstractBit4096;
    public static final FlagBit abstractBit65536;
    public static final FlagBit abstractBit4;
    public static final FlagBit abstractBit33554432;
    public static final FlagBit abstractBit8192;
    public static final FlagBit abstractBit8;
    public static final FlagBit abstractBit16384;
    public static final FlagBit abstractBit131072;
    public static final FlagBit abstractBit524288;
    public static final FlagBit abstractBit1048576;
    public static final FlagBit abstractBit2097152;
    public static final FlagBit abstractBit4194304;
    public static final FlagBit abstractBit8388608;
    public static final FlagBit abstractBit32;
    public static final FlagBit abstractBit16777216;
    public static final FlagBit abstractBit67108864;
    public static final FlagBit abstractBit134217728;
    public static final FlagBit abstractBit268435456;
    public static final FlagBit abstractBit536870912;
    public static final FlagBit abstractBit1073741824;
    public static final FlagBit abstractBit2;
    public static final FlagBit abstractBit16;
    public static final FlagBit abstractBit262144;
    public static final FlagBit abstractSecondBit2;
    public static final FlagBit abstractSecondBit4;
    public static final FlagBit abstractSecondBit8;
    public static final FlagBit abstractSecondBit16;
    public static final FlagBit abstractSecondBit32;
    public static final FlagBit abstractSecondBit64;
    public static final FlagBit abstractSecondBit128;
    public static final FlagBit abstractSecondBit256;
    public static final FlagBit abstractSecondBit512;
    public static final FlagBit abstractSecondBit1024;
    public static final FlagBit abstractSecondBit2048;
    public static final FlagBit abstractSecondBit4096;
    public static final FlagBit abstractSecondBit8192;
    public static final FlagBit abstractSecondBit16384;
    public static final FlagBit abstractSecondBit32768;
    public static final FlagBit abstractSecondBit65536;
    public static final FlagBit abstractSecondBit131072;
    public static final FlagBit abstractSecondBit524288;
    public static final FlagBit abstractSecondBit1048576;
    public static final FlagBit abstractSecondBit4194304;
    public static final FlagBit abstractSecondBit8388608;
    public static final FlagBit abstractSecondBit16777216;
    public static final FlagBit abstractSecondBit33554432;
    public static final FlagBit abstractSecondBit67108864;
    public static final FlagBit abstractSecondBit134217728;
    public static final FlagBit abstractSecondBit268435456;
    public static final FlagBit abstractSecondBit536870912;
    public static final FlagBit abstractSecondBit1073741824;
    public static final FlagBit abstractThirdBit2;
    public static final FlagBit abstractThirdBit4;
    public static final FlagBit abstractThirdBit8;
    public static final FlagBit abstractThirdBit16;
    public static final FlagBit abstractThirdBit32;
    public static final FlagBit abstractThirdBit64;
    public static final FlagBit abstractThirdBit256;
    public static final FlagBit abstractThirdBit1024;
    public static final FlagBit abstractThirdBit4096;
    public static final FlagBit abstractThirdBit16384;
    public static final FlagBit abstractThirdBit32768;
    public static final FlagBit abstractThirdBit65536;
    public static final FlagBit abstractThirdBit131072;
    public static final FlagBit abstractThirdBit262144;
    public static final FlagBit abstractThirdBit524288;
    public static final FlagBit abstractThirdBit1048576;
    public static final FlagBit abstractThirdBit2097152;
    public static final FlagBit abstractThirdBit4194304;
    public static final FlagBit abstractThirdBit8388608;
    public static final FlagBit abstractThirdBit33554432;
    public static final FlagBit abstractThirdBit67108864;
    public static final FlagBit abstractThirdBit134217728;
    public static final FlagBit abstractThirdBit268435456;

    static {
        // Static field initializers and this block run in textual order. The named FlagBit aliases
        // declared after the block read bits already created here; moved above it, they would be
        // null. Some assignments here repeat the field initializers, such as mapScheme staying 1.
        iconScale = 2;
        backgroundMonitoring = 0;
        mobileInterval = 17280;
        appStarted = 0;
        mapScheme = 1;
        searchAngle = 45;
        exceedingSpeed = 5;
        // These defaults hold only until loadSettings runs, and its fallbacks for missing keys
        // differ in places: on a first load, firstWarning 25, acousticWarningCount 3 and
        // maxSpeedPrecision 75 become 20, 1 and 50.
        firstWarning = 25;
        acousticWarningCount = 3;
        speechRecMode = 0;
        cityTolerance = 5;
        landTolerance = 10;
        annRadius = 15;
        annExceed = 30;
        autostartMode = 0;
        autostartType = 0;
        reviewStatus = 0;
        lastReminder = 0L;
        lastLandscapeReminder = 0L;
        licenseAccepted = 0;
        autostartConfidence = 60;
        maxSpeedPrecision = 75;
        dbVersions = new int[]{0, 0, 0, 0, 0, 0};
        trafficCalc = 0;
        maxTransitChanges = 6;
        euroDiesel = 0;
        guidanceFirst = 20;
        guidanceSecond = 4;
        tankFillingSize = 65;
        currentLogin = 0L;
        lastLogin = 0L;
        overlayPosition = new OverlayPosition();
        overlayShow = 0;
        bluetoothMode = 1;
        bluetoothDelay = 2000;
        bluetoothDelayEnd = 1000;
        poiDetailsSize = 0.5F;
        volumeOut = 100;
        overlayTransparency = 102;
        overlaySize = 60;
        offlineTimestamp = 0L;
        offlinePoisTimestamp = 0L;
        offlineMapTimestamp = 0L;
        offlineCampingTimestamp = 0L;
        offlineCampingReviewTimestamp = 0L;
        offlineCampingOccupancyTimestamp = 0L;
        offlineDieselTimestamp = 0L;
        highwayPoisTimestamp = 0L;
        categoriesTimestamp = 0L;
        appSettingsLoaded = false;
        mapOfflineCachePath = null;
        lastCockpitMode = MapPoiController.MapMode.MAPMODE_FOLLOW_3D;
        // Exactly one suffix is chosen; the offline version is checked before pro access.
        if (AppUtils.isOfflineVersion()) {
            mapFolderSuffix = "/heremapsprocampV34";
        } else if (AppUtils.hasProAccess()) {
            mapFolderSuffix = "/heremapsproV34";
        } else {
            mapFolderSuffix = "/heremapsV34";
        }

        // Initialization calls PoibaseApp.getInstance().getResources(), so AppSettings must not be
        // first touched before that instance is usable. The first matching condition picks the
        // default for the first flag word; variant eight and the camping info version share one
        // value.
        if (PoibaseApp.getInstance().getResources().getInteger(de.calrenix.poibase.R.integer.versionCode) == 1) {
            abstractFlag = new PrefValue("key_abstract_flag", 1107983778L);
        } else if (AppUtils.isVariantEight()) {
            abstractFlag = new PrefValue("key_abstract_flag", 33561882L);
        } else if (AppUtils.isCampingInfoVersion()) {
            abstractFlag = new PrefValue("key_abstract_flag", 33561882L);
        } else {
            abstractFlag = new PrefValue("key_abstract_flag", 34241954L);
        }

        // Pro access also makes 2 the default trafficCalc. loadRoutingSettings keeps that value
        // when nothing is stored, and then turns on showTraffic.
        if (AppUtils.hasProAccess()) {
            lockWindow = 2592000000L;
            trafficCalc = 2;
        } else {
            lockWindow = 1209600000L;
            trafficCalc = 0;
        }

        long flagDefault;
        if (!AppUtils.hasProAccess()) {
            flagDefault = 67117150L;
        } else {
            flagDefault = 67108958L;
        }

        abstractFlagSecond = new PrefValue("key_abstract_flag_2nd", flagDefault);
        // The third word defaults to 32 for the camping info version, the bit behind ttsVoice, and
        // to 0 otherwise.
        if (AppUtils.isCampingInfoVersion()) {
            flagDefault = 32L;
        } else {
            flagDefault = 0L;
        }

        abstractFlagThird = new PrefValue("key_abstract_flag_3rd", flagDefault);
        // Each mask is a single bit, so setFlag on one field changes no other flag in the same
        // word.
        abstractBit64 = new FlagBit(64L, abstractFlag);
        abstractBit128 = new FlagBit(128L, abstractFlag);
        abstractBit256 = new FlagBit(256L, abstractFlag);
        abstractBit1024 = new FlagBit(1024L, abstractFlag);
        abstractBit2048 = new FlagBit(2048L, abstractFlag);
        abstractBit4096 = new FlagBit(4096L, abstractFlag);
        abstractBit65536 = new FlagBit(65536L, abstractFlag);
        abstractBit4 = new FlagBit(4L, abstractFlag);
        abstractBit33554432 = new FlagBit(33554432L, abstractFlag);
        abstractBit8192 = new FlagBit(8192L, abstractFlag);
        abstractBit8 = new FlagBit(8L, abstractFlag);
        abstractBit16384 = new FlagBit(16384L, abstractFlag);
        abstractBit131072 = new FlagBit(131072L, abstractFlag);
        abstractBit524288 = new FlagBit(524288L, abstractFlag);
        abstractBit1048576 = new FlagBit(1048576L, abstractFlag);
        abstractBit2097152 = new FlagBit(2097152L, abstractFlag);
        abstractBit4194304 = new FlagBit(4194304L, abstractFlag);
        abstractBit8388608 = new FlagBit(8388608L, abstractFlag);
        abstractBit32 = new FlagBit(32L, abstractFlag);
        abstractBit16777216 = new FlagBit(16777216L, abstractFlag);
        abstractBit67108864 = new FlagBit(67108864L, abstractFlag);
        abstractBit134217728 = new FlagBit(134217728L, abstractFlag);
        abstractBit268435456 = new FlagBit(268435456L, abstractFlag);
        abstractBit536870912 = new FlagBit(536870912L, abstractFlag);
        abstractBit1073741824 = new FlagBit(1073741824L, abstractFlag);
        abstractBit2 = new FlagBit(2L, abstractFlag);
        abstractBit16 = new FlagBit(16L, abstractFlag);
        abstractBit262144 = new FlagBit(262144L, abstractFlag);
        abstractSecondBit2 = new FlagBit(2L, abstractFlagSecond);
        abstractSecondBit4 = new FlagBit(4L, abstractFlagSecond);
        abstractSecondBit8 = new FlagBit(8L, abstractFlagSecond);
        abstractSecondBit16 = new FlagBit(16L, abstractFlagSecond);
        abstractSecondBit32 = new FlagBit(32L, abstractFlagSecond);
        abstractSecondBit64 = new FlagBit(64L, abstractFlagSecond);
        abstractSecondBit128 = new FlagBit(128L, abstractFlagSecond);
        abstractSecondBit256 = new FlagBit(256L, abstractFlagSecond);
        abstractSecondBit512 = new FlagBit(512L, abstractFlagSecond);
        abstractSecondBit1024 = new FlagBit(1024L, abstractFlagSecond);
        abstractSecondBit2048 = new FlagBit(2048L, abstractFlagSecond);
        abstractSecondBit4096 = new FlagBit(4096L, abstractFlagSecond);
        abstractSecondBit8192 = new FlagBit(8192L, abstractFlagSecond);
        abstractSecondBit16384 = new FlagBit(16384L, abstractFlagSecond);
        abstractSecondBit32768 = new FlagBit(32768L, abstractFlagSecond);
        abstractSecondBit65536 = new FlagBit(65536L, abstractFlagSecond);
        abstractSecondBit131072 = new FlagBit(131072L, abstractFlagSecond);
        abstractSecondBit524288 = new FlagBit(524288L, abstractFlagSecond);
        abstractSecondBit1048576 = new FlagBit(1048576L, abstractFlagSecond);
        abstractSecondBit4194304 = new FlagBit(4194304L, abstractFlagSecond);
        abstractSecondBit8388608 = new FlagBit(8388608L, abstractFlagSecond);
        abstractSecondBit16777216 = new FlagBit(16777216L, abstractFlagSecond);
        abstractSecondBit33554432 = new FlagBit(33554432L, abstractFlagSecond);
        abstractSecondBit67108864 = new FlagBit(67108864L, abstractFlagSecond);
        abstractSecondBit134217728 = new FlagBit(134217728L, abstractFlagSecond);
        abstractSecondBit268435456 = new FlagBit(268435456L, abstractFlagSecond);
        abstractSecondBit536870912 = new FlagBit(536870912L, abstractFlagSecond);
        abstractSecondBit1073741824 = new FlagBit(1073741824L, abstractFlagSecond);
        abstractThirdBit2 = new FlagBit(2L, abstractFlagThird);
        abstractThirdBit4 = new FlagBit(4L, abstractFlagThird);
        abstractThirdBit8 = new FlagBit(8L, abstractFlagThird);
        abstractThirdBit16 = new FlagBit(16L, abstractFlagThird);
        abstractThirdBit32 = new FlagBit(32L, abstractFlagThird);
        abstractThirdBit64 = new FlagBit(64L, abstractFlagThird);
        abstractThirdBit256 = new FlagBit(256L, abstractFlagThird);
        abstractThirdBit1024 = new FlagBit(1024L, abstractFlagThird);
        abstractThirdBit4096 = new FlagBit(4096L, abstractFlagThird);
        abstractThirdBit16384 = new FlagBit(16384L, abstractFlagThird);
        abstractThirdBit32768 = new FlagBit(32768L, abstractFlagThird);
        abstractThirdBit65536 = new FlagBit(65536L, abstractFlagThird);
        abstractThirdBit131072 = new FlagBit(131072L, abstractFlagThird);
        abstractThirdBit262144 = new FlagBit(262144L, abstractFlagThird);
        abstractThirdBit524288 = new FlagBit(524288L, abstractFlagThird);
        abstractThirdBit1048576 = new FlagBit(1048576L, abstractFlagThird);
        abstractThirdBit2097152 = new FlagBit(2097152L, abstractFlagThird);
        abstractThirdBit4194304 = new FlagBit(4194304L, abstractFlagThird);
        abstractThirdBit8388608 = new FlagBit(8388608L, abstractFlagThird);
        abstractThirdBit33554432 = new FlagBit(33554432L, abstractFlagThird);
        abstractThirdBit67108864 = new FlagBit(67108864L, abstractFlagThird);
        abstractThirdBit134217728 = new FlagBit(134217728L, abstractFlagThird);
        abstractThirdBit268435456 = new FlagBit(268435456L, abstractFlagThird);
        textHelper = new Text();
        routingLoaded = false;
    }

    // Flags by meaning. Each names a bit of the three flag words above; the settings screens
    // write the same bits (e.g. the avoidance dialogs and the car AvoidanceScreen use
    // abstractSecondBit128..65536).
    public static final FlagBit restrictedUpdates = abstractBit2;
    public static final FlagBit OFFLINE_HELP_DONT_SHOW = abstractBit4;
    public static final FlagBit phoneStateEnabled = abstractBit16;
    public static final FlagBit BACKGROUND_WARNING = abstractBit32;
    public static final FlagBit pro = abstractBit128;
    public static final FlagBit speedCamNotifications = abstractBit256;
    public static final FlagBit statsFlag = abstractBit2048;
    public static final FlagBit startAgentSignal = abstractBit4096;
    public static final FlagBit SHOW_SPEEDCAMS_ONLY = abstractBit16384;
    public static final FlagBit showStartAgentSymbol = abstractBit65536;
    public static final FlagBit warnTolerance = abstractBit131072;
    public static final FlagBit screenOnOnlyWhenCharging = abstractBit262144;
    public static final FlagBit visualSpeedwarner = abstractBit524288;
    public static final FlagBit acousticSpeedWarning = abstractBit4194304;
    public static final FlagBit highwaysOnlyWarn = abstractBit8388608;
    public static final FlagBit backgroundUseMap = abstractBit16777216;
    public static final FlagBit centerOnPoi = abstractBit33554432;
    public static final FlagBit showGpsFix = abstractBit67108864;
    public static final FlagBit askOnExitButton = abstractBit134217728;
    public static final FlagBit speechTempoWarner = abstractBit268435456;
    public static final FlagBit overlayVertical = abstractBit536870912;
    public static final FlagBit acousticPotentialMobile = abstractSecondBit8;
    public static final FlagBit acousticCameras = abstractSecondBit16;
    public static final FlagBit showTraffic = abstractSecondBit64;
    public static final FlagBit dontAllowHighways = abstractSecondBit128;
    public static final FlagBit dontAllowTollRoads = abstractSecondBit256;
    public static final FlagBit dontAllowFerries = abstractSecondBit512;
    public static final FlagBit dontAllowTunnels = abstractSecondBit1024;
    public static final FlagBit dontAllowDirtRoads = abstractSecondBit2048;
    public static final FlagBit dontAllowCarShuttleTrains = abstractSecondBit4096;
    public static final FlagBit dontAllowPublicTransit = abstractSecondBit8192;
    public static final FlagBit barrierFree = abstractSecondBit16384;
    public static final FlagBit dontAllowCarSharing = abstractSecondBit32768;
    public static final FlagBit dontAllowTaxi = abstractSecondBit65536;
    public static final FlagBit interruptSpeech = abstractSecondBit131072;
    public static final FlagBit shortAnnouncement = abstractSecondBit4194304;
    public static final FlagBit speedLimitSoundFlag = abstractSecondBit8388608;
    public static final FlagBit englishLanguage = abstractSecondBit134217728;
    public static final FlagBit languageFixed = abstractSecondBit268435456;
    public static final FlagBit navigationGuidance = abstractSecondBit536870912;
    public static final FlagBit highwaysOnly = abstractSecondBit1073741824;
    public static final FlagBit firstGuidanceDisabled = abstractThirdBit2;
    public static final FlagBit secondGuidanceDisabled = abstractThirdBit4;
    public static final FlagBit detailedSecondGuidance = abstractThirdBit8;
    public static final FlagBit detailedFirstGuidance = abstractThirdBit16;
    public static final FlagBit ttsVoice = abstractThirdBit32;
    public static final FlagBit useMiles = abstractThirdBit64;
    public static final FlagBit priceRounding = abstractThirdBit1024;
    public static final FlagBit ENABLE_TRAFFIC_IN_OFFLINE_MODE = abstractThirdBit131072;
    public static final FlagBit smartwatchVotes = abstractThirdBit524288;
    public static final FlagBit dontPlayToneClick = abstractThirdBit2097152;
    public static final FlagBit loggingEnabled = abstractThirdBit4194304;
    public static final FlagBit smartwatchEnabled = abstractThirdBit134217728;
    public static final FlagBit phoneWarningDisabled = abstractThirdBit268435456;
    // Flags that no settings screen writes under another name get free bits of the third word.
    public static final FlagBit campingModeEnabled = new FlagBit(1L, abstractFlagThird);
    public static final FlagBit variantOneEnabled = new FlagBit(128L, abstractFlagThird);
    public static final FlagBit guidancePriority = new FlagBit(512L, abstractFlagThird);
    public static final FlagBit wakeScreen = new FlagBit(2048L, abstractFlagThird);
    public static final FlagBit beepOnly = new FlagBit(8192L, abstractFlagThird);
    public static final FlagBit muteOnTouch = new FlagBit(16777216L, abstractFlagThird);
    public static final FlagBit notifyFirstSorted = new FlagBit(536870912L, abstractFlagThird);
    public static final FlagBit showRydTotalPrice = new FlagBit(1073741824L, abstractFlagThird);
    /**
     * The long 1L keeps the shift in long arithmetic. An int 1 << 32 would wrap to 1 and collide
     * with campingModeEnabled; bits 31 to 36 fit only because the word is a long.
     */
    public static final FlagBit tricutShowOnMap = new FlagBit(1L << 31, abstractFlagThird);
    public static final FlagBit hidePriorityOption = new FlagBit(1L << 32, abstractFlagThird);
    public static final FlagBit maxSpeedAnnounceMode = new FlagBit(1L << 33, abstractFlagThird);
    public static final FlagBit downloadPendingProperty = new FlagBit(1L << 34, abstractFlagThird);
    public static final FlagBit dljBit1048576 = new FlagBit(1L << 35, abstractFlagThird);
    public static final FlagBit hideSelectWaypointHelp = new FlagBit(1L << 36, abstractFlagThird);

    /**
     * Separate overlay widget positions for portrait and landscape; loadSettings replaces both
     * points on each load.
     */
    public static final class OverlayPosition {
        public Point landscapePoint = new Point();
        public Point portraitPoint = new Point();

        /**
         * "window" is the WINDOW_SERVICE name. Rotations 0 and 2 (ROTATION_0 and ROTATION_180)
         * give the portrait point, and 1 and 3 the landscape one. loadSettings instead uses
         * configuration orientation for the details panel. The stored Point itself is returned, so
         * a caller that changes it changes the position held in memory.
         */
        public final Point getForRotation(final Context context) {
            int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
            boolean portrait;
            if (rotation != 0 && rotation != 2) {
                portrait = false;
            } else {
                portrait = true;
            }

            Point point;
            if (portrait) {
                point = this.portraitPoint;
            } else {
                point = this.landscapePoint;
            }

            return point;
        }
    }

    /**
     * One persisted long flag word. Every access to value goes through lock; value starts at
     * defaultValue and is replaced by loadValue.
     */
    public static final class PrefValue {
        public final Object lock = new Object();
        public final String key;
        public final long defaultValue;
        public long value;

        public PrefValue(final String key, final long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Holding the lock makes the read see a long written under the same lock on another thread
         * as a whole value.
         */
        public final long getValue() {
            synchronized (this.lock) {
                return this.value;
            }
        }

        /**
         * A null argument falls back to the application's preferences. The stored long, or
         * defaultValue when the key is missing, replaces value under the lock.
         */
        public final void loadValue(final SharedPreferences preferences) {
            SharedPreferences source;
            if (preferences == null) {
                source = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
            } else {
                source = preferences;
            }

            synchronized (this.lock) {
                this.value = source.getLong(this.key, this.defaultValue);
            }
        }

        /**
         * Writes the current word with apply(), so the disk write is asynchronous. Holding the
         * lock keeps the written value consistent with writers that use the same lock.
         */
        public final void saveValue(final SharedPreferences preferences) {
            SharedPreferences target;
            if (preferences == null) {
                target = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
            } else {
                target = preferences;
            }

            synchronized (this.lock) {
                target.edit().putLong(this.key, this.value).apply();
            }
        }
    }

    /**
     * One mask within a PrefValue word; several FlagBits share each word and change it through its
     * lock.
     */
    public static final class FlagBit {
        public final long mask;
        public final PrefValue prefValue;

        public FlagBit(final long mask, final PrefValue prefValue) {
            this.mask = mask;
            this.prefValue = prefValue;
        }

        // Mode 2 also persists the flag word right away
        public final void setFlag(final boolean enabled, final int mode) {
            // For example, for a word of 6 and a mask of 4, enabling gives 6 | 4 = 6 and disabling
            // gives 6 & ~4 = 2. Bits outside the mask keep their values.
            long updated;
            if (enabled) {
                updated = this.prefValue.getValue() | this.mask;
            } else {
                updated = this.prefValue.getValue() & ~this.mask;
            }

            PrefValue target = this.prefValue;
            synchronized (target.lock) {
                target.value = updated;
            }

            // Any other mode leaves the change in memory only, until some later saveValue on the
            // same word writes it.
            if (mode == 2) {
                this.prefValue.saveValue(null);
            }

        }

        /**
         * Reads the word under its lock and passes it, with this mask, to BitUtils.hasFlag.
         */
        public final boolean isFlagSet() {
            return BitUtils.hasFlag(this.prefValue.getValue(), this.mask);
        }
    }
}
