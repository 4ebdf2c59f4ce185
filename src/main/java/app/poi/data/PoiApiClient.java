/*
 * Talks to the POI server and, for offline use, to the local POI database. performLogin, run by a
 * LoginTask on its own thread, yields a session parameter name and id that the request methods
 * append to their URLs. Those methods call isLoggedIn(true) first, and on a missing or non-200
 * answer most of them run ensureAuthenticated and repeat the request once. loginState, loginLock
 * and loginDone coordinate the threads: startLogin sets state 1, LoginTask sets 2 or 0 and signals
 * waiters. Results go to PoiVisitor or CategoryVisitor callbacks, and static helpers search and
 * prune the PoiCategoryGroup tree.
 */
package app.poi.data;

import android.app.Activity;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.android.billingclient.api.Purchase;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.campinginfo.CampingInfoLoader;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.SelectOvActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import app.routing.AppUtils;
import app.routing.RouteManager2;
import app.routing.RouteOverlay2;
import app.routing.GeoPair;
import app.routing.SpeedCamNotifier;
import app.ui.CampingCategory;
import app.billing.ErrorCollector;
import app.billing.PurchaseUtils;
import iconcache.IconCaches;
import prefs.PreferencesHelper;
import java.nio.charset.StandardCharsets;
import activation.Activation;

