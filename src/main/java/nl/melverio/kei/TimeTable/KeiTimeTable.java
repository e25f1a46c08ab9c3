/*
 * Runs the festival timetable: a pager of day pages plus one extra favourites page. After the base
 * loads events, stored favourite ids mark events, and onPause saves the current set. The
 * favourites page is rebuilt from the flagged events each time the pager asks for it. Day icons
 * and the favourites tab are highlighted through resetDayIcons, changeDayIcon and changeCategory,
 * which keep the icon highlight in step with the pager position.
 */
package nl.melverio.kei.TimeTable;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.melverio.kei.R;
import nl.melverio.shared.lib.TimeTable.DayFragment;
import nl.melverio.shared.lib.TimeTable.Event;
import nl.melverio.shared.lib.TimeTable.TimeTable;

import org.json.JSONArray;

public class KeiTimeTable extends TimeTable {
    /**
     * Replaced by a new FavFragment every time page 6 is built.
     */
    DayFragment favorites = new KeiDayFragment();

    public KeiTimeTable(){
        super(R.layout.timetable);
    }

    @Override
    protected int weeksDuration(){
        return 6;
    }

    @Override
    protected void resetDayIcons(){
        super.resetDayIcons();
        findViewById(R.id.timetable_day_4).setBackgroundColor(getResources().getColor(R.color.day));
        findViewById(R.id.timetable_cat_fav).setBackgroundColor(getResources().getColor(R.color.day));
    }

    @Override
    protected DayFragment getDayFragment(int day){
        DayFragment dayFragment;
        // Page 6 gets a new FavFragment filled from the current flags, so stars changed elsewhere
        // appear there.
        if(day == 6) {
            favorites = new FavFragment();
            favorites.events = getFavEvents();
            dayFragment = favorites;
        }
        else{
            dayFragment = super.getDayFragment(day);
        }
        return dayFragment;
    }

    @Override
    protected DayFragment getDayFragment(){
        return new KeiDayFragment();
    }

    /**
     * Filters events by isFav. The result is a new list, so FavFragment's removals don't touch
     * events.
     */
    private ArrayList<Event> getFavEvents(){
        ArrayList<Event> favEvents = new ArrayList<>();
        for(Event event : events){
            if(event.isFav){
                favEvents.add(event);
            }
        }
        return favEvents;
    }

    @Override
    protected void getContent(JSONArray content) {
        super.getContent(content);
        // Runs after the base has filled events, since loadFavs marks entries in that list.
        loadFavs();
    }

    private void loadFavs(){
        Set<String> favs = globalState.getSharedPreferences(this).getStringSet("event_fav", null);
        // A null set means nothing has been saved yet; all flags stay as the base set them.
        if(favs != null) {
            for (Event event : events) {
                // Matching is by event id, so a saved id with no event in the current data is
                // ignored.
                if (favs.contains(event.id)) {
                    event.isFav = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = globalState.getSharedPreferences(this).edit();
        // The whole stored set is replaced with a fresh one holding the current favourites, so
        // unstarred ids drop out. A new set is used instead of editing the one getStringSet
        // returns, which Android says must not be modified.
        Set<String> favSet = new HashSet<>();
        for(Event event : getFavEvents()){
            favSet.add(event.id);
        }
        editor.putStringSet("event_fav", favSet);
        // commit writes synchronously, so the favourites are stored before the activity goes to
        // the background.
        editor.commit();
    }

    @Override
    protected void changeDayIcon(int day){
        super.changeDayIcon(day);
        // At position 5 the favourites tab is highlighted and the adapter is told to reload its
        // pages.
        if(day == 5) {
            findViewById(R.id.timetable_cat_fav).setBackgroundColor(getResources().getColor(R.color.day_active));
            dayPager.getAdapter().notifyDataSetChanged();
        }
        if(day == 4){
            dayPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void changeCategory(View v) {
        super.changeCategory(v);
        if(v.getId() == R.id.timetable_cat_fav){
            resetDayIcons();
            // currentDay is set before the pager moves, so the base sees the favourites position.
            currentDay = 5;
            dayPager.setCurrentItem(5, true);
            v.setBackgroundColor(getResources().getColor(R.color.day_active));
        }
    }
}
