package nl.melverio.shared.lib.Landing;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import nl.melverio.shared.lib.CustomActivity;
import nl.melverio.shared.lib.Global.GlobalState;

/**
 * Landing page, required to load the configurations.
 */
public abstract class Landing extends CustomActivity
{
    /**
     * This is the splash delay in milliseconds.
     */
    int duration = 500;
    Handler handler = new Handler();
    int splashDrawable;

    public Landing(int splashDrawable)
    {
        this.splashDrawable = splashDrawable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(getResources().getDrawable(splashDrawable));
        setContentView(imageView);

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The route depends only on whether the userType key exists, not on its value.
                if (globalState.getSharedPreferences(getApplicationContext()).contains(GlobalState.userType))
                {
                    gotoMenu();
                }
                else
                {
                    gotoSettings();
                }
                // finish removes the splash, so back from the next screen does not return to it.
                finish();
            }
        }, duration);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Leaving the splash before the delay ends cancels the route to the next screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Go to menu bar of the specific app, after configurations are saved.
     */
    protected abstract void gotoMenu();

    /**
     * Go to settings menu of the specific app, when no user type is saved yet.
     */
    protected abstract void gotoSettings();
}
