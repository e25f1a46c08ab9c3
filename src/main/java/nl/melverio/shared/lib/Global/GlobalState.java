/*
 * Serves as the app-wide Application object that lazily holds one Volley request queue, one
 * preferences file, one Ads instance and one image loader, and builds HTTP requests against a
 * server URL read from the host app's resources. The request helpers build a URL or body from a
 * page path and a parameter map, then add the request to the shared queue. The queue and the other
 * holders are created on first use with whichever context is passed then, and are kept afterwards.
 * The JSON-array fetch stores each successful response in the preferences under its page path, and
 * the synchronous overload reads that cache back, so screens can show the last stored data while a
 * fresh copy loads.
 */
package nl.melverio.shared.lib.Global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.ads.Ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to be able to use global variables.
 */
public class GlobalState extends Application
{
    /**
     * This is a key, not a value: the preference entry under this name holds the chosen user type
     * as an int (0, 1 or 2 in Settings). Landing checks whether the entry exists to decide between
     * the menu and the settings screen.
     */
    public static String userType = "userType";
    Ads                  ads;
    ImageLoader          imageLoader;
    RequestQueue         requestQueue;
    // Shared preferences saved
    SharedPreferences sharedPreferences;

    /**
     * Looks the string resource up by name in the calling context's package, so each app built on
     * this library supplies its own server_url. If it is absent, getIdentifier yields 0 and
     * getString throws Resources.NotFoundException.
     */
    public static String serverUrl(Context context)
    {
        return context.getResources().getString(context.getResources().getIdentifier("server_url", "string", context.getPackageName()));
    }

    public RequestQueue getRequestQueue(Context context)
    {
        // Created once on the first call and later contexts are ignored, so every helper below
        // shares this single queue and cancelAllRequests reaches all of them.
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Untyped result hook: callers get a JSONArray from getJSonArray and a Bitmap or a VolleyError
     * from getImage, and must cast.
     */
    public interface CallBack
    {
        void callBack(Object obj);
    }

    public SharedPreferences getSharedPreferences(Context context)
    {
        if (sharedPreferences == null)
        {
            // The file name comes from the app_name resource of this Application's package, while
            // the passed context only opens it; the instance is cached, so every later call
            // returns the same file.
            sharedPreferences = context.getSharedPreferences(getResources().getString(getResources().getIdentifier("app_name", "string", this.getPackageName())), Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Returns the copy cached by the last successful fetch of this page, not the result of the
     * request started just above. That request runs asynchronously, and only its callback sees
     * fresh data. On first use nothing is stored, so parsing the null string ends in one of the
     * catches, an error toast is shown and null is returned.
     */
    public JSONArray getJSonArray(final String page, Context context, CallBack callBack)
    {
        getJSonArray(page, new HashMap<String, String>(), context, callBack);
        String myJSON = getSharedPreferences(context).getString(page, null);

        JSONArray jsonArray = null;
        try
        {
            jsonArray = new JSONArray(myJSON);
        }
        catch (JSONException e)
        {
            loadErrorToast(context);
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            loadErrorToast(context);
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void loadErrorToast(Context context)
    {
        Toast.makeText(context, context.getString(R.string.error_tijdens_laden), Toast.LENGTH_SHORT).show();
    }

    public Ads getAds(Context context)
    {
        if (ads == null)
        {
            ads = new Ads(context);
        }
        return ads;
    }

    public void getJSonArray(final String page, Map<String, String> params, final Context context, final CallBack callBack)
    {
        // The query string is built by plain concatenation. For example, page "/news" with only
        // lang=en gives server_url + "/news?lang=en", and an empty map on a Dutch device leaves a
        // bare trailing "?".
        String requestURL = serverUrl(context) + page + "?";

        // Place the locale parameter
        String def = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Reads the system locale rather than the app's configuration; any language other than
        // Dutch asks the server for English. The entry is written into the caller's map, so a
        // reused map keeps it.
        if (!def.equals("nl"))
        {
            params.put("lang", "en");
        }

        // Place the other parameters in the url.
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, String> pair = it.next();
            requestURL += pair.getKey() + "=" + pair.getValue();
            if (it.hasNext())
            {
                requestURL += "&";
            }
        }
        JsonArrayRequest myRequest = new JsonArrayRequest
                (
                        Request.Method.GET,
                        requestURL,
                        new Response.Listener<JSONArray>()
                        {
                            @Override
                            public void onResponse(JSONArray response)
                            {
                                try
                                {
                                    // Caches the raw response under the page path so the
                                    // synchronous overload can return it later. An
                                    // OutOfMemoryError while serialising or storing a large array
                                    // is swallowed, so the callback still runs.
                                    getSharedPreferences(context).edit().putString(page, response.toString()).apply();
                                }
                                catch (OutOfMemoryError e)
                                {
                                    e.printStackTrace();
                                }
                                callBack.callBack(response);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // Failures are only logged: the callback is not invoked, so
                                // callers get no signal and the cache keeps its previous value.
                                error.printStackTrace();
                            }
                        }
                )
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
        // A 10 second timeout with zero retries means a slow server fails after one attempt
        // instead of being asked again.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        getRequestQueue(context).add(myRequest);
    }

    /**
     * Sends params as a form-encoded body through Volley's getParams and hands the raw response
     * string to the listener; doPost below sends the same map as a JSON object instead.
     */
    public void Post(Context context, final Map<String, String> params, String page, Response.Listener
            responseListener, Response.ErrorListener errorListener)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl(context) + page, responseListener, errorListener)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                return params;
            }
        };
        getRequestQueue(context).add(stringRequest);
    }

    public void doPost(Context context, final Map<String, String> params, String page, Response.Listener
            responseListener, Response.ErrorListener errorListener)
    {
        // The map becomes the JSON request body, for example
        // {"rol":"loper","teltype":"android",...} when called from Login.registerServer, and the
        // listener receives a JSONObject.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl(context) + page,
                new JSONObject(params), responseListener, errorListener);
        getRequestQueue(context).add(jsonObjectRequest);
    }

