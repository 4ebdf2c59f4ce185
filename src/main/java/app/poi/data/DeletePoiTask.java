/*
 * Deletes one POI on the server and toasts the outcome on the activity's UI thread. It needs a
 * logged-in session with a session parameter and sends a DELETE for ps/pois/<id>.json with the
 * URL-encoded reason. After a missing or non-200 response it re-authenticates and retries once.
 * Success counts only when the JSON field deleted equals 1, and then the POI is removed from the
 * bitmap cache.
 */
package app.poi.data;

import android.app.Activity;
import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.SpeedCamUpdateThread;

import app.routing.AppUtils;
import app.routing.PointIndex;
import iconcache.IconCaches;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public final class DeletePoiTask implements Runnable
{
	public final PoiApiClient session;
	public final String reason;
	public final Activity activity;
	public final int poiId;

	@Override
	public void run()
	{
		String reason = "";

		try
        {
			// If encoding fails, the reason stays empty and the request still goes out.
			reason = URLEncoder.encode(this.reason, StandardCharsets.UTF_8.name());
		}
        catch (UnsupportedEncodingException e)
        {
		}

		PoiApiClient session = this.session;
		boolean deleted = false;

        if (session.isLoggedIn(true) && reason != null)
        {
            if (session.sessionParamName != null && session.sessionId != null)
            {
                PoiQuery params = new PoiQuery();
                // Already percent-encoded, since buildQueryString does not encode. With poiId 42
                // the URL ends "ps/pois/42.json?reason=<encoded>&<sessionParamName>=<sessionId>",
                // followed by any other non-null parameters.
                params.reason = reason;
                params.customKey = session.sessionParamName;
                params.customValue = session.sessionId;

                String query = ApiClient.buildQueryString(params.buildParams(false));
                String url = BaseUrlHolder.getBaseUrl() + "ps/pois/" + (this.poiId) + ".json" + query;

                // Must run off the main thread: there execute returns null, which ends in the
                // unsuccessful toast.
                ApiClient.ApiResponse response = ApiClient.sendRequest(url, "DELETE");

                // When handleForbidden returns true, no retry happens and deleted stays false.
                if (!PoiApiClient.handleForbidden(activity, response))
                {

                    if (response == null || response.statusCode != 200)
                    {
                        if (session.ensureAuthenticated(true))
                        {
                            response = ApiClient.sendRequest(url, "DELETE");
                        }
                    }

                    if (response != null && response.statusCode == 200)
                    {
                        try
                        {
                            if (response.json != null)
                            {
                                response.json.toString();
                                // A missing or non-integer deleted field throws JSONException and
                                // counts as not deleted.
                                if (response.json.getInt("deleted") == 1) deleted = true;
                            }
                        }
                        catch (JSONException ex)
                        {
                            AtomicInteger counter = AppUtils.idCounter;
                        }
                    }
                }
            }
        }


		String statusText;

		if (deleted)
        {
			statusText = activity.getString(R.string.deletion_successful);

			IconCaches.bitmapCache.removePoi(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), this.poiId);
		}
        else
        {
			statusText = activity.getString(R.string.deletion_unsuccessful);
		}

		PointIndex poiCache = SpeedCamUpdateThread.poiCache;
		SpeedCamUpdateThread.FetchTimes.lastRequestTime = 1L;

        final String text = statusText;
        activity.runOnUiThread(new Runnable()
        {
			@Override
			public void run()
            {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
	}

	public DeletePoiTask(int poiId, Activity activity, PoiApiClient session, String reason)
    {
		this.session = session;
		this.reason = reason;
		this.activity = activity;
		this.poiId = poiId;
	}
}
