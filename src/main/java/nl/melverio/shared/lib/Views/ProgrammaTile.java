/*
 * Shows the next two timetable events from the /whatsnext data, plus a weather image that opens a
 * web page. The constructor inflates the layout, loads data outside the layout editor and routes
 * clicks on both event views to onClick. loadData fills the views and requests the weather image.
 * A weather-image click opens weatherUrl in a viewer; any other click goes to openTimeTable, which
 * subclasses supply.
 */
package nl.melverio.shared.lib.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.TimeTable.Event;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ProgrammaTile extends FrameLayout implements View.OnClickListener {

    String page = "/whatsnext";

    /**
     * Subclasses set this to the page the weather image opens; onClick parses it as the Intent's
     * data.
     */
    protected String weatherUrl = "";
    protected Context context;

    /**
     * Filled by loadData from array entries 0 and 1, for subclasses to use in openTimeTable.
     */
    protected Event firstEvent;
    protected Event secondEvent;

    String weatherImageUrl;

    GlobalState globalState;

    public ProgrammaTile(Context context, AttributeSet attrs, String weatherImageUrl) {
        super(context, attrs);

        inflate(getContext(), R.layout.menu_programma_tile, this);

        this.context = context;
        // Set before getData, whose cached data loads the weather image at once.
        this.weatherImageUrl = weatherImageUrl;

        if (!isInEditMode()) {
            getData();
        }

        findViewById(R.id.menu_programma_next_event_1).setOnClickListener(this);
        findViewById(R.id.menu_programma_next_event_2).setOnClickListener(this);

    }

    private void getData() {
        globalState = (GlobalState) context.getApplicationContext();

        JSONArray data = globalState.getJSonArray(page, context, new GlobalState.CallBack() {
            @Override
            public void callBack(Object o) {
                JSONArray nextJSON = (JSONArray)o;

                loadData(nextJSON);
            }
        });

        // A non-null array is shown at once, and the callback above shows any array delivered
        // later, so loadData can run more than once.
        if (data != null) {
            loadData(data);
        }

    }

    private void loadData(final JSONArray nextJSON) {
        try {

            final ImageView weatherImage = (ImageView) findViewById(R.id.menu_programma_weather_image);

            // The image is fetched again on every loadData call. The error callback does nothing,
            // so a failed fetch leaves the layout's image with no click listener.
            globalState.getImage(weatherImageUrl, context, new GlobalState.CallBack() {
                @Override
                public void callBack(Object bitmap) {
                    weatherImage.setImageBitmap((Bitmap) bitmap);
                    // The listener is attached only once a bitmap arrives, so the weather image is
                    // not clickable before then.
                    weatherImage.setOnClickListener(ProgrammaTile.this);
                }
            }, new GlobalState.CallBack() {
                @Override
                public void callBack(Object o) {

                }
            });

            firstEvent = new Event(context, nextJSON.getJSONObject(0));

            TextView name1 = (TextView) findViewById(R.id.menu_programma_next_event_name_1);

            name1.setText(firstEvent.name);

            TextView location1 = (TextView) findViewById(R.id.menu_programma_next_event_location_1);
            location1.setText(firstEvent.location);

            TextView time1 = (TextView) findViewById(R.id.menu_programma_next_event_time_1);
            time1.setText(firstEvent.startDateText);

            // An array with fewer than two entries throws JSONException here after the first event
            // is already shown. The catch logs it, and the second row keeps its old text.
            secondEvent = new Event(context, nextJSON.getJSONObject(1));

            TextView name2 = (TextView) findViewById(R.id.menu_programma_next_event_name_2);

            name2.setText(secondEvent.name);

            TextView location2 = (TextView) findViewById(R.id.menu_programma_next_event_location_2);
            location2.setText(secondEvent.location);

            TextView time2 = (TextView) findViewById(R.id.menu_programma_next_event_time_2);
            time2.setText(secondEvent.startDateText);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_programma_weather_image) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(weatherUrl));
            getContext().startActivity(i);
        } else {
            openTimeTable(v);
        }
    }

    protected abstract void openTimeTable(View view);

}
