package nl.melverio.shared.lib.Map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import nl.melverio.shared.lib.Global.GlobalState;
import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.RequestActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///////////////////////////////////////////////
// Map
//
// Base class for displaying location markers
///////////////////////////////////////////////
public abstract class Map extends RequestActivity
        implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener
{
    // Page specific fields
    volatile GoogleMap googleMap;                       // The Google maps view
    HashMap<Marker, Bitmap> markerImages = new HashMap<Marker, Bitmap>();
    HashMap<Marker, String> markerLinks = new HashMap<Marker, String>();
    HashMap<String, Marker> markers = new HashMap<String, Marker>();
    /**
     * Indexed directly by category_id, so ids must lie in 0..6. The seven lists back the category
     * toggles.
     */
    protected ArrayList[] markerCategories = { new ArrayList<Marker>(), new ArrayList<Marker>(),
            new ArrayList<Marker>(), new ArrayList<Marker>(), new ArrayList<Marker>(),
            new ArrayList<Marker>(), new ArrayList<Marker>() };

    int zoomLevel = 15;                                 // The initial map zoom level
    Handler handler = new Handler( Looper.getMainLooper() );
    Map locations = this;
    PopupWindow activePopUp;

    //////////////////////////////////
    // Constructor
    //
    // Pass the content layout and the data path
    //////////////////////////////////
    public Map( int layout ){ super( layout, "/kaart" ); }

