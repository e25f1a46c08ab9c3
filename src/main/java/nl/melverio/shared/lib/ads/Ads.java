/*
 * Fetches the ad list from /ads and downloads each ad's image, collecting click-through urls and
 * bitmaps into two public lists. The constructor starts the fetch, so both lists begin empty and
 * fill in later through callbacks.
 */
package nl.melverio.shared.lib.ads;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.CopyOnWriteArrayList;

import nl.melverio.shared.lib.Global.GlobalState;

import org.json.JSONArray;
import org.json.JSONException;

public class Ads {

    /**
     * Copy-on-write lists let callbacks add entries while readers iterate over a snapshot.
     */
    public CopyOnWriteArrayList<String> adsUrls = new CopyOnWriteArrayList<String>();
    public CopyOnWriteArrayList<Bitmap> adBitmaps = new CopyOnWriteArrayList<Bitmap>();

    String adsUrl = "/ads";

    GlobalState globalState;
    Context context;

    public Ads(Context context) {
        globalState = (GlobalState)context.getApplicationContext();

        this.context = context;

        getAds();
    }

    private void getAds() {
        // The returned array is ignored, so only data passed to the callback is used.
        globalState.getJSonArray(adsUrl, context, new GlobalState.CallBack() {
            @Override
            public void callBack(Object o) {
                JSONArray adsJSON = (JSONArray)o;

                getAdImages(adsJSON);
            }
        });
    }

    private void getAdImages(JSONArray adsJSON) {
        // Each url is appended with its bitmap as the callback fires, so a position in adBitmaps
        // matches the same position in adsUrls. Failed downloads and entries without "url" add
        // nothing.
        for (int i = 0; i< adsJSON.length(); i++) {
            try {
                final String url = adsJSON.getJSONObject(i).getString("url");
                globalState.getImage(adsJSON.getJSONObject(i).getString("image"), context, new GlobalState.CallBack() {
                    @Override
                    public void callBack(Object bitMap) {
                        // The two adds are separate steps, so a reader between them sees adsUrls
                        // one entry longer than adBitmaps.
                        adsUrls.add(url);
                        adBitmaps.add((Bitmap)bitMap);
                    }
                }, new GlobalState.CallBack() {
                    @Override
                    public void callBack(Object o) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