    public void doGet(Context context, Map<String, String> params, String page, Response.Listener
            responseListener, Response.ErrorListener errorListener)
    {
        // Uses the same URL building as getJSonArray, but adds no lang parameter, sets no custom
        // retry policy and caches nothing.
        String requestURL = serverUrl(context) + page + "?";

        // Place the other parameters in the url.
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, String> pair = it.next();
            requestURL += pair.getKey() + "=" + pair.getValue();
            if (it.hasNext())
            {
                requestURL += "&";
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestURL, responseListener, errorListener);
        getRequestQueue(context).add(jsonObjectRequest);
    }

    public void cancelAllRequests(Context context)
    {
        // The filter accepts every request, so all pending work in the shared queue is dropped,
        // including image loads and requests started by other screens.
        getRequestQueue(context).cancelAll(new RequestQueue.RequestFilter()
        {
            @Override
            public boolean apply(Request<?> request)
            {
                return true;
            }
        });
    }

    public ImageLoader getImageLoader(Context context)
    {
        if (imageLoader == null)
        {
            // Shares the request queue, so cancelAllRequests also affects image fetches made
            // through this loader.
            imageLoader = new DiskImageCache(getRequestQueue(context), context);
        }
        return imageLoader;
    }

    public void getImage(String url, Context context, final CallBack callBack, final CallBack errorCallback)
    {
        // A maximum width and height of 0 tell Volley to decode the image at full size.
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        callBack.callBack(response);
                    }
                },
                0,
                0,
                null,
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error)
                    {
                        errorCallback.callBack(error);
                    }
                });
        getRequestQueue(context).add(imageRequest);
    }

    public static SimpleDateFormat getDateFormat(Context context)
    {
        // Builds a new formatter on every call from the host app's date_time_format pattern, so
        // callers never share one SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(context.getResources().getString(context.getResources().getIdentifier("date_time_format", "string", context.getPackageName())));
    }
}
