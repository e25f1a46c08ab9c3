package nl.melverio.shared.lib.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.melverio.shared.lib.Global.GlobalState;

public class AdsView extends ImageView implements View.OnClickListener {

    Ads ads;

    int adDelay = 3000;
    int i = 0;

    /**
     * The Handler binds to the looper of the constructing thread. Posted runnables run there,
     * which is why setImageBitmap is posted rather than called from the rotation thread.
     */
    Handler handler = new Handler();

    CopyOnWriteArrayList<String> adsUrls;
    CopyOnWriteArrayList<Bitmap> adBitmaps;

    private final Context context;

    public AdsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;

        if (!isInEditMode()) {
            init();
        }
    }

    public AdsView(Context context) {
        super(context);

        this.context = context;

        init();
    }

    private void init() {

        GlobalState globalState = (GlobalState) context.getApplicationContext();

        ads = globalState.getAds(context);

        setOnClickListener(this);

        // These are the Ads object's own lists, so ads added later become visible here.
        adsUrls = globalState.getAds(context).adsUrls;
        adBitmaps = globalState.getAds(context).adBitmaps;

        startImageRotation();

        Random random = new Random();
        Collections.shuffle(adsUrls, random);
        Collections.shuffle(adBitmaps, random);

        setAdjustViewBounds(true);
        // The 200 px minimum height keeps the view from collapsing to zero before a bitmap is set.
        setMinimumHeight(200);

    }

    // Endlessly cycles through the ad bitmaps; i holds the index of the ad being shown.
    private void startImageRotation() {
        new Thread(new Runnable() {
            public void run() {
                while (true) {

                    // The loop walks a snapshot of the list, so concurrent adds never throw. New
                    // bitmaps appear on the next pass.
                    for (final Bitmap adBitmap : adBitmaps) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(adBitmap);
                            }
                        });

                        try {
                            Thread.sleep(adDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // i is written on this thread and read by onClick on the UI thread.
                        i++;
                    }

                    i = 0;
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // i is read once, so the bounds check and get use the same value. If i is past the end of
        // adsUrls, the click is ignored. For example, with 3 URLs and i = 3, nothing opens.
        int index = i;
        if (index >= adsUrls.size()) {
            return;
        }
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse(adsUrls.get(index)));
        getContext().startActivity(viewIntent);
    }
}
