/*
 * Loads the user's revision statistics and community setting on a background thread. First it
 * pages through the revisions endpoint, 800 entries per request, sorting each revision by status
 * into total and current-month counters stored in a Paging object. Then it reads the profile's
 * community drawing flag. Both results go to the UI thread in a UiUpdateRunnable. A null Paging
 * signals a failed load and leads to an error dialog.
 */
package de.calrenix.poibase.gui;

import android.widget.CheckBox;
import android.widget.TextView;

import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;

import java.nio.charset.StandardCharsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class StatsLoader implements Runnable
{
    public final ChangesActivity activity;
    public final TextView totalConfirmedView, totalUnconfirmedView, totalDeniedView,
            monthConfirmedView, monthUnconfirmedView, monthDeniedView;
    public final CheckBox communityBox;

    public StatsLoader(ChangesActivity activity,
        TextView totalConfirmedView, TextView totalUnconfirmedView, TextView totalDeniedView,
        TextView monthConfirmedView, TextView monthUnconfirmedView, TextView monthDeniedView,
        CheckBox communityBox)
    {
        this.activity = activity;
        this.totalConfirmedView = totalConfirmedView;
        this.totalUnconfirmedView = totalUnconfirmedView;
        this.totalDeniedView = totalDeniedView;
        this.monthConfirmedView = monthConfirmedView;
        this.monthUnconfirmedView = monthUnconfirmedView;
        this.monthDeniedView = monthDeniedView;
        this.communityBox = communityBox;
    }

    @Override
    public void run() {
        PoiApiClient client = PoiApiClient.INSTANCE;
        Long since = 0L;
        // Stays null unless every page loads and parses, which is how UiUpdateRunnable tells
        // failure from success.
        PoiApiClient.Paging result = null;

        // Without a session, no revisions are requested and the result stays null.
        if (client.sessionParamName != null && client.sessionId != null) {
            AtomicBoolean lastPage = new AtomicBoolean(false);
            // The Paging fields serve as counters. pageOffset, pageLimit and sortOrder hold the
            // confirmed, unconfirmed and denied totals. batchSize, pageCount and flags hold the
            // same three counts for this month.
            PoiApiClient.Paging counts = new PoiApiClient.Paging();
            String baseUrl = BaseUrlHolder.getBaseUrl() + "ps/pois/revisions.json?"
                    + client.sessionParamName + "=" + client.sessionId;
            String url;

            if (since > 0L) {
                String sinceDate = AppUtils.formatIsoDate(Math.max(since.longValue(), 31536000L));
                try {
                    // The ISO date is URL-encoded because its characters such as ':' and '+' would
                    // otherwise break the query string.
                    sinceDate = URLEncoder.encode(sinceDate, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    AtomicInteger counter = AppUtils.idCounter;
                }
                url = baseUrl + "&since=" + sinceDate;
            } else {
                Calendar start = Calendar.getInstance();
                // When no since value is set, a fixed calendar date is the lower bound of the
                // revision query.
                start.set(2016, 2, 1);
                String sinceDate = AppUtils.formatIsoDate(start.getTimeInMillis());
                try {
                    sinceDate = URLEncoder.encode(sinceDate, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    AtomicInteger counter = AppUtils.idCounter;
                }
                url = baseUrl + "&since=" + sinceDate;
            }

            // first day of the current month
            Calendar monthStart = Calendar.getInstance();
            monthStart.setTime(new Date());
            // Sets day 1 at 00:00:00 of the current month.
            monthStart.set(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1, 0, 0, 0);
            // Calendar.set leaves milliseconds untouched, so they are cleared here; otherwise the
            // boundary would carry the current time's milliseconds.
            monthStart.set(Calendar.MILLISECOND, 0);

            int page = 0;
            boolean failed = false;
            do {
                // Each request asks for 800 entries at offset page*800: page 0 at 0, page 1 at
                // 800, page 2 at 1600.
                String pageUrl = url + "&userid[poibase]=" + client.userId + "&limit=" + Integer.toString(800)
                        + "&offset=" + Integer.toString(page * 800);
                ApiClient.ApiResponse response = ApiClient.sendRequest(pageUrl, "GET");
                // On a failed request, it re-authenticates once and retries the same page only if
                // that succeeds.
                if ((response == null || response.statusCode != 200) && client.ensureAuthenticated(true)) {
                    response = ApiClient.sendRequest(pageUrl, "GET");
                }
                // A failure after the retry drops all counts from earlier pages, and the result
                // stays null.
                if (response == null || response.statusCode != 200) {
                    failed = true;
                    break;
                }

                try {
                    JSONObject list = response.json.getJSONObject("list");
                    int total = list.getInt("total");
                    // Uses the offset and limit the server reports. With total 1700, offsets 0 and
                    // 800 continue, and offset 1600 (1600+800 >= 1700) ends the loop after three
                    // requests.
                    if (list.getInt("offset") + list.getInt("limit") >= total) {
                        lastPage.set(true);
                    }
                    JSONArray revisions = list.getJSONArray("revisions");
                    for (int i = 0; i < revisions.length(); i++) {
                        JSONObject revision = revisions.getJSONObject(i);
                        String status = revision.getString("status");
                        int latest = revision.getInt("latest");
                        // "stable" and "changeConfirmed" both count as confirmed. Statuses that
                        // match none of the branches are not counted at all.
                        if (status.compareTo("stable") == 0 || status.compareTo("changeConfirmed") == 0) {
                            // confirmed
                            counts.pageOffset++;
                            // after() is strict, so a revision created exactly at midnight on the
                            // 1st is not counted as this month.
                            if (AppUtils.parseIsoDate(revision.getString("created")).after(monthStart.getTime())) {
                                counts.batchSize++;
                            }
                        } else if (status.compareTo("changeNotConfirmed") == 0) {
                            // denied
                            counts.sortOrder++;
                            if (AppUtils.parseIsoDate(revision.getString("created")).after(monthStart.getTime())) {
                                counts.flags++;
                            }
                        } else if (latest == 1
                                && (status.compareTo("pending") == 0 || status.compareTo("unfinished") == 0)) {
                            // not yet confirmed
                            if (AppUtils.parseIsoDate(revision.getString("created")).after(monthStart.getTime())) {
                                counts.pageCount++;
                            }
                            counts.pageLimit++;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed page ends the loop and marks the whole load as failed.
                    lastPage.set(true);
                    failed = true;
                }
                page++;
            } while (!lastPage.get());

            if (!failed) {
                result = counts;
            }
        }

        PoiApiClient userClient = PoiApiClient.INSTANCE;
        Boolean enabled = null;

        // Reads the profile only when logged in with a complete session; otherwise enabled stays
        // null and the checkbox keeps its layout state.
        if (userClient.isLoggedIn(true) && userClient.userResource != null
                && userClient.sessionParamName != null && userClient.sessionId != null) {
            String profileUrl = userClient.userResource;
            // the profile URL with its 5-character suffix replaced by the JSON endpoint
            String userUrl = profileUrl.substring(0, profileUrl.length() - 5) + ".json?"
                    + userClient.sessionParamName + "=" + userClient.sessionId;
            ApiClient.ApiResponse response = ApiClient.sendRequest(userUrl, "GET");
            // Retries once after a successful re-authentication, as for the revision pages.
            if ((response == null || response.statusCode != 200) && userClient.ensureAuthenticated(true)) {
                response = ApiClient.sendRequest(userUrl, "GET");
            }
            if (response != null && response.statusCode == 200) {
                try {
                    JSONObject user = response.json.getJSONObject("user");
                    JSONObject drawing;
                    // org.json's getJSONObject throws when a key is missing, so a profile without
                    // the drawing object ends in the catch with enabled null.
                    if (user != null && (drawing = user.getJSONObject("poi_community_drawing")) != null) {
                        enabled = drawing.getInt("enabled") == 1;
                    }
                } catch (JSONException e) {
                    enabled = null;
                }
            }
        }

        // The UI views may only be touched on the UI thread, so results are handed over through
        // runOnUiThread.
        activity.runOnUiThread(new UiUpdateRunnable(StatsLoader.this, result, enabled));
    }
}