import app.poi.data.ApiClient.ApiResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiApiClient {

    /**
     * The client that this class names directly, as fetchUserAccount does to read the session;
     * ensureLoggedIn and verifyPurchase reach a client through PoibaseApp.getInstance().settings
     * instead.
     */
    public static final PoiApiClient INSTANCE = new PoiApiClient();

    /**
     * Settings of the last login attempt: performLogin stores the config it is given, and
     * ensureAuthenticated reuses it to log in again, returning false while it is still null.
     * verifyPurchase and fetchUserAccount pass its label to ApiClient.aesEncrypt and write
     * credentials into it.
     */
    public volatile PendingRequest clientConfig;
    /**
     * Login state shared across threads: 0 not logged in, 1 a LoginTask is running, 2 logged in.
     * Only startLogin sets 1; LoginTask sets 2 or 0 when performLogin ends.
     */
    public final AtomicInteger loginState = new AtomicInteger(0);
    /**
     * Held by LoginTask for the whole of performLogin and by ensureAuthenticated while it starts
     * and waits for a login; LoginTask signals loginDone when it finishes, waking every waiter.
     */
    public final ReentrantLock loginLock = new ReentrantLock();
    public final Condition loginDone = loginLock.newCondition();
    /**
     * True only after the users endpoint answered "authenticated" "1" for the sent credentials; a
     * session set up without credentials leaves it false. performLogin clears it, together with
     * the user and session fields, and sets userRole back to 1 before each attempt.
     */
    public boolean authenticated = false;
    public int userRole = 1;
    public String userId;
    /**
     * Session id and the name of the query parameter that carries it, both taken from the
     * auth.json answer; most request methods return early while either is null.
     */
    public String sessionId;
    public String sessionParamName;
    /**
     * The login started by the ensureAuthenticated call that holds loginLock; it goes back to null
     * once that call has seen the login end, so the next call starts a fresh one.
     */
    public LoginTask loginTask = null;
    /**
     * The user's own resource URL from the users answer; fetchActivations cuts its last five
     * characters to build the activations URL, and verifyPurchase sends nothing while it is null.
     */
    public String userResource;
    /**
     * The users resource from the login answer; registerAccount hands it to RegistrationApi and
     * fetchUserAccount builds the get_user.json URL from it.
     */
    public String resourceUrl;
    /**
     * One permit, taken with tryAcquire in fetchUserAccount and released nowhere in this class, so
     * the login prompt for a registered, non-guest account appears at most once for this client.
     */
    public final Semaphore loginSemaphore = new Semaphore(1);

    /**
     * Text of the last purchase request: its URL and Base64 receipt or payload, with the server's
     * answer appended when the request failed.
     */
    public String purchaseLog;
    /**
     * Counts verifyPurchase calls; lastPurchaseAttempt holds epoch seconds, and the count restarts
     * at 0 once 360 seconds have passed since then.
     */
    public int purchaseAttempts = 0;
    public long lastPurchaseAttempt = 0L;
    /**
     * Parsed group tree shared by all callers; loadGroups fills it from the allgroups.set file or
     * from the server and hands it out again unless force is set.
     */
    public static ArrayList<PoiCategoryGroup> groupCache;
    /**
     * Lets PostLoginTask start only after the first successful login of this client.
     */
    public volatile boolean loginScheduled = false;
    /**
     * The answer of a failed users request during login, null when the request got none, kept for
     * later inspection.
     */
    public static ApiResponse lastResponse = null;
    /**
     * Id of the last POI reported as not being a speed camera by reportSpeedCamNotSeen.
     */
    public static int pendingPoiId = -1;

    /**
     * Adds the ids of all category settings of the group and, recursively, of all its subgroups to
     * ids; a null group adds nothing. Example: group A with categories 3 and 4 and a subgroup B
     * with category 9 adds 3, 4 and 9.
     */
    public static void collectGroupIds(PoiCategoryGroup group, HashSet ids) {
        if (group != null) {
            if (group.categories != null) {
                Iterator iterator = group.categories.iterator();
                while (iterator.hasNext())
                    ids.add(((PoiCategoryGroup.CategorySetting) iterator.next()).id);
            }
            if (group.groups != null) {
                Iterator iterator1 = group.groups.iterator();
                while (iterator1.hasNext()) {
                    PoiCategoryGroup g = (PoiCategoryGroup) iterator1.next();
                    collectGroupIds(g, ids);
                }
            }
        }
    }

    /**
     * Collects ids matching query, case-insensitively. A group whose name in the current language
     * contains the query adds its whole subtree, and its subgroups are not searched again.
     * Otherwise each of its categories whose cached POI name contains the query is added, and the
     * search goes on into its subgroups. A group with no name in the current language is skipped
     * together with all its subgroups.
     */
    public static void markMatchingGroups(String query,
                                          ArrayList groups,
                                          HashSet ids) {
        if (groups != null) {
            Iterator iterator = groups.iterator();
            while (iterator.hasNext()) {
                PoiCategoryGroup group = (PoiCategoryGroup) iterator.next();
                String name = (String) group.names.get(AppUtils.getLanguageCode());
                if (name == null)
                    continue;
                if (name.toLowerCase().contains(query.toLowerCase())) {
                    collectGroupIds(group, ids);
                    continue;
                }
                if (group.categories != null) {
                    Iterator iterator1 = group.categories.iterator();
                    while (iterator1.hasNext()) {
                        PoiCategoryGroup.CategorySetting setting = (PoiCategoryGroup.CategorySetting) iterator1.next();
                        Poi poi = IconCaches.poiIconCache.get(setting.id);
                        if (poi != null && poi.name != null && poi.name.toLowerCase().contains(query.toLowerCase()))
                            ids.add(setting.id);
                    }
                }
                markMatchingGroups(query, group.groups, ids);
            }
        }
    }

    /**
     * Starts a background login from the saved e-mail and password unless the client is already
     * logged in; isLoggedIn(false) only reads the state and starts no login. The new
     * PendingRequest replaces clientConfig, so later re-logins by ensureAuthenticated use these
     * credentials; its callback does nothing, and SilentRefreshThread runs the login.
     */
    public static void ensureLoggedIn() {
        PoiApiClient api = PoibaseApp.getInstance().settings;
        if (api.isLoggedIn(false))
            return;
        PoiApiClient apiClient = PoibaseApp.getInstance().settings;
        apiClient.clientConfig = new PendingRequest(
                ApiKeys.getPrimaryKey(),
                ApiKeys.getSecret(),
                new PoiApiClient.LoginCallback() {
                    @Override
                    public final void onSuccess() {}

                    @Override
                    public final void onFailure() {}
                },
                false,
                PreferencesHelper.getPreferences(PoibaseApp.getInstance()).getString("key_settings_email", ""),
                PreferencesHelper.getPreferences(PoibaseApp.getInstance()).getString("key_settings_password", ""));
        new SilentRefreshThread(apiClient).start();
    }

    /**
     * Runs the three-step login on the calling thread and returns true once a session exists. Step
     * one GETs auth.json for the client name and reads a checksum, the client's validity and the
     * session. Step two GETs the auth resource with a hash of that checksum and the session
     * appended. Step three, when an e-mail and password are known, POSTs them encrypted to the
     * users auth resource. Any failure or missing JSON key calls resetSession and returns false.
     */
    public static boolean performLogin(PoiApiClient client, PendingRequest config) {
        // All session fields are cleared before the first request, so a failed login leaves no
        // part of the old session in use; the config is stored so that ensureAuthenticated can
        // repeat this same login.
        client.authenticated = false;
        String auth_url = BaseUrlHolder.getBaseUrl() + "auth.json?client=" + config.name;
        client.userId = null;
        client.userResource = null;
        client.userRole = 1;
        client.sessionParamName = null;
        client.sessionId = null;
        client.clientConfig = config;
        ApiResponse response = ApiClient.sendRequest(auth_url, "GET");
        // With no usable answer, the caches are cleared and RefreshTaskA started unless every
        // route group is attached. found stays false for an empty routeGroups list, so an empty
        // list also triggers the refresh. With groups [attached, detached], the loop stops at the
        // second with found false.
        if (response == null || response.statusCode != 200) {
            resetSession();
            boolean found = false;
            for (RouteOverlay2 routeOverlay2 : RouteManager2.INSTANCE.routeGroups) {
                if (routeOverlay2.attached)
                    found = true;
                else {
                    found = false;
                    break;
                }
            }
            if (!found) {
                IconCaches.clearCaches(false, false);
                Thread thread = new Thread(new RefreshTaskA());
                thread.setPriority(1);
                thread.start();
            }
            return false;
        }
        try {
            String checksum = response.json.getString("checksum");
            JSONObject client_log = response.json.getJSONObject("client");
            // The client is accepted only when the server marks it valid with "1"; any other value
            // fails the login before a session is taken.
            if (!client_log.getString("valid").equals("1")) {
                resetSession();
                return false;
            }
            String auth_resource = client_log.getJSONObject("auth").getString("resource");
            JSONObject session = response.json.getJSONObject("session");
            client.sessionId = session.getString("id");
            client.sessionParamName = session.getString("parameter");

            // The step-two hash comes from ApiClient.hmacSha256Hex over the config label and the
            // checksum of step one, so it belongs to this session's checksum only.
            String token = ApiClient.hmacSha256Hex(config.label, checksum);
            String full_url = auth_resource + "?hash=" + token + "&" + client.sessionParamName + "=" + client.sessionId;
            response = ApiClient.sendRequest(full_url, "GET");
            if (response == null || response.statusCode != 200) {
                resetSession();
                return false;
            }
            // Step two must answer "authenticated" "1"; a 200 answer carrying any other value
            // still fails the login.
            if (!response.json.getString("authenticated").equals("1")) {
                resetSession();
                return false;
            }

            // From here the session is usable. Login timestamps are saved, and the icon caches and
            // camping info are reloaded on minimum-priority threads before the user step, so they
            // start even when the user step fails later.
            AppSettings.updateLoginTimestamps(PoibaseApp.getInstance());
            IconCaches.clearCaches(false, false);
            Thread thread = new Thread(new RefreshTaskB());
            thread.setPriority(1);
            thread.start();

            CampingInfoFilters.CampingInfoCategories campingCategories = CampingInfoFilters.categoryLists;
            Thread thread2 = new Thread(new CampingInfoLoader(campingCategories));
            thread2.setPriority(1);
            thread2.start();

            // resourceUrl is taken from the users block; auth.required tells whether a login
            // without user credentials is allowed, and auth.resource is where credentials are
            // posted.
            JSONObject users = response.json.getJSONObject("users");
            client.resourceUrl = users.getString("resource");
            JSONObject auth = users.getJSONObject("auth");
            String authRequired = auth.getString("required");
            String usersUrl = auth.getString("resource");

            // When the e-mail or password is missing or empty, fetchUserAccount tries to fill them
            // in from the store account's cockpit id; it may leave them unchanged.
            if (config.summary == null || config.detail == null || config.detail.length() == 0 || config.summary.length() == 0) {
                client.fetchUserAccount(config);
            }

            if (config.summary != null && config.detail != null) {
                if (config.detail.length() != 0 && config.summary.length() != 0) {
                    // E-mail and password are both encrypted with ApiClient.aesEncrypt under the
                    // config label and sent Base64 without line breaks, together with the session
                    // and the cockpit id, which is an empty string when there is none.
                    String encrypted_password = ErrorCollector.encode(ApiClient.aesEncrypt(config.detail, config.label, "AES_IV_PLACEHOLD"));
                    String encrypted_email = ErrorCollector.encode(ApiClient.aesEncrypt(config.summary, config.label, "AES_IV_PLACEHOLD"));

                    String cockpit_id = "";
                    if (PurchaseUtils.selectCheapestSource() != null && PurchaseUtils.selectCheapestSource().length() > 0)
                        cockpit_id = PurchaseUtils.selectCheapestSource();

                    ArrayList<NameValue> params = new ArrayList<>(4);
                    params.add(new NameValue(client.sessionParamName, client.sessionId));
                    params.add(new NameValue("email", encrypted_email));
                    params.add(new NameValue("password", encrypted_password));
                    params.add(new NameValue("external_id[cockpit_id]", cockpit_id));
                    // A failed users request keeps its answer in lastResponse and fails the whole
                    // login, although steps one and two already set a session.
                    response = ApiClient.postForm(usersUrl, params);
                    if (response == null || response.statusCode != 200) {
                        lastResponse = response;
                        resetSession();
                        return false;
                    }
                    // User id, resource and role are read only from a 200 answer; the two threads
                    // started next reload data for this client and update state at minimum
                    // priority.
                    client.authenticated = response.json.getString("authenticated").equals("1");
                    JSONObject user = response.json.getJSONObject("user");
                    client.userId = user.getString("id");
                    client.userResource = user.getString("resource");
                    client.userRole = user.getInt("role");

                    Thread temper = new Thread(new ReloadTask(client));
                    temper.setPriority(1);
                    temper.start();

                    Thread scaner = new Thread(new StateUpdater());
                    scaner.setPriority(1);
                    scaner.start();
                } else {
                    PoibaseApp.getInstance().primaryGate.setEnabled(false);
                    PoibaseApp.getInstance().tertiaryGate.setEnabled(false);
                    new Thread(new PoiReloader(client)).start();
                }
            } else if (authRequired.equals("1")) {
                resetSession();
                return false;
            }
            return true;
        } catch (JSONException e) {
            resetSession();
            return false;
        }
    }

    /**
     * Keeps only the comma-separated parts that parse as whole numbers after trimming and joins
     * them with commas. Example: "12, x,7" gives "12,7"; input with no numbers gives an empty
     * string.
     */
    private static String joinNumericIds(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            try {
                long value = Long.parseLong(part.trim());
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(value);
            } catch (NumberFormatException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Runs a POI query against the local database instead of the server, building a SQL WHERE
     * clause from the same PoiQuery fields that fetchPois sends. Tile ids are queried in batches,
     * each running the whole query, and every POI that passes the in-memory filters goes to
     * visitor.onPoi. Returns false when the visitor stops the run or any batch hits an SQLite
     * error, otherwise true.
     */
    public static boolean queryLocalPois(PoiQuery request, PoiVisitor visitor, Object ctx) {
        ArrayList loopTiles = null;
        if (request.tileId != null && request.tileId.length() > 0) {
            loopTiles = new ArrayList(Arrays.asList(request.tileId.split(",")));
        }
        ArrayList batch = null;
        boolean isLast = true;
        boolean result = true;
        do {
            String where;
            String lo;
            // tiles are queried in batches of at most 800
            if (loopTiles != null) {
                // Example: 1900 tile ids give batches of 800, 800 and 300; isLast stays false
                // until the last batch is taken, which ends the do-while loop.
                if (loopTiles.size() > 800) {
                    batch = new ArrayList(loopTiles.subList(0, 800));
                    loopTiles = new ArrayList(loopTiles.subList(800, loopTiles.size()));
                    isLast = false;
                } else {
                    batch = loopTiles;
                    isLast = true;
                    loopTiles = null;
                }
            }

            // Each tile id becomes a prefix match with its double quotes doubled, all joined by
            // OR; cutting the last three characters removes the final "OR ". A tile batch takes
            // the place of the bounding box, which is then not used.
            if (batch != null) {
                String tmp = "where (";
                for (Iterator t = batch.iterator(); t.hasNext(); ) {
                    tmp = tmp + "tile LIKE \"" + ((String) t.next()).replace("\"", "\"\"") + "%\" OR ";
                }
                where = tmp.substring(0, tmp.length() - 3) + ")";
            } else if (!Double.isNaN(request.minLon)) {
                // Coordinates are compared as integers scaled by 10^7, so 8.5 degrees becomes
                // 85000000; the cast drops any further decimals.
                int left = (int) (request.minLon * 1E7);
                int top = (int) (request.minLat * 1E7);
                int right = (int) (request.maxLon * 1E7);
                int bottom = (int) (request.maxLat * 1E7);
                where = "";
                if (left != top || right != bottom) {
                    where = "where (lon >= " + left + " and lon < " + right + ") and (lat >= " + top + " and lat < " + bottom + ")";
                }
            } else {
                where = "";
            }

            // A "speedcams" type keeps rows with flag bit 2 set and a "pois" type keeps those with
            // bit 4 set, compared without regard to case.
            if (request.poiType != null && request.poiType.length() > 0) {
                lo = "where ";
                if (where.length() > 0) {
                    lo = where + " and ";
                }
                if (request.poiType.compareToIgnoreCase("speedcams") == 0) {
                    where = lo + "(flag & 2 = 2)";
                } else if (request.poiType.compareToIgnoreCase("pois") == 0) {
                    where = lo + "(flag & 4 = 4)";
                } else {
                    where = lo;
                }
            }

            // Only the ids that survive joinNumericIds go into the IN list.
            if (request.poiId != null && request.poiId.length() > 0) {
                lo = "where ";
                if (where.length() > 0) {
                    lo = where + " and ";
                }
                where = lo + "( id IN (" + joinNumericIds(request.poiId) + "))";
            }

            // Category ids may be single numbers or inclusive ranges written a..b; each becomes a
            // LIKE match on "#id#" in the category column, all joined by OR. Example: "5,10..12"
            // matches ids 5, 10, 11 and 12. sortOrder 1 adds speed cameras to the result; without
            // categories, sortOrder -1 removes them.
            if (request.categoryId != null && request.categoryId.length() > 0) {
                String open = "where (";
                if (where.length() > 0) {
                    open = where + " and (";
                }
                String[] split = request.categoryId.split(",");
                ArrayList categories = new ArrayList(split.length);
                for (String category : split) {
                    // "a..b" is an inclusive range of category ids
                    if (category.contains("..")) {
                        String[] rangeParts = category.split("\\.{2}");
                        int start, end;
                        if (rangeParts.length > 1) {
                            start = Integer.parseInt(rangeParts[0]);
                            end = Integer.parseInt(rangeParts[1]);
                        } else {
                            // 46 is the character code of '.', so the range text is cut at its
                            // first dot.
                            start = Integer.parseInt(category.substring(0, category.indexOf(46)));
                            end = Integer.parseInt(category.substring(category.indexOf(46) + 2));
                        }
                        while (start <= end) {
                            categories.add(Integer.valueOf(start));
                            start++;
                        }
                    } else {
                        categories.add(Integer.valueOf(Integer.parseInt(category)));
                    }
                }

                StringBuilder f = new StringBuilder(open);
                String cat_filter = "";
                for (Iterator iterator2 = categories.iterator(); iterator2.hasNext(); ) {
                    cat_filter += "(category LIKE '%#" + (Integer) iterator2.next() + "#%') OR ";
                }

                if (cat_filter.length() > 0) {
                    cat_filter = "(" + cat_filter.substring(0, cat_filter.length() - 4) + ")";
                }

                lo = f.append(cat_filter).toString();
                if (request.sortOrder == 1) {
                    lo += " or (flag & 2 = 2)";
                }
                where = lo + ")";
            } else if (request.sortOrder == -1) {
                lo = "where ";
                if (where.length() > 0) {
                    lo = where + " and ";
                }
                where = lo + " flag & 2 != 2";
            }

            // Excluded ids are parsed like categoryId, ranges included, and
            // AppUtils.formatIntRanges turns the id list into the text appended to the clause.
            if (request.excludedCategoryId != null && request.excludedCategoryId.length() > 0) {
                lo = "where ";
                if (where.length() > 0) {
                    lo = where + " and ";
                }

                String[] excluded_map = request.excludedCategoryId.split(",");
                ArrayList excluded_array = new ArrayList(excluded_map.length);
                for (String field : excluded_map) {
                    if (field.contains("..")) {
                        String[] splitChars = field.split("\\.{2}");
                        int start_j, end_j;
                        if (splitChars.length > 1) {
                            start_j = Integer.parseInt(splitChars[0]);
                            end_j = Integer.parseInt(splitChars[1]);
                        } else {
                            start_j = Integer.parseInt(field.substring(0, field.indexOf(46)));
                            end_j = Integer.parseInt(field.substring(field.indexOf(46) + 2));
                        }

                        while (start_j <= end_j) {
                            excluded_array.add(Integer.valueOf(start_j));
                            start_j++;
                        }
                    } else {
                        excluded_array.add(Integer.valueOf(Integer.parseInt(field)));
                    }
                }

                where = (new StringBuilder(lo)).append(AppUtils.formatIntRanges(excluded_array)).toString();
            }

            // Camping filters apply only when no POI ids are asked for, the request is a camping
            // search or the app is the camping version, and campingMode is 1. A selected type-1
            // filter matches its key in txt_search. A selected type-2 filter other than
            // "Mindestkategorie" matches its name, a space and one star per value point; value 3
            // gives the name followed by three stars.
            if ((request.poiId == null || request.poiId.length() == 0) && (request.campingSearch || AppUtils.isCampingVersion()) && request.campingMode == 1) {
                for (CampingCategory filter : CampingInfoFilters.instance.items) {
                    if (filter.selected) {
                        if (filter.type == 1) {
                            lo = "where ";
                            if (where.length() > 0) {
                                lo = where + " and ";
                            }
                            where = lo + "txt_search LIKE '%" + (filter.key != null ? filter.key.replace("'", "''") : null) + "%'";
                            continue;
                        }
                        if (filter.type == 2 && filter.name.compareToIgnoreCase("Mindestkategorie") != 0) {
                            lo = "where ";
                            if (where.length() > 0) {
                                lo = where + " and ";
                            }
                            String stars = filter.name + " ";
                            for (int i = 1; i <= filter.value; i++) {
                                stars = stars + "\u2b50"; // ⭐
                            }
                            where = lo + "txt_search LIKE '%" + stars.replace("'", "''") + "%'";
                        }
                    }
                }
            }

            Cursor cursor = null;
            try {
                // syncflag bit 4096 goes with the camping flag and 8192 with the featured flag.
                // With both flags set, the mask 12288 is their sum, so a row passes when either
                // bit is set.
                if (request.campingFlag && request.featuredFlag) {
                    lo = "where ";
                    if (where.length() > 0) {
                        lo = where + " and ";
                    }

                    where = lo + "(syncflag & 12288) != 0";
                } else if (request.campingFlag) {
                    lo = "where ";
                    if (where.length() > 0) {
                        lo = where + " and ";
                    }

                    where = lo + "(syncflag & 4096) != 0";
                } else if (request.featuredFlag) {
                    lo = "where ";
                    if (where.length() > 0) {
                        lo = where + " and ";
                    }

                    where = lo + "(syncflag & 8192) != 0";
                }

                String search;
                int limit;
                // A text search caps delivered POIs at 200 and is matched in memory by
                // matchesQuery. Without one, the cap is 5000, and unless a label is asked for, the
                // SQL itself is limited to 5000 rows.
                if (request.searchText != null && request.searchText.length() > 0) {
                    search = request.searchText.toLowerCase();
                    limit = 200;
                } else {
                    limit = 5000;
                    if (request.label == null || request.label.length() == 0) {
                        where = where + " LIMIT 5000";
                    }
                    search = null;
                }

                if (request.detailed) {
                    lo = "where ";
                    if (where.length() > 0) {
                        lo = where + " and ";
                    }

                    where = lo + "txt_name LIKE '%" + (search != null ? search.replace("'", "''") : null) + "%'";
                }

                if (request.label != null && request.label.length() > 0) {
                    lo = "where ";
                    if (where.length() > 0) {
                        lo = where + " and ";
                    }

                    where = lo + "txt_name = '" + request.label.replace("'", "''") + "'";
                }

                // The visitor gets the batch's row count as both total and limit, with offset 0; a
                // false answer closes the cursor and ends the whole query with false, skipping any
                // remaining batches.
                SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
                PoiDbHelper.PoiCursor poiCursor = new PoiDbHelper.PoiCursor(db, where);
                cursor = poiCursor.cursor;
                int count = cursor.getCount();
                boolean isLastPage = visitor.onPage(count, 0, count, null, ctx);
                if (!isLastPage) {
                    cursor.close();
                    return false;
                }

                CampingPoi poi = poiCursor.next();
                int j = 0;
                while (poi != null) {
                    if (poi.getMainCategoryId() == 127663) {
                        ArrayList<GeoPair> points = poi.routingPoints;
                        Objects.toString(points != null ? Integer.valueOf(points.size()) : "none");
                    }

                    // In the camping version at filter level 1, a selected "Geöffnet:" filter
                    // skips POIs closed between its two dates. POIs with unknown opening times are
                    // then skipped only when "Nur Plätze mit Öffnungszeiten" is also selected.
                    // Without the date filter, that option alone skips POIs that have no opening
                    // times text.
                    if (AppUtils.isCampingVersion()) {
                        CampingInfoFilters filters = CampingInfoFilters.instance;
                        CampingCategory oeffnet_item = filters.filterState.level == 1 ?
                                filters.findItem("Geöffnet:") : null;
                        if (oeffnet_item != null && oeffnet_item.selected) {
                            Boolean openAt = poi.isOpenAt(oeffnet_item.dates[0], oeffnet_item.dates[1]);
                            if (openAt == null) {
                                CampingCategory onlyWithTimes = filters.findItem("Nur Plätze mit Öffnungszeiten");
                                if (onlyWithTimes != null && onlyWithTimes.selected) {
                                    poi = poiCursor.next();
                                    continue;
                                }
                            } else if (!openAt.booleanValue()) {
                                poi = poiCursor.next();
                                continue;
                            }
                        } else if (filters.filterState.level == 1) {
                            CampingCategory onlyWithTimes = filters.findItem("Nur Plätze mit Öffnungszeiten");
                            if (onlyWithTimes != null && onlyWithTimes.selected && (poi.contact == null || poi.contact.openingTimes == null || poi.contact.openingTimes.length() == 0)) {
                                poi = poiCursor.next();
                                continue;
                            }
                        }
                    }

                    // Only with pro access outside variant eight, when the request asks for
                    // reviews and the main category has review data, are reviews and their counts
                    // read from the local database and attached to the POI before it is delivered.
                    if (!AppUtils.isVariantEight() && AppUtils.hasProAccess() && request.includeReviews && poi.getMainCategory().reviewData != null) {
                        ReviewQuery reviewQuery = new ReviewQuery();
                        reviewQuery.poiId = poi.poiId;
                        // The scale is the category's main rating, raised to 1 when it is zero or
                        // negative, so setRatingRange never gets a scale below 1.
                        if (request.reviewsMinRating != -1 || request.reviewsMaxRating != -1) {
                            ReviewRatings ratings = poi.getMainCategory().reviewData.mRating;
                            if (ratings != null) {
                                int scale = ratings.main;
                                if (scale <= 0) {
                                    scale = 1;
                                }
                                reviewQuery.setRatingRange(scale, request.reviewsMinRating, request.reviewsMaxRating);
                            }
                        }
                        if (request.reviewsCutoff != -1) {
                            reviewQuery.maxTextLength = request.reviewsCutoff;
                        }
                        int reviewsLimit = request.reviewsLimit;
                        // Paging is set unless the request has limit 1 and no offset. An offset of
                        // -1 then becomes 0 and a limit of -1 becomes 10; limit -1 with offset -1
                        // reads the first 10 reviews.
                        if (reviewsLimit != 1 || request.reviewsOffset != -1) {
                            int reviewsOffset = request.reviewsOffset;
                            if (reviewsOffset == -1) {
                                reviewsOffset = 0;
                            }
                            if (reviewsLimit == -1) {
                                reviewsLimit = 10;
                            }
                            reviewQuery.limit = reviewsLimit;
                            reviewQuery.offset = reviewsOffset;
                        }
                        for (PoiApiReview review = reviewQuery.nextReview(); review != null; review = reviewQuery.nextReview()) {
                            poi.addReview(review);
                        }
                        if (reviewQuery.cursor != null)
                            reviewQuery.cursor.close();

                        // The counts per rating value are appended to the POI's list, which is
                        // created with room for five entries when absent, and their sum becomes
                        // reviewAllCount.
                        ReviewRatings ratings = poi.getMainCategory().reviewData.mRating;
                        ReviewQuery countQuery = new ReviewQuery();
                        countQuery.poiId = poi.poiId;
                        if (ratings != null) {
                            int scale = ratings.main;
                            if (scale <= 0) {
                                scale = 1;
                            }
                            countQuery.setRatingColumn(scale);
                        }
                        CampingPoi.ReviewCount reviewCount = countQuery.nextReviewCount();
                        if (poi.reviewCounts == null) {
                            poi.reviewCounts = new CampingPoi.ReviewCounts();
                        }
                        int total = 0;
                        for (; reviewCount != null; reviewCount = countQuery.nextReviewCount()) {
                            total += reviewCount.count;
                            CampingPoi.ReviewCounts counts = poi.reviewCounts;
                            if (counts.entries == null) {
                                counts.entries = new ArrayList<>(5);
                            }
                            counts.entries.add(reviewCount);
                        }
                        poi.reviewAllCount = total;
                        if (countQuery.cursor != null)
                            countQuery.cursor.close();
                    }

                    // Only POIs that pass the text search are delivered and counted in j; a false
                    // answer from the visitor closes the cursor and returns false.
                    if (search == null || poi.matchesQuery(search)) {
                        if (!visitor.onPoi(poi, ctx)) {
                            if (cursor != null)
                                cursor.close();
                            return false;
                        }
                        j++;
                    }
                    // The cap is checked after delivering, so exactly limit POIs go out when more
                    // rows match.
                    poi = poiCursor.next();
                    if (j >= limit) {
                        break;
                    }
                }

                if (cursor != null)
                    cursor.close();

                // The too-many-results notice appears on the main thread only for a text search
                // that reached its cap of 200.
                if (j >= limit && search != null) {
                    AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.too_much_result_pois) + " " + limit + " " + PoibaseApp.getInstance().getString(R.string.too_much_result_pois_results));
                }
                // continue in a do-while jumps to the loop condition, so the next tile batch runs.
                continue;
            } catch (SQLiteException e) {
                if (cursor != null)
                    cursor.close();
            }
            AtomicInteger counter = AppUtils.idCounter;
            result = false;
        } while (!isLast);
        return result;
    }

    /**
     * Fetches the categories matching query from the server, passes each one to visitor and stores
     * it in valuestbl within one database transaction. On the first sync, when no categories
     * timestamp is saved yet, a timestamp taken from the server's current_datetime is saved.
     */
    public final void syncCategories(PoiRequest query, CategoryVisitor visitor) {
        if (!isLoggedIn(true)) {
            return;
        }
        // A login that produced no session leaves these null, and the request is skipped.
        if (sessionParamName == null || sessionId == null) {
            return;
        }
        // The session travels inside the form as the request's extra parameter.
        query.extraKey = sessionParamName;
        query.extraValue = sessionId;
        ArrayList<NameValue> params = query.buildParams();
        // An empty form gets a dummy field so that the POST always has a body.
        if (params.size() == 0) {
            params.add(new NameValue("dummy_for_body", "1"));
        }
        String url = BaseUrlHolder.getBaseUrl() + "ps/categories.json?" + sessionParamName + "=" + sessionId;
        ApiResponse response = ApiClient.postForm(url, params);
        // On a missing or non-200 answer, the client logs in again and repeats the request once; a
        // second failure returns without notice.
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true)) {
                return;
            }
            response = ApiClient.postForm(url, params);
            if (response == null || response.statusCode != 200) {
                return;
            }
        }
        Long updatesAfterTimestamp = 0L;
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
        // One statement is compiled and rebound for every row by CategoryDatabase.bindCategory
        // inside a non-exclusive transaction, so all rows are committed together.
        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO valuestbl(row,col,val) VALUES (?, ?, ?)");
        try {
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            list.getInt("limit");
            list.getInt("offset");
            String currentDateTime = list.getString("current_datetime");
            visitor.onTotal(total, currentDateTime);
            // The timestamp is set only when categoriesTimestamp is 0. It comes from
            // AppUtils.timeOrDefault, given the parsed current_datetime and the current time.
            if (AppSettings.categoriesTimestamp.longValue() == 0L) {
                updatesAfterTimestamp = AppUtils.timeOrDefault(AppUtils.parseIsoDate(currentDateTime), System.currentTimeMillis());
            }
            JSONArray categories = list.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                Poi poi = Poi.fromJson(categories.getJSONObject(i));
                // Entries of type related_categories_of_collection are neither stored nor passed
                // on.
                if (poi.type.compareToIgnoreCase("related_categories_of_collection") == 0) {
                    continue;
                }
                CategoryDatabase.bindCategory(stmt, poi);
                visitor.onCategory(poi);
            }
            if (updatesAfterTimestamp.longValue() != 0L) {
                Long.toString(updatesAfterTimestamp.longValue());
                AppSettings.categoriesTimestamp = updatesAfterTimestamp;
                AppSettings.saveCategoriesTimestamp(PoibaseApp.getInstance());
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            db.setTransactionSuccessful();
            AtomicInteger counter = AppUtils.idCounter;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stmt.close();
            db.endTransaction();
        }
    }

    /**
     * Same request and retry as syncCategories, but the categories go only to visitor and nothing
     * is written; JSON and other errors end the run without notice.
     */
    public final void fetchCategories(PoiRequest query, CategoryVisitor visitor) {
        if (!isLoggedIn(true)) {
            return;
        }
        if (sessionParamName == null || sessionId == null) {
            return;
        }
        query.extraKey = sessionParamName;
        query.extraValue = sessionId;
        ArrayList<NameValue> params = query.buildParams();
        if (params.size() == 0) {
            params.add(new NameValue("dummy_for_body", "1"));
        }
        String url = BaseUrlHolder.getBaseUrl() + "ps/categories.json?" + sessionParamName + "=" + sessionId;
        ApiResponse response = ApiClient.postForm(url, params);
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true)) {
                return;
            }
            response = ApiClient.postForm(url, params);
            if (response == null || response.statusCode != 200) {
                return;
            }
        }
        try {
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            list.getInt("limit");
            list.getInt("offset");
            String currentDateTime = list.getString("current_datetime");
            visitor.onTotal(total, currentDateTime);
            JSONArray categories = list.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                Poi category = Poi.fromJson(categories.getJSONObject(i));
                if (category.type.compareToIgnoreCase("related_categories_of_collection") == 0) {
                    continue;
                }
                visitor.onCategory(category);
            }
        } catch (JSONException e) {
            AtomicInteger counter = AppUtils.idCounter;
        } catch (Exception exep) {
        }
    }

    /**
     * Asks the server for POIs deleted under the query and hands each to visitor as a CampingPoi
     * holding only its id. onPage gets no date and no context. A false answer from it or from
     * onPoi returns false, as do a failed request or an unreadable answer.
     */
    public final boolean syncDeletedPois(PoiQuery query, PoiVisitor visitor) {
        if (!isLoggedIn(true)) {
            return false;
        }
        if (sessionParamName == null || sessionId == null) {
            return false;
        }
        ArrayList<NameValue> params = query.buildParams(false);
        if (params.size() == 0) {
            params.add(new NameValue("dummy_for_body", "1"));
        }
        String url = BaseUrlHolder.getBaseUrl() + "ps/pois/deleted.json?" + sessionParamName + "=" + sessionId;
        ApiResponse response = ApiClient.postForm(url, params);
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true)) {
                return false;
            }
            response = ApiClient.postForm(url, params);
            if (response == null || response.statusCode != 200) {
                return false;
            }
        }
        try {
            Objects.toString(response.json);
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            int limit = list.getInt("limit");
            int offset = list.getInt("offset");
            boolean isLastPage = visitor.onPage(total, offset, limit, null, null);
            if (!isLastPage) {
                return false;
            }
            JSONArray pois = list.getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                CampingPoi poi = new CampingPoi();
                // An entry without a readable id is still passed on, carrying the id a new
                // CampingPoi starts with.
                try {
                    poi.poiId = pois.getJSONObject(i).getInt("id");
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
                boolean shouldContinue = visitor.onPoi(poi, null);
                if (!shouldContinue) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the server unless offline POIs are chosen in the connectivity settings, in which case
     * it uses the local database; both report through the same visitor.
     */
    public final boolean queryPois(PoiQuery query, PoiVisitor visitor, Object userData) {
        if (!OnlineOffline.getInstance().isOfflinePois()) {
            return fetchPois(query, visitor, userData);
        }
        return queryLocalPois(query, visitor, userData);
    }

    /**
     * Posts the query to ps/pois/post.json and streams the answer page to visitor: onPage with
     * total, offset, limit and server time, then each POI parsed by CampingPoi.fromJson. Returns
     * true only when the page was read to its end without the visitor stopping it.
     */
    public final boolean fetchPois(PoiQuery query, PoiVisitor visitor, Object userData) {
        if (!isLoggedIn(true)) {
            return false;
        }
        if (sessionParamName == null || sessionId == null) {
            return false;
        }
        ArrayList<NameValue> params = query.buildParams(false);
        if (params.size() == 0) {
            params.add(new NameValue("dummy_for_body", "1"));
        }
        String url = BaseUrlHolder.getBaseUrl() + "ps/pois/post.json?" + sessionParamName + "=" + sessionId;
        long t1 = new Date().getTime();
        ApiResponse response = ApiClient.postForm(url, params);
        long t2 = new Date().getTime();
        long t3 = new Date().getTime();
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true)) {
                return false;
            }
            response = ApiClient.postForm(url, params);
            if (response == null || response.statusCode != 200) {
                return false;
            }
        }
        // A 200 answer without a JSON body counts as failure.
        if (response.json == null) {
            return false;
        }
        try {
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            int limit = list.getInt("limit");
            int offset = list.getInt("offset");
            String currentDateTime = list.getString("current_datetime");
            boolean isLastPage = visitor.onPage(total, offset, limit, currentDateTime, userData);
            if (!isLastPage) {
                return false;
            }
            JSONArray pois = list.getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                JSONObject poiObj = pois.getJSONObject(i);
                CampingPoi poi = CampingPoi.fromJson(poiObj);
                boolean shouldContinue = visitor.onPoi(poi, userData);
                if (!shouldContinue) {
                    return false;
                }
            }
        } catch (JSONException e) {
            AtomicInteger counter = AppUtils.idCounter;
            e.printStackTrace();
            return false;
        }
        long t4 = new Date().getTime();
        return true;
    }

    /**
     * Makes sure a login has run and reports whether the client is now logged in. The thread that
     * gets the lock starts a LoginTask if none is set and waits on loginDone; the wait releases
     * the lock, which LoginTask needs for performLogin. A thread that cannot get the lock blocks
     * until the running login or another waiter gives it up, then reads the state. Returns false
     * while no login config is known.
     */
    public final boolean ensureAuthenticated(boolean blocking) {
        if (clientConfig == null) {
            return false;
        }
        if (loginLock.tryLock()) {
            try {
                if (loginTask == null) {
                    // blocking is stored as the config's enabled flag, which lets startLogin log
                    // in again even when the state is already 2.
                    clientConfig.enabled = blocking;
                    loginTask = startLogin(clientConfig);
                }
                if (loginTask != null) {
                    // the task may have ended already (another caller took the lock before its starter woke)
                    while (loginState.get() == 1) {
                        loginDone.await();
                    }
                    loginTask = null;
                }
                // If startLogin returned null because the state was already 2 and no new login was
                // forced, this still returns true.
                if (loginState.get() == 2) {
                    return true;
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                System.out.println("awaiter interrupted");
            } finally {
                loginLock.unlock();
            }
            return false;
        } else {
            // another thread is logging in: wait until it releases the lock
            try {
                loginLock.lock();
            } catch (Exception ie) {
                ie.printStackTrace();
                System.out.println("awaiter interrupted (2)");
            } finally {
                loginLock.unlock();
            }
            loginState.get();
            return loginState.get() == 2;
        }
    }

    /**
     * Registers an account through RegistrationApi at resourceUrl and retries once after a new
     * login when the first try fails. Credentials qualify when the client is logged in and the
     * password is set, and either the account is a guest or e-mail, first name, last name and
     * language are all set. Otherwise an empty result comes back.
     */
    public final RegistrationApi.RegistrationResult registerAccount(app.outline.c_2 credentials) {
        boolean loggedIn = isLoggedIn(true);
        RegistrationApi.RegistrationResult result = new RegistrationApi.RegistrationResult();
        if (loggedIn && credentials != null && !((String) credentials.b).isEmpty() && (credentials.b()
                || !((String) credentials.a).isEmpty() && !((String) credentials.c).isEmpty()
                && !((String) credentials.d).isEmpty() && !((String) credentials.f).isEmpty())) {
            String baseUrl = resourceUrl;
            RegistrationApi state = new RegistrationApi(baseUrl);
            RegistrationApi.RegistrationResult registered = state.register(credentials);
            if (!registered.registered) {
                if (!ensureAuthenticated(true)) {
                    return registered;
                }
                registered = state.register(credentials);
            }
            return registered;
        }
        return result;
    }

    /**
     * Looks up the account tied to the store's cockpit id and fills in config's e-mail, and for a
     * guest account its password as well. Returns at once without a non-blank cockpit id. Example:
     * a resourceUrl ending in "/users.json" gives
     * ".../users/get_user.json?external_id[cockpit_id]=id" followed by the session parameter.
     */
    public final void fetchUserAccount(PendingRequest config) {
        if (PurchaseUtils.selectCheapestSource() == null)
            return;
        if (PurchaseUtils.selectCheapestSource().trim().length() <= 0)
            return;
        PurchaseUtils.selectCheapestSource();
        String userUrl = this.resourceUrl;
        String cockpitId = PurchaseUtils.selectCheapestSource();
        // The ".json" suffix is matched without regard to case before the path is appended.
        if (userUrl.toLowerCase().endsWith(".json"))
            userUrl = userUrl.substring(0, userUrl.length() - 5);
        try {
            userUrl = userUrl + "/get_user.json?external_id[cockpit_id]=" + URLEncoder.encode(cockpitId, StandardCharsets.UTF_8.name());
            PoiApiClient api = PoiApiClient.INSTANCE;
            userUrl = userUrl + "&" + api.sessionParamName + "=" + api.sessionId;
        } catch (Exception exception) {
            AtomicInteger counter = AppUtils.idCounter;
        }
        LocalizedText user;
        ApiResponse response = ApiClient.sendRequest(userUrl, "GET");
        if (response != null && response.statusCode == 200) {
            JSONObject json = response.json;
            user = new LocalizedText();
            if (json != null) {
                try {
                    JSONObject userJson = json.getJSONObject("user");
                    userJson.getString("id");
                    user.name = userJson.getString("email");
                    user.description = userJson.getString("is_guest");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            user = null;
        }
        // The reply is used only when its is_guest field was read; a partly readable reply leaves
        // config unchanged.
        if (user != null && user.description != null) {
            String email = user.name;
            String isGuest = user.description;
            config.summary = email;
            // A guest's password is the cockpit id encrypted under the login config's label, then
            // Base64 and URL encoded; it is saved with the e-mail and the cockpit id.
            if (isGuest.compareTo("1") == 0) {
                try {
                    String password = PurchaseUtils.selectCheapestSource();
                    String salt = clientConfig.label;
                    String base64Encoded = ErrorCollector.encode(ApiClient.aesEncrypt(password, salt, "AES_IV_PLACEHOLDER"));
                    config.detail = URLEncoder.encode(base64Encoded, StandardCharsets.UTF_8.name());
                    AppSettings.saveCredentials(PoibaseApp.getInstance(),
                            new app.outline.c_2(config.summary, config.detail,
                                    PurchaseUtils.selectCheapestSource(), user.description));
                } catch (Exception exception) {
                    AtomicInteger counter = AppUtils.idCounter;
                }
            } else if (AppSettings.isLicenseAccepted() && loginSemaphore.tryAcquire()) {
                PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putString("key_settings_email", user.name).apply();
                PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putBoolean("key_user_guest", false).apply();
                Reference reference = BaseActivity.activityRef;
                if (reference != null && reference.get() != null)
                    BaseActivity.activityRef.get().runOnUiThread(new LoginPrompt(this));
            }
        }
    }

    /**
     * Rewrites the session id found after this client's session parameter to the current one.
     * Example: with parameter "s" and id "new", "a?s=old&b=1" becomes "a?s=new&b=1". Every
     * occurrence of the old id text in url is replaced, and without a session url comes back
     * unchanged.
     */
    public final String replaceSessionParam(String url) {
        if (this.sessionParamName == null || this.sessionId == null)
            return url;
        if (url.contains("&" + this.sessionParamName + "=") || url.contains("?" + this.sessionParamName + "=")) {
            int i = url.indexOf(this.sessionParamName + "=");
            String sessionIdStr = url.substring((this.sessionParamName + "=").length() + i);
            if (sessionIdStr.contains("&"))
                sessionIdStr = sessionIdStr.substring(0, sessionIdStr.indexOf("&"));
            if (sessionIdStr.compareTo(this.sessionId) != 0)
                url = url.replace(sessionIdStr, this.sessionId);
        }
        return url;
    }

    /**
     * Sends a vote for poiId with the session in the query string and returns true only when the
     * answer reports created as 1. Example: voteValue 1 and poiId 42 send
     * vote={"value":1,"poi":{"id":42}}.
     */
    public final boolean votePoi(PoiQuery query, int poiId, int voteValue) {
        if (!isLoggedIn(true)) {
            return false;
        }
        if (sessionParamName == null || sessionId == null) {
            return false;
        }
        query.customKey = sessionParamName;
        query.customValue = sessionId;
        String url = BaseUrlHolder.getBaseUrl() + "ps/pois/votes.json" + ApiClient.buildQueryString(query.buildParams(false));
        ArrayList postData = new ArrayList(1);
        postData.add(new NameValue("vote", "{\"value\":" + voteValue + ",\"poi\":{\"id\":" + poiId + "}}"));
        postData.toString();
        ApiResponse response = ApiClient.postForm(url, postData);
        if (response != null) {
            JSONObject json = response.json;
            if (json != null) {
                json.toString();
            }
        }
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true)) {
                return false;
            }
            response = ApiClient.postForm(url, postData);
            if (response == null || response.statusCode != 200) {
                return false;
            }
        }
        try {
            JSONObject json = response.json;
            if (json != null) {
                int created = json.getInt("created");
                return created == 1;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Reports a store purchase, or without one an activation of productId for period, to the shop
     * and returns whether the server accepted it. When the client is not authenticated but a
     * cockpit id exists, a guest account is registered and logged in first. The request needs a
     * user resource and an authenticated session, and it is repeated once after a new login.
     */
    public final boolean verifyPurchase(String productId, String period, Purchase purchase) {
        if (!isLoggedIn(true)) {
            return false;
        }
        if (sessionParamName == null || sessionId == null) {
            return false;
        }
        // allow at most 5 attempts within 360 seconds before the counter restarts
        if (System.currentTimeMillis() / 1000L - lastPurchaseAttempt >= 360L)
            this.purchaseAttempts = 0;
        // The counter stops at 5; lastPurchaseAttempt then keeps the time of the fifth call until
        // 360 seconds have passed and the counter restarts.
        if (this.purchaseAttempts < 5 || System.currentTimeMillis() / 1000L - lastPurchaseAttempt >= 360L) {
            this.purchaseAttempts++;
            this.lastPurchaseAttempt = System.currentTimeMillis() / 1000L;
        }
        // The guest password is the cockpit id encrypted under the login config label, then Base64
        // and URL encoded; the cockpit id is URL encoded too. After a successful registration, the
        // server's e-mail and this password become the login credentials, are saved, and a
        // blocking login runs.
        if (!authenticated && PurchaseUtils.selectCheapestSource() != null) {
            app.outline.c_2 credentials = new app.outline.c_2();
            credentials.h = "1";
            String languageCode = AppUtils.getLanguageCode();
            credentials.f = languageCode;
            try {
                String cockpitId = PurchaseUtils.selectCheapestSource();
                String sb = clientConfig.label;
                String encrypted = ErrorCollector.encode(ApiClient.aesEncrypt(cockpitId, sb, "AES_IV_PLACEHOLDER"));
                Charset charset = StandardCharsets.UTF_8;
                credentials.b = URLEncoder.encode(encrypted, charset.name());
                credentials.g = URLEncoder.encode(PurchaseUtils.selectCheapestSource(), charset.name());
            } catch (UnsupportedEncodingException e) {
                AtomicInteger counter = AppUtils.idCounter;
            }
            RegistrationApi.RegistrationResult result = PoibaseApp.getInstance().settings.registerAccount(credentials);
            String cockpitE = result.email;
            if (result.registered) {
                credentials.h = "1";
                credentials.a = cockpitE;
                AppSettings.saveCredentials(PoibaseApp.getInstance(), credentials);
                clientConfig.summary = (String) credentials.a;
                clientConfig.detail = (String) credentials.b;
                ensureAuthenticated(true);
            }
        }
        if (userResource != null && authenticated) {
            ArrayList<NameValue> params = new ArrayList<>();
            // A store purchase sends its original JSON Base64 encoded as gps_receipt. Without one,
            // an encrypted payload with the user id is sent together with productid[] and
            // activation_period[productId]; productId "p1" adds the field activation_period[p1].
            if (purchase != null) {
                String receipt = ErrorCollector.encode(purchase.getOriginalJson().getBytes());
                params.add(new NameValue("gps_receipt", receipt));
            } else {
                String payload = "{ \"user_id\": " + userId + ", \"product_id\": \"pharmacy_de\" }";
                String payloadEnc = clientConfig.label;
                payloadEnc = ErrorCollector.encode(ApiClient.aesEncrypt(payload, payloadEnc, "AES_IV_PLACEHOLDER"));
                params.add(new NameValue("gps_payload", payloadEnc));
            }
            params.add(new NameValue(sessionParamName, sessionId));
            if (purchase == null) {
                params.add(new NameValue("productid[]", productId));
                String periodKey = "activation_period[" + productId + "]";
                params.add(new NameValue(periodKey, period));
            }
            String url = BaseUrlHolder.getBaseUrl() + "shop/purchases.json";
            if (purchase != null) {
                purchaseLog = new StringBuilder(url).append(" -> gps_receipt: ").append(ErrorCollector.encode(purchase.getOriginalJson().getBytes())).toString();
            } else {
                purchaseLog = new StringBuilder(url).append(" -> gps_receipt: ").append(ErrorCollector.encode(("{ \"user_id\": " + userId + ", \"product_id\": \"pharmacy\" }").getBytes())).toString();
            }
            params.toString();
            ApiResponse response = ApiClient.postForm(url, params);
            if (response == null || response.statusCode != 200) {
                if (response != null) {
                    JSONObject json = response.json;
                    if (json != null) {
                        json.toString();
                        purchaseLog = purchaseLog + response.json.toString();
                    }
                }
                if (response != null) {
                    JSONObject json = response.json;
                    if (json != null) {
                        String jstr = json.toString();
                        if (jstr != null) {
                            // Answers saying the receipt or product id is already used, or that
                            // the order id is not found in the receipt, end the call with true and
                            // no retry.
                            if (jstr.contains("GooglePlayStore_ReceiptAlreadyUsedException")
                                    || jstr.contains("GooglePlayStore_ProductIdAlreadyUsedException")
                                    || jstr.contains("Order id not found in receipt.")) {
                                return true;
                            }
                        }
                    }
                }
                // Any other failure logs in again and repeats the request once.
                if (!ensureAuthenticated(true)) {
                    return false;
                }
                response = ApiClient.postForm(url, params);
                if (response == null || response.statusCode != 200) {
                    return false;
                }
            }
            // A 200 answer counts when it names one of the two already-used cases or has created
            // "1"; a missing created field returns false.
            JSONObject js = response.json;
            if (js != null) {
                String jstr = js.toString();
                if (jstr != null) {
                    if (jstr.contains("GooglePlayStore_ReceiptAlreadyUsedException")
                            || jstr.contains("GooglePlayStore_ProductIdAlreadyUsedException")) {
                        return true;
                    }
                }
                boolean created;
                try {
                    created = response.json.getString("created").equals("1");
                } catch (JSONException ie) {
                    ie.printStackTrace();
                    return false;
                }
                if (!created) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a confirmed speed camera. It resets the notifier time, announces the camera when
     * asked and a warner is running, and votes +1 for the POI. It then sets the cached POI's
     * created time to now and redraws its marker. The vote result is not used.
     */
    public final void reportSpeedCamSeen(int poiId, boolean announce) {
        SpeedCamNotifier.lastNotifiedTime = 0L;

        SpeedCameraWarner warner = PoiwarnerService.audioPlayer;
        if (warner != null && announce) {
            warner.announceText(R.raw.blitzergesichtet,
                    PoibaseApp.getInstance().getString(R.string.str_cockpitactivity_speedcamseen));
        }

        boolean voted = votePoi(new PoiQuery(), poiId, 1);

        CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
        if (poi != null) {
            poi.createdTime = System.currentTimeMillis();
            poi.refreshMarkerIcon();
        }
        Boolean.toString(voted);
    }

    /**
     * Starts a LoginTask on a new thread and returns it, or returns null when a login is running
     * or the client is logged in and config does not force a new one. The state is set to 1 before
     * the thread starts, so later callers see a running login.
     */
    public final LoginTask startLogin(PendingRequest config) {
        if (loginState.get() == 2 && !config.enabled) {
            return null;
        }
        if (loginState.get() == 1) {
            return null;
        }
        loginState.set(1);
        LoginTask lt = new LoginTask(config);
        new Thread(lt).start();
        return lt;
    }

    /**
     * Records the POI as not a speed camera, resets the notifier time, announces it when a warner
     * is running and votes -1.
     */
    public final void reportSpeedCamNotSeen(int poiId) {
        pendingPoiId = poiId;
        SpeedCamNotifier.lastNotifiedTime = 0L;

        SpeedCameraWarner warner = PoiwarnerService.audioPlayer;
        if (warner != null) {
            warner.announceText(R.raw.keinblitzer,
                    PoibaseApp.getInstance().getString(R.string.str_cockpitactivity_speedcamnotseen));
        }

        boolean voted = votePoi(new PoiQuery(), poiId, -1);
        Boolean.toString(voted);
    }

    /**
     * Loads every category of group groupId (limit=0) with settings, rights and stats, skipping
     * categories already held by RouteManager2 and related-collection entries. Returns null on a
     * failed request or an unreadable answer.
     */
    public final ArrayList<Poi> fetchGroupCategories(String groupId) {
        if (!isLoggedIn(true) || sessionParamName == null || sessionId == null)
            return null;
        String url = BaseUrlHolder.getBaseUrl() + "ps/groups/" + groupId + "/categories.json?"
                + sessionParamName + "=" + sessionId + "&attributes=settings/pois/rights,stats&limit=0";
        ApiResponse response = ApiClient.sendRequest(url, "GET");
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true))
                return null;
            response = ApiClient.sendRequest(url, "GET");
            if (response == null || response.statusCode != 200)
                return null;
        }
        try {
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            list.getInt("limit");
            list.getInt("offset");
            ArrayList<Poi> result = new ArrayList<>(total);
            JSONArray categories = list.getJSONArray("categories");
            for (int j = 0; j < categories.length(); j++) {
                Poi poi = Poi.fromJson(categories.getJSONObject(j));
                if (RouteManager2.INSTANCE.containsPoi(poi.poiId))
                    continue;
                if (poi.type.compareToIgnoreCase("related_categories_of_collection") == 0)
                    continue;
                result.add(poi);
            }
            return result;
        } catch (Exception ed) {
            ed.printStackTrace();
            return null;
        }
    }

    /**
     * filter is appended to the query string as given, with at most 101 categories asked for; the
     * same skipping and failure rules as fetchGroupCategories apply.
     */
    public final ArrayList<Poi> fetchFilteredCategories(String filter) {
        if (!isLoggedIn(true) || sessionParamName == null || sessionId == null)
            return null;
        String url = BaseUrlHolder.getBaseUrl() + "ps/categories.json?" + sessionParamName + "="
                + sessionId + "&limit=101&" + filter + "&attributes=settings/pois/rights,stats";
        ApiResponse response = ApiClient.sendRequest(url, "GET");
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true))
                return null;
            response = ApiClient.sendRequest(url, "GET");
            if (response == null || response.statusCode != 200)
                return null;
        }
        try {
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            list.getInt("limit");
            list.getInt("offset");
            ArrayList<Poi> result = new ArrayList<>(total);
            JSONArray categories = list.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                Poi poi = Poi.fromJson(categories.getJSONObject(i));
                if (poi.type.compareToIgnoreCase("related_categories_of_collection") == 0)
                    continue;
                if (RouteManager2.INSTANCE.containsPoi(poi.poiId))
                    continue;
                result.add(poi);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the group tree, or with a name the subgroups of the group with that id. The tree
     * comes from groupCache, else from the allgroups.set file, else from the server. When force
     * ends up true, a GroupSaveTask thread starts with the groups URL, which stays null without a
     * session. An unreadable cache file returns null.
     */
    public final ArrayList<PoiCategoryGroup> loadGroups(String name, boolean force, boolean background) {
        if (groupCache == null || force) {
            String groupsUrl = null;
            if (sessionParamName != null && sessionId != null)
                groupsUrl = BaseUrlHolder.getBaseUrl() + "ps/groups.json?" + sessionParamName + "="
                        + sessionId + "&&attributes=categories,name,icons/standard";
            File cacheFile = new File(PoibaseApp.getInstance().getFilesDir(), "allgroups.set");
            if (cacheFile.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(cacheFile), 65536);
                    String json = reader.readLine();
                    if (json != null)
                        groupCache = PoiCategoryGroup.parseGroups(new JSONObject(json));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (reader != null)
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                // the cache is refreshed once it is older than a week
                boolean reload = new Date().getTime() - cacheFile.lastModified() > 604800000L;
                // 604800000 ms is 7 × 24 × 3600 × 1000. A stale file is still used for this call,
                // and a call that is not background then sets force so the save task runs.
                if (reload && !background)
                    force = true;
            } else {
                if (!isLoggedIn(true) || sessionParamName == null || sessionId == null)
                    return null;
                groupsUrl = BaseUrlHolder.getBaseUrl() + "ps/groups.json?" + sessionParamName + "="
                        + sessionId + "&&attributes=categories,name,icons/standard";
                ApiResponse response = ApiClient.sendRequest(groupsUrl, "GET");
                if (response == null || response.statusCode != 200) {
                    if (!ensureAuthenticated(true))
                        return null;
                    response = ApiClient.sendRequest(groupsUrl, "GET");
                    if (response == null || response.statusCode != 200)
                        return null;
                }
                try {
                    // A parsed answer sets force, so the fetched tree is handed to the save task.
                    groupCache = PoiCategoryGroup.parseGroups(response.json);
                    force = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (force) {
                GroupSaveTask saveTask = new GroupSaveTask(groupsUrl);
                new Thread(saveTask).start();
            }
        }
        if (groupCache == null) {
            return null;
        }
        if (name != null && name.length() != 0) {
            ArrayList<PoiCategoryGroup> children = findDescendantNodes(groupCache, name);
            return children;
        } else {
            return groupCache;
        }
    }

    /**
     * Lists the user's activations from the user resource with ".json" cut off, so "…/u.json"
     * becomes "…/u/activations.json". Returns null when not logged in, on a failed request or
     * unreadable answer, or when the list is empty.
     */
    public final Activation[] fetchActivations() {
        if (!isLoggedIn(true) || userResource == null || sessionParamName == null || sessionId == null)
            return null;
        String url = userResource.substring(0, userResource.length() - 5) + "/activations.json?" + sessionParamName + "="
                + sessionId;
        ApiResponse response = ApiClient.sendRequest(url, "GET");
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true))
                return null;
            response = ApiClient.sendRequest(url, "GET");
            if (response == null || response.statusCode != 200)
                return null;
        }
        try {
            JSONObject list = response.json.getJSONObject("list");
            int total = list.getInt("total");
            int offset = list.getInt("offset");
            int limit = list.getInt("limit");
            JSONArray activations = list.getJSONArray("activations");
            if (activations == null || activations.length() <= 0)
                return null;
            Activation[] result = new Activation[activations.length()];
            // entries that cannot be parsed are dropped and the array shrinks
            int count = 0;
            // Example: with three entries and the second unreadable, the array shrinks to two
            // after it, keeping the first entry, and the third entry fills the second slot.
            for (int k = 0; k < activations.length(); k++) {
                Activation activation = Activation.fromJson(activations.getJSONObject(k));
                if (activation == null) {
                    Activation[] smaller = new Activation[result.length - 1];
                    System.arraycopy(result, 0, smaller, 0, count);
                    result = smaller;
                    continue;
                }
                result[count++] = activation;
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * With ensureLogin, a client that is not logged in runs a blocking login first; the answer is
     * whether the state is 2 afterwards.
     */
    public final boolean isLoggedIn(boolean ensureLogin) {
        if (ensureLogin && loginState.get() != 2) {
            loginState.toString();
            ensureAuthenticated(true);
        }
        if (loginState.get() != 2)
            return false;
        return true;
    }

    /**
     * True when the session is authenticated and saved credentials exist that do not belong to a
     * guest account.
     */
    public final boolean hasActivePurchase() {
        app.outline.c_2 credentials = AppSettings.loadCredentials();
        return authenticated && credentials != null && !credentials.b();
    }

    /**
     * Posts the form params to ps/pois.json to create a POI and returns its new id, or -1. A 403
     * answer shows the max-changes notice on the UI thread when activity is an Activity and
     * returns -1 without a retry; other failures log in again and retry once.
     */
    public final int createPoi(ContextWrapper activity, List params) {
        if (!isLoggedIn(true) || sessionParamName == null || sessionId == null)
            return -1;
        PoiQuery query = new PoiQuery();
        query.customKey = sessionParamName;
        query.customValue = sessionId;
        String url = BaseUrlHolder.getBaseUrl() + "ps/pois.json" + ApiClient.buildQueryString(query.buildParams(false));
        ApiResponse response = ApiClient.postForm(url, params);
        if (response != null && response.json != null) {
            response.json.toString();
        }
        if (handleForbidden(activity, response))
            return -1;
        if (response == null || response.statusCode != 200) {
            if (!ensureAuthenticated(true))
                return -1;
            response = ApiClient.postForm(url, params);
            if (response == null || response.statusCode != 200)
                return -1;
        }
        try {
            if (response.json != null) {
                response.json.toString();
                int created = response.json.getInt("created");
                if (created == 1) {
                    JSONObject poi = response.json.getJSONObject("poi");
                    String idStr = poi.getString("id");
                    return Integer.parseInt(idStr);
                }
            }
        } catch (JSONException json) {
        }
        return -1;
    }

    /**
     * Posts params to petrol/bestpetrol.json and returns the raw answer, or null with an empty
     * list or no session. A failed answer triggers a new login, whose result is ignored, and one
     * repeat, so the returned answer may be null or not 200.
     */
    public final ApiResponse fetchBestPetrol(ArrayList params) {
        if (!isLoggedIn(true) || sessionParamName == null || sessionId == null || params.size() < 1)
            return null;
        PoiQuery query = new PoiQuery();
        query.customKey = sessionParamName;
        query.customValue = sessionId;
        String url = BaseUrlHolder.getBaseUrl() + "petrol/bestpetrol.json" + ApiClient.buildQueryString(query.buildParams(false));
        for (Iterator iterator = params.iterator(); iterator.hasNext(); ) {
            NameValue field = (NameValue) iterator.next();
            String fieldName = field.name;
        }
        ApiResponse response = ApiClient.postForm(url, params);
        if (response == null || response.statusCode != 200) {
            PoibaseApp.getInstance().settings.ensureAuthenticated(true);
            response = ApiClient.postForm(url, params);
        }
        return response;
    }

    /**
     * Loads the icon of every group, depth first.
     */
    public static void showGroupTree(ArrayList list) {
        if (list == null)
            return;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            PoiCategoryGroup group = (PoiCategoryGroup) iterator.next();
            SelectOvActivity.loadGroupIcon(group);
            showGroupTree(group.groups);
        }
    }

    /**
     * Finds the group whose id equals groupName and returns, in the group's order, those of its
     * categories whose ids are in knownIds and that are present in the POI icon cache; an unknown
     * group gives an empty list.
     */
    public static ArrayList getCategoriesInSet(String groupName, ArrayList groups, HashSet knownIds) {
        ArrayList items = new ArrayList(50);
        PoiCategoryGroup target = PoiApiClient.findGroup(groups, groupName);
        if (target != null) {
            for (Iterator iterator = target.categories.iterator(); iterator.hasNext(); ) {
                PoiCategoryGroup.CategorySetting setting = (PoiCategoryGroup.CategorySetting) iterator.next();
                if (knownIds.contains(setting.id)) {
                    Poi category = IconCaches.poiIconCache.get(setting.id);
                    if (category != null)
                        items.add(category);
                }
            }
        }
        return items;
    }

    /**
     * Searches only the part of the tree that holds at least one id of validIds, starting below
     * any chain of single groups.
     */
    public static HashSet findMatchingGroupIds(String query, ArrayList groups, HashSet validIds) {
        HashSet matchedIds = new HashSet(200);
        markMatchingGroups(query, flattenGroups(groups, validIds), matchedIds);
        return matchedIds;
    }

    /**
     * Depth-first search by id: the first match in pre-order wins, so a parent is found before its
     * subgroups.
     */
    public static PoiCategoryGroup findGroup(ArrayList groups, String name) {
        if (groups != null) {
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
                PoiCategoryGroup group = (PoiCategoryGroup) iterator.next();
                if (group.id.compareTo(name) == 0)
                    return group;
                if (group.groups != null) {
                    PoiCategoryGroup found = findGroup(group.groups, name);
                    if (found != null)
                        return found;
                }
            }
        }
        return null;
    }

    /**
     * Copies the top level, prunes the tree to groups holding an allowed id, then steps down while
     * a level has exactly one group with subgroups. Example: a single group A with subgroups [B,
     * C] gives [B, C].
     */
    public static ArrayList flattenGroups(ArrayList groups, HashSet allowedIds) {
        ArrayList copies = null;
        if (groups != null) {
            copies = new ArrayList(groups.size());
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
                PoiCategoryGroup group = (PoiCategoryGroup) iterator.next();
                copies.add(group.copy());
            }
        }
        ArrayList filtered = filterGroupTree(copies, allowedIds);
        // skip levels that consist of a single group
        if (filtered != null)
            for (; filtered.size() == 1 && ((PoiCategoryGroup) filtered.get(0)).groups != null; filtered = ((PoiCategoryGroup) filtered.get(0)).groups) ;
        return filtered;
    }

    /**
     * Returns the subgroups of the first group, depth first, whose id equals target. A match
     * without subgroups returns null and ends the search, as does finding no match.
     */
    public static ArrayList findDescendantNodes(ArrayList nodes, String target) {
        if (nodes != null) {
            for (Iterator iterator = nodes.iterator(); iterator.hasNext(); ) {
                PoiCategoryGroup group = (PoiCategoryGroup) iterator.next();
                if (group.id.compareTo(target) == 0) {
                    return group.groups;
                }
                ArrayList children = findDescendantNodes(group.groups, target);
                if (children != null) {
                    return children;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the groups with an allowed id anywhere in their subtree and prunes their subgroups the
     * same way, replacing each kept group's groups list in place. Returns null rather than an
     * empty list when no group qualifies. Example: [A, B] with only B holding an allowed id gives
     * [B].
     */
    public static ArrayList filterGroupTree(ArrayList nodes, HashSet allowedIds) {
        if (nodes != null) {
            ArrayList children = null;
            for (Iterator iterator = nodes.iterator(); iterator.hasNext(); ) {
                PoiCategoryGroup group2 = (PoiCategoryGroup) iterator.next();
                if (containsAnyId(group2, allowedIds)) {
                    if (children == null)
                        children = new ArrayList(nodes.size());
                    children.add(group2);
                }
            }

            if (children != null) {
                Iterator iterator1 = children.iterator();
                while (iterator1.hasNext()) {
                    PoiCategoryGroup group = (PoiCategoryGroup) iterator1.next();
                    ArrayList subGroups = group.groups;
                    if (subGroups != null) {
                        group.groups = filterGroupTree(subGroups, allowedIds);
                    }
                }
            }
            return children;
        } else {
            return null;
        }
    }

    /**
     * A 403 answer shows the max-changes notice, on the UI thread when given an Activity, and
     * tells the caller to stop; any other answer, null included, returns false.
     */
    public static boolean handleForbidden(ContextWrapper activity, ApiResponse response) {
        if (response != null && response.statusCode == 403) {
            if (activity instanceof Activity)
                ((Activity) activity).runOnUiThread(new MaxChangesNotifier(activity));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called on every failed login; only with pro access does it send a license update and read
     * the gates' monitoring state.
     */
    public static void resetSession() {
        if (AppUtils.hasProAccess()) {
            PoibaseApp.getInstance().sendLicenseUpdate();
            if (!PoibaseApp.getInstance().primaryGate.isMonitored())
                PoibaseApp.getInstance().tertiaryGate.isMonitored();
        }
    }

    /**
     * Asks the server, without a session, for the version of the download called name; returns -1
     * when the request fails or the name is not listed.
     */
    public static int fetchVersion(String name) {
        String url = BaseUrlHolder.getBaseUrl() + "downloads/versions.json?name=" + name;
        ApiResponse response = ApiClient.sendRequest(url, "GET");
        int version = -1;
        if (response != null && response.statusCode == 200)
            try {
                JSONObject jsonobject = response.json.getJSONObject("versions");
                if (jsonobject != null)
                    version = jsonobject.optInt(name, -1);
            } catch (JSONException ex) {
            }
        return version;
    }

    /**
     * True when the group or any group below it holds a category id in ids; the subgroup loop
     * stops at the first hit. A null group or null ids gives false.
     */
    public static boolean containsAnyId(PoiCategoryGroup group, HashSet ids) {
        if (group == null || ids == null)
            return false;
        boolean flag = false;
        if (group.categories != null) {
            Iterator iterator = group.categories.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                PoiCategoryGroup.CategorySetting setting = (PoiCategoryGroup.CategorySetting) iterator.next();
                if (!ids.contains(setting.id))
                    continue;
                flag = true;
                break;
            } while (true);
        }
        if (!flag && group.groups != null) {
            Iterator iterator1 = group.groups.iterator();
            do {
                if (!iterator1.hasNext())
                    break;
                PoiCategoryGroup group1 = (PoiCategoryGroup) iterator1.next();
                flag = containsAnyId(group1, ids);
            } while (!flag);
        }
        return flag;
    }

    public static PoiApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Runs one login on its own thread while holding loginLock, so ensureAuthenticated callers
     * that could not get the lock block until it ends.
     */
    public final class LoginTask implements Runnable {
        public final PendingRequest config;

        public LoginTask(PendingRequest c) {
            config = c;
        }

        @Override
        public final void run() {
            boolean success;
            loginLock.lock();
            try {
                success = performLogin(PoiApiClient.this, config);
                // PostLoginTask starts only after the first successful login; later logins only
                // set the state.
                if (success) {
                    loginState.set(2);
                    if (!loginScheduled) {
                        loginScheduled = true;
                        PostLoginTask plt = new PostLoginTask();
                        Thread pt = new Thread(plt);
                        pt.setPriority(1);
                        pt.start();
                    }
                } else {
                    loginState.set(0);
                }
            } finally {
                // If performLogin threw, the state is still 1 here and goes back to 0, so waiters
                // do not wait forever; all waiters are woken in every case.
                if (loginState.get() == 1) {
                    loginState.set(0);
                }
                loginDone.signalAll();
                loginLock.unlock();
            }
            // The callback runs on this thread after the lock is released, so it can call request
            // methods that log in again without blocking on this task.
            LoginCallback listener = config.listener;
            if (listener != null) {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }
    }

    /**
     * Told the outcome of a login on the LoginTask thread.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Callbacks of a POI query: onPage once per page or batch before its POIs, then onPoi for each
     * POI; false from either stops the query.
     */
    public interface PoiVisitor {
        boolean onPage(int total, int offset, int limit, String currentDateTime, Object ctx);

        boolean onPoi(CampingPoi poi, Object ctx);
    }

    /**
     * Receives a category list: onTotal once with the server's total and time, then onCategory for
     * each category.
     */
    public interface CategoryVisitor {
        void onTotal(int total, String currentDateTime);

        void onCategory(Poi poi);
    }

    public static final class Paging {
        public int batchSize;
        public int pageOffset;
        public int pageLimit;
        public int pageCount;
        public int sortOrder;
        public int flags;
    }

    /**
     * Picks the client key by build variant, and the first matching check wins, in the order
     * variant four, offline, variant six, variant eight, pro access, then all others. getSecret
     * checks in the same order, so a build takes its key and secret from the same branch.
     */
    public static final class ApiKeys {
        public static String getPrimaryKey() {
            if (AppUtils.isVariantFour())
                return "CLIENT_ID_PLACEHOLDER_1";
            else if (AppUtils.isOfflineVersion())
                return "CLIENT_ID_PLACEHOLDER_2";
            else if (AppUtils.isVariantSix())
                return "CLIENT_ID_PLACEHOLDER_3";
            else if (AppUtils.isVariantEight())
                return "CLIENT_ID_PLACEHOLDER_4";
            else if (AppUtils.hasProAccess())
                return "CLIENT_ID_PLACEHOLDER_5";
            else
                return "CLIENT_ID_PLACEHOLDER_6";
        }

        public static String getSecret() {
            if (AppUtils.isVariantFour())
                return "CLIENT_SECRET_PLACEHOLDER_1_32B_";
            else if (AppUtils.isOfflineVersion())
                return "CLIENT_SECRET_PLACEHOLDER_2_32B_";
            else if (AppUtils.isVariantSix())
                return "CLIENT_SECRET_PLACEHOLDER_3_32B_";
            else if (AppUtils.isVariantEight())
                return "CLIENT_SECRET_PLACEHOLDER_4_32B_";
            else if (AppUtils.hasProAccess())
                return "CLIENT_SECRET_PLACEHOLDER_5_32B_";
            else
                return "CLIENT_SECRET_PLACEHOLDER_6_32B_";
        }
    }
}
