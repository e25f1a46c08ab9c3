/*
 * Parses one timetable activity from the server's JSON into display-ready fields, including a list
 * of performing artists. Start and end times for the event and each artist are reduced to HH:mm.
 * Artist implements Parcelable by writing its six strings as one array.
 */
package nl.melverio.shared.lib.TimeTable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.melverio.shared.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public String name;
    public String text;
    public String imageUrl;
    public String location;
    public String location_id;
    public String id;
    public int day;
    public int category;
    public ArrayList<Artist> artists = new ArrayList<>();
    public String startDateText, endDateText;
    public boolean isFav;

    /**
     * Missing name, text, image, location_id, day, id, start or end throws JSONException, and an
     * unparseable start or end throws ParseException; locatie and categorie_id are optional,
     * defaulting to an empty location and category 1.
     */
    public Event(Context con, JSONObject data) throws JSONException, ParseException {
        name = data.getString("name");
        text = data.getString("text");
        imageUrl = data.getString("image");
        JSONObject locationObj = data.optJSONObject("locatie");
        if(locationObj != null) {
            location = locationObj.optString("name");
        }
        else{
            location = "";
        }
        location_id = data.getString("location_id");
        day = data.getInt("day");
        category = data.optInt("categorie_id",1);
        id = data.getString("id");

        // Full timestamps use the pattern from the date_time_format resource; only the hour and
        // minute are kept, so for a start parsed as 14:30 on any date startDateText becomes 14:30.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                con.getResources().getString(R.string.date_time_format));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Date sd = dateFormat.parse(data.getString("start"));
        Date ed = dateFormat.parse(data.getString("end"));

        startDateText = timeFormat.format(sd);
        endDateText = timeFormat.format(ed);

        JSONArray artistsData;
        try {
            // A JSONException here or anywhere in the loop, such as a missing artiesten array or
            // an artist without url, ends artist parsing quietly and keeps the artists added so
            // far, while a bad artist date still propagates as ParseException.
            artistsData = data.getJSONArray("artiesten");

            for (int i = 0; i < artistsData.length(); i++) {
                JSONObject artist = artistsData.getJSONObject(i);

                // These locals shadow the event fields of the same names, so the event's own name,
                // text and imageUrl stay unchanged.
                String  name = artist.getString("name"),
                        text = artist.getString("text"),
                        url = artist.getString("url"),
                        imageUrl = artist.getString("image");

                Date    st = dateFormat.parse(artist.getString("start")),
                        et = dateFormat.parse(artist.getString("end"));
                String  startTime = timeFormat.format(st),
                        endTime = timeFormat.format(et);
                Artist a = new Artist(name,text,imageUrl,url,startTime,endTime);
                artists.add(a);
            }
        }
        catch (JSONException ignore){}
    }

    public static class Artist implements Parcelable {
        public final String name, text, imageUrl, url, startTime, endTime;

        public Artist(Parcel parcel){
            // Fields are read back in the same order writeToParcel writes them: name, text,
            // imageUrl, url, startTime, endTime.
            String[] data = new String[6];
            parcel.readStringArray(data);
            name = data[0];
            text = data[1];
            imageUrl = data[2];
            url = data[3];
            startTime = data[4];
            endTime = data[5];
        }

        public Artist(String name, String text, String imageUrl,
                      String url,  String startTime, String endTime) {
            this.name = name;
            this.text = text;
            this.imageUrl = imageUrl;
            this.url = url;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[] { name, text, imageUrl, url, startTime, endTime });
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public Artist createFromParcel(Parcel source) {
                return new Artist(source);
            }

            @Override
            public Artist[] newArray(int size) {
                return new Artist[size];
            }
        };
    }
}
