/*
 * Map screen on the shared Map base with the map layout. getMarkerIcon gives categories 1 to 3
 * their drawables, 4 the value -1 and any other category 0. Toggles 1 to 3 switch a category's
 * markers. Toggle 4 collects the category 4 entries of dataJSON and starts KeiTips for a result.
 * When a tip comes back with result code 1, its location_id marker is shown. Sponsor markers are
 * hidden before the base fetches their icons.
 */
package nl.melverio.kei.Map;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.Map.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class KeiMap extends Map {

	public KeiMap() {
		super(R.layout.map);
	}
	
    protected int getMarkerIcon(int markerCat) {
        int icon = 0;

        switch (markerCat) {
            case 1:
                icon = R.drawable.ic_map_icon_1;
                break;
            case 2:
                icon = R.drawable.ic_map_icon_2;
                break;
            case 3:
                icon = R.drawable.ic_map_icon_3;
                break;
            case 4:
                icon = -1;
                break;
        }

        return icon;
    }
	
	public void onToggleClick(View v) {
        switch(v.getId()) {
            case R.id.kaart_info_toggle_1:
                // markerCategories is indexed by category number, so toggle 1 switches category 1.
                toggleMarkers(markerCategories[1]);
                break;
            case R.id.kaart_info_toggle_2:
                toggleMarkers(markerCategories[2]);
                break;
            case R.id.kaart_info_toggle_3:
                toggleMarkers(markerCategories[3]);
                break;
            case R.id.kaart_info_toggle_4:
                Intent viewKeiTipsIntent = new Intent(this, KeiTips.class);
                JSONArray keiTipsJSON = new JSONArray();

                // An entry that fails to read, for example one without category_id, is logged and
                // skipped, so the rest are still collected.
                for(int i=0; i<dataJSON.length(); i++) {
                    try {
                        if( dataJSON.getJSONObject(i).getInt("category_id") == 4 ) {
                            keiTipsJSON.put(dataJSON.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The tips go as a string, and KeiTips parses them back into a JSONArray.
                viewKeiTipsIntent.putExtra("JSON", keiTipsJSON.toString());
                startActivityForResult(viewKeiTipsIntent, 0);
                break;
        }
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // KeiTips returns 1 only when a tip is tapped. Leaving with Back gives a different code
        // and possibly no data, so this check keeps getStringExtra from running on that case.
        if( resultCode == 1 )
            showMarker(data.getStringExtra("location_id"));
    }

	@Override
	protected void getSponsorMarkerIcon(Marker marker, String markerImageUrl) {
		marker.setVisible(false);
		super.getSponsorMarkerIcon(marker, markerImageUrl);
	}

}
