package nl.melverio.shared.lib.ads;

import android.content.ActivityNotFoundException;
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
    // The bitmap on screen, set on the UI thread. A click opens the url paired with it.
    Bitmap shown;

    /**
     * The Handler binds to the looper of the constructing thread. Posted runnables run there,
     * which is why setImageBitmap is posted rather than called from the rotation thread.
     */
    Handler handler = new Handler();

    CopyOnWriteArrayList<String> adsUrls;
    CopyOnWriteArrayList<Bitmap> adBitmaps;

    private final Context context;

    Thread rotation;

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

        // Both lists are shuffled with the same seed, so each url keeps its bitmap's position. The
        // rotation starts when the view is attached, after the shuffle.
        long seed = new Random().nextLong();
        Collections.shuffle(adsUrls, new Random(seed));
        Collections.shuffle(adBitmaps, new Random(seed));

        setAdjustViewBounds(true);
        // The 200 px minimum height keeps the view from collapsing to zero before a bitmap is set.
        setMinimumHeight(200);

    }

    // Cycles through the ad bitmaps until the view is detached.
    private void startImageRotation() {
        rotation = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {

                    // The loop walks a snapshot of the list, so concurrent adds never throw. New
                    // bitmaps appear on the next pass.
                    for (final Bitmap adBitmap : adBitmaps) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(adBitmap);
                                shown = adBitmap;
                            }
                        });

                        try {
                            Thread.sleep(adDelay);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        });
        rotation.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotation == null && ads != null) {
            startImageRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the rotation thread, which would otherwise run on and keep the view and its
        // activity.
        if (rotation != null) {
            rotation.interrupt();
            rotation = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Another AdsView may have shuffled the shared lists since the bitmap was shown, so the url
        // is taken at the bitmap's present position. Before any bitmap is shown, nothing opens.
        int index = adBitmaps.indexOf(shown);
        if (index < 0 || index >= adsUrls.size()) {
            return;
        }
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(adsUrls.get(index)));
        try {
            getContext().startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
