/*
 * Static HTTP and crypto helpers that share one lazily built OkHttp client. postForm and
 * sendRequest build a Request whose URL first passes through the app settings'
 * replaceSessionParam. They hand it to execute, which sends it synchronously on the calling thread
 * and parses the first body line as JSON. execute returns null for any failure or non-2xx status,
 * shows a one-time maintenance dialog on a 503, and shows a toast for some 401 bodies.
 */
package app.poi.data;

import android.os.Looper;
import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

import app.routing.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ApiClient
{
	/**
	 * Built by getClient on first use and reused while non-null.
	 */
	public static OkHttpClient client;
	/**
	 * Set when the first 503 dialog is posted, so later 503s show nothing; nothing in this class
	 * sets it back to false.
	 */
	public static boolean maintenanceShown;

    /**
     * Joins entries as name=value with '&' and skips null values, without URL-encoding, so values
     * must already be encoded. The '?' is always prepended: [(a,1),(b,null),(c,2)] gives
     * "?a=1&c=2", and an empty or all-null list gives "?".
     */
    public static String buildQueryString(ArrayList<NameValue> params)
    {
        String query = "";

        for (Iterator iter = params.iterator(); iter.hasNext(); )
        {
            NameValue param = (NameValue) iter.next();

            if (param.value != null)
            {
                if (query.length() > 0) query += "&";

                query = query + param.name + "=" + param.value;
            }
        }

        return "?" + query;
    }

    /**
     * Returns the HMAC-SHA256 of value as 64 lowercase hex characters, or null on any caught
     * failure, including a null key or value. The key is encoded with the charset named by
     * UTF-8, the value with the platform default.
     */
    public static String hmacSha256Hex(String key, String value)
    {

        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec k = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8.name()), mac.getAlgorithm());
            mac.init(k);
            byte[] digest = mac.doFinal(value.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest)
            {
                // Adding 256 forces three hex digits, and dropping the first keeps leading zeros:
                // byte 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255, giving 511, "1ff",
                // then "ff".
                hexString.append(Integer.toString((aDigest & 0xff) + 256, 16).substring(1));
            }
            return hexString.toString();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException | NullPointerException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Key and IV bytes come from the platform default charset; any exception the cipher raises for
     * them, or for the input, is caught and returns null.
     */
    public static byte[] aesEncrypt(String text, String aesKey, String aesIv)
    {
        if (text == null) return null;

        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES/CBC/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            int len = text.length();
            // Rounds up to whole 16-char blocks: length 20 gives 16*(1+1)=32, so 12 NULs are
            // appended; 32 stays 32, and 0 stays 0.
            int lenPadded = 16 * (len / 16 + (len % 16 == 0 ? 0 : 1));

            // pad with zero characters up to the block size
            while (text.length() != lenPadded)
            {
                text += (char) 0;
            }

            // Padding counts chars, not bytes, so each char must encode to one byte; otherwise the
            // byte length can miss a block boundary, and doFinal's IllegalBlockSizeException
            // returns null.
            return cipher.doFinal(text.getBytes());
        }
        catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Timeouts are 100 s to connect and 90 s for reads and writes; the pool keeps up to 5 idle
     * connections for 5 minutes.
     */
    public static OkHttpClient getClient()
    {
        if (client == null)
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(100L, unit);
            builder.writeTimeout(90L, unit);
            builder.readTimeout(90L, unit);
            builder.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));
            client = builder.build();
        }

        return client;
    }

    /**
     * With null params it sends a plain GET, the Request.Builder default. Otherwise it POSTs a
     * multipart form, leaving out entries with a null name or a null or empty value. Any exception
     * gives null.
     */
    public static ApiResponse postForm(String urlString, List<NameValue> params)
    {
        try
        {
            Request request;

            if (params == null)
            {
                Request.Builder builder = new Request.Builder();
                builder.url(PoibaseApp.getInstance().settings.replaceSessionParam(urlString));
                request = builder.build();
            }
            else
            {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                for (Iterator iter = params.iterator(); iter.hasNext(); )
                {
                    NameValue param = (NameValue) iter.next();

                    if (param.name == null) continue;

                    String p = param.value;

                    if (p != null && p.length() > 0)
                    {
                        builder.addFormDataPart(param.name, p);
                    }
                }

                MultipartBody body = builder.build();
                Request.Builder builder2 = new Request.Builder();
                builder2.url(PoibaseApp.getInstance().settings.replaceSessionParam(urlString));
                builder2.method("POST", body);
                request = builder2.build();
            }

            return execute(request);
        }
        catch (Exception e)
        {
            AtomicInteger counter = AppUtils.idCounter;
            return null;
        }
    }

    public static ApiResponse execute(Request request)
    {
        HttpUrl url = request.url();
        Response resp = null;
        // A blocking call on the Android main thread is refused: null comes back before anything
        // is sent, so callers must run on a worker thread.
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();

        if (isMainThread)
        {
            return null;
        }

        OkHttpClient client = getClient();

        try
        {
            resp = client.newCall(request).execute();

            ApiResponse response = new ApiResponse();
            response.statusCode = resp.code();

            // The dialog shows only for the first 503 while an activity is live. The flag is set
            // before posting so later 503s queue no second dialog; with no activity it stays
            // false, so a later 503 tries again.
            if (!ApiClient.maintenanceShown && resp.code() == 503)
            {
                if (BaseActivity.activityRef != null && BaseActivity.activityRef.get() != null)
                {
                    ApiClient.maintenanceShown = true;
					BaseActivity.activityRef.get().runOnUiThread(new Runnable()
                    {
						@Override
						public void run()
                        {
							AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.server_maintenance));
						}
					});
                }
            }

            boolean success = resp.isSuccessful();
            ResponseBody body = resp.body();


            if (success)
            {
                if (body != null && body.byteStream() != null)
                {
                    // Only the first line is parsed, so JSON spread over several lines makes
                    // JSONObject throw and the catch returns null. An empty body leaves json null
                    // but still returns the response.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream(), StandardCharsets.UTF_8.name()), 65536);
                    String line = reader.readLine();

                    if (line != null)
                    {
                        JSONObject json = new JSONObject(line);
                        response.json = json;
                    }

                    return response;
                }

                return null;
            }
            else
            {
                if (body != null && body.byteStream() != null)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream(), StandardCharsets.UTF_8.name()), 65536);
                    String line = reader.readLine();

                    // Every non-2xx status returns null; a 401 whose first body line contains the
                    // marker also posts the str_loginactivity_checkpw toast.
                    if (resp.code() == 401)
                    {
                        if (line.contains("0x7f1a"))
                        {
                            AppUtils.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(PoibaseApp.getInstance(), PoibaseApp.getInstance().getString(R.string.str_loginactivity_checkpw), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
                return null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            e.toString();

            return null;
        }
        finally
        {
            // Runs on every path, including the early returns, releasing the response only after
            // its body has been read.
            if (resp != null) resp.close();
        }
    }

    /**
     * POST in any letter case returns null without sending. Exactly "DELETE" sends a DELETE, and
     * any other method, including lowercase "delete", sends a GET.
     */
    public static ApiResponse sendRequest(String pathAndQuery, String method)
    {
        if (method.compareToIgnoreCase("POST") == 0) return null;

        ApiResponse response = null;

        try
        {
            Request.Builder builder = new Request.Builder();
            builder.url(PoibaseApp.getInstance().settings.replaceSessionParam(pathAndQuery));

            if (method.equals("DELETE"))
            {
                builder.delete();
            }
            else
            {
                builder.method("GET", null);
            }

            Request request = builder.build();
            response = execute(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    // --- Models ---

    public static final class ApiResponse
    {
        /**
         * Only execute sets it, and execute returns an instance only for 2xx statuses, so any
         * non-null response has a code from 200 to 299.
         */
        public int statusCode;
        public JSONObject json;
    }
}