    ////////////////////////////////////////////////
    // onCreate
    //
    // Called at the creation of the activity
    // Initialize map specific fields and methods
    // Initialize the base activity
    ////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.kaart_fragment);
        // onMapReady runs later. getContent waits for it before adding any markers.
        mapFragment.getMapAsync(this);
    }

    ///////////////////////////////
    // addMarkers
    //
    // place the markers on the map from the passed JSON
    ///////////////////////////////
    private void addMarkers( JSONArray markerJSONArray )
    {
        for( int i = 0; i < markerJSONArray.length(); i++ )
        {
            // A JSONException skips only this entry. If a key read after addMarker fails ("icon",
            // "url", "id", "image"), the marker stays on the map without its link, id or image.
            try
            {
                // Extract location info
                JSONObject markerJSON = markerJSONArray.getJSONObject(i);
                String name = markerJSON.getString("name");
                double lat = markerJSON.getDouble("latitude");
                double lng = markerJSON.getDouble("longitude");
                String desc = markerJSON.getString("text");
                final int category = markerJSON.getInt("category_id");

                // Add marker on the map
                final Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(name).snippet(desc));
                marker.setVisible( true );

                // Contract of getMarkerIcon: 0 loads the icon from the "icon" URL, -1 loads it but
                // keeps the marker hidden, and any other value is a drawable resource id.
                int markerIconRes = getMarkerIcon(category);
                if( markerIconRes == 0 )
                {
                    getSponsorMarkerIcon(marker, markerJSON.getString("icon"));
                }
                else if( markerIconRes == -1 )
                {
                    // Load the icon but keep the marker hidden
                    getSponsorMarkerIcon(marker, markerJSON.getString("icon"));
                    marker.setVisible( false );
                }
                else
                {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(markerIconRes));
                }
                markerCategories[category].add( marker );

                // Store the location URL and the marker by its id
                String markerLink = markerJSON.getString("url");
                markerLinks.put(marker, markerLink);
                markers.put(markerJSON.getString("id"), marker);

                // Load the marker image
                String imageUrl = markerJSON.getString("image");
                // Volley may answer at once with a null bitmap when the image is not cached, then
                // again with the loaded one. The map keeps the last answer, and a null image is
                // hidden in the info window.
                globalState.getImageLoader(this).get(imageUrl, new ImageLoader.ImageListener()
                {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        markerImages.put(marker, response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }

        // Runs after the loop because showMarker looks the marker up by its "id" from the JSON.
        if( "show_marker".equals(getIntent().getAction()) )
        {
            showMarker(getIntent().getStringExtra("location_id"));
        }
    }

    /////////////////////////////
    // showMarker
    //
    // Show the info window from a marker
    // Make it visible when needed
    ///////////////////////////
    protected void showMarker(String id)
    {
        final Marker marker = markers.get(id);
        if( marker != null )
        {
            marker.setVisible(true);
            // Runs 100 ms later on the main looper, after setVisible. The camera then zooms to
            // zoomLevel on the marker.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    marker.showInfoWindow();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
                }
            }, 100);
        }
    }
    ////////////////////////////////////////////////////////////
    // getSponsorMarkerIcon
    //
    // Sets the marker icon when the marker image async loads
    ////////////////////////////
    protected void getSponsorMarkerIcon( final Marker marker, String markerImageUrl )
    {
        // The second callback hides the marker when its icon cannot be loaded, so it never shows
        // with the default pin.
        globalState.getImage(markerImageUrl, this, new GlobalState.CallBack() {
            @Override
            public void callBack(Object o) {
                Bitmap iconBitmap = (Bitmap) o;
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            }
        }, new GlobalState.CallBack() {
            @Override
            public void callBack(Object o) {
                marker.setVisible( false );
            }
        });
    }

    /////////////////////////////////////
    // onMapReady
    //
    // Will be called when the map is ready
    // After that it is possible to add markers
    /////////////////////////////////////
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        googleMap.setOnMapClickListener(this);
        googleMap.setMyLocationEnabled(true);

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoWindow(Marker marker)
            {
                // Remove popup before showing a new one
                if( activePopUp != null ) activePopUp.dismiss();
                // Small variant of the window. The large one is built in onInfoWindowClick.
                return getInfoWindowView(marker, false);
            }

            @Override
            public View getInfoContents(Marker marker)
            {
                // Not used, getInfoWindow provides the whole window
                return null;
            }
        });
        googleMap.setOnInfoWindowClickListener(this);

        // Get the city latitude and longitude set in configs
        float lat = Float.valueOf(getResources().getString(
                getResources().getIdentifier("city_lat", "string", getPackageName())));
        // city_lat and city_lng are looked up by name, so each app supplies its own. A missing
        // resource gives id 0 and getString throws. Both values must parse as floats.
        float lng = Float.valueOf(getResources().getString(
                getResources().getIdentifier("city_lng", "string", getPackageName())));

        // Set the map to the city center
        CameraUpdate moveToCity = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel);
        googleMap.moveCamera(moveToCity);
    }

    //////////////////////////////////////
    // getInfoWindowView
    //
    // Gets the view for both the popup map bubbles and the website popup
    ///////////////////////////////////////
    private View getInfoWindowView( Marker marker, Boolean large )
    {
        return new KaartInfoView(this, marker.getTitle(), marker.getSnippet(),
                markerImages.get(marker), large, markerLinks.get(marker));
    }

    ////////////////////////////////////
    // onBackPressed
    //
    // Override pressing the back button
    ////////////////////////////////////
    @Override
    public void onBackPressed()
    {
        // Dismiss popup instead of returning to previous activity
        if( activePopUp != null && activePopUp.isShowing() ){ activePopUp.dismiss(); }
        else super.onBackPressed();
    }

    //////////////////////////////////////////////
    // toggleMarkers
    //
    // Toggle the visibility of the markers, based on the first one
    /////////////////////////////////////////////
    protected void toggleMarkers( ArrayList<Marker> markers )
    {
        // The direction is taken from the first marker: if it is hidden, all are shown, otherwise
        // all are hidden. An empty list throws IndexOutOfBoundsException, which is caught, so
        // nothing changes.
        boolean visibility = false;
        try{
            if( !markers.get(0).isVisible() ) visibility = true;
            for( Marker marker : markers )
                marker.setVisible( visibility );
        }catch( IndexOutOfBoundsException e ){}
    }
    /////////////////////////////////////////
    // onInfoWindowClick
    //
    // Will be called when the markers info window is clicked
    /////////////////////////////////////////////
    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Don't display the default marker pop up
        marker.hideInfoWindow();
        // Display the large info window pop up
        View v = getInfoWindowView( marker, true );
        // The map draws its info window as a static image, so clicks inside it never reach child
        // views. The popup holds a live view whose image can open the link.
        activePopUp = new PopupWindow( v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        activePopUp.showAtLocation( (View) findViewById(R.id.kaart_fragment), Gravity.CENTER, 0, 0 );

    }
    /////////////////////////////////////
    // onMapClick
    //
    // Called when the map is clicked
    /////////////////////////////////////////
    @Override
    public void onMapClick( LatLng latLng )
    {
        if( activePopUp != null )
            activePopUp.dismiss();
    }

    /////////////////////////////////////
    // removeContent
    //
    // Cancel the pending requests and clear the map
    ///////////////////////////////////////
    @Override
    protected void removeContent()
    {
        // Cancels the requests tagged with this activity before the markers are removed from the
        // map and from the lists that look them up.
        globalState.cancelAllRequests(this );
        if( googleMap != null )
            googleMap.clear();
        markerImages.clear();
        markerLinks.clear();
        markers.clear();
        for( ArrayList category : markerCategories ) category.clear();
    }

    /////////////////////////////////////
    // getContent
    //
    // Called when markers JSON data was received
    ///////////////////////////////////////////
    @Override
    protected void getContent( final JSONArray content )
    {
        // Wait for the map to be ready and then add the markers
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Polls every 100 ms because onMapReady may not have run yet. An interrupt ends
                // the wait, and the markers are then never added.
                while( googleMap == null )
                {
                    try{ Thread.sleep(100);}
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
                // Map objects may only be touched on the main thread, so the markers are added
                // through the main-looper handler.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addMarkers( content );
                    }
                });
            }
        }).start();
    }

    /////////////////////////////////////////////////////////
    // update
    //
    // Called on refresh. Re add the markers
    //////////////////////////////////////////////////////////
    @Override
    protected void update(JSONArray dataJSON)
    {
        // A refresh goes through the same wait for the map as the first load.
        getContent( dataJSON );
    }

    /**
     * Returns a drawable id, or 0 or -1 for icons loaded from the marker's URL. With -1 the marker
     * starts hidden.
     */
    protected abstract int getMarkerIcon( int category );
    /**
     * Bound from the layout. Subclasses typically pass one of markerCategories to toggleMarkers.
     */
    public abstract void onToggleClick( View v );


}
