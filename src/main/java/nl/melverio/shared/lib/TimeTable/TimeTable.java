/*
 * Activity that loads the programme from the /programma endpoint through RequestActivity and shows
 * it as a ViewPager with one page per day. getContent turns each day's activiteiten array into
 * Event objects. loadViewpager then builds an adapter that, for each page, filters the events by
 * day and the selected category into a new DayFragment. currentDay, the day buttons' highlight and
 * the pager position are kept in step through changeDay, onPageSelected and changeDayIcon.
 * changeCategory rebuilds the pager so the new filter takes effect.
 */
package nl.melverio.shared.lib.TimeTable;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import nl.melverio.shared.lib.R;
import nl.melverio.shared.lib.RequestActivity;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class TimeTable extends RequestActivity {
    protected ArrayList<Event> events = new ArrayList<>();
    protected ViewPager dayPager;
    /**
     * -1 marks that no day has been chosen yet; getCurrentDay replaces it with a day derived from
     * today's date.
     */
    protected int currentDay = -1;
    /**
     * Category filter for the pages; 1 matches the default Event.category when categorie_id is
     * absent, and changeCategory switches between 1 and 2.
     */
    int current_category = 1;

    public TimeTable(int layout) {
        super(layout,"/programma");
    }

    public void loadViewpager(){
        dayPager = (ViewPager)findViewById(R.id.timetable_pager);

        // A new adapter is set on every call, so calling this again after a category change
        // rebuilds all pages.
        dayPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pager positions start at 0 while Event.day starts at 1, so page 0 shows day 1.
                return getDayFragment(position+1);
            }
            @Override
            public int getCount() {return weeksDuration();}

            @Override
            public int getItemPosition(Object object) {
                // Reporting POSITION_NONE makes the pager drop and recreate existing fragments
                // whenever the adapter's data set changes.
                return FragmentStatePagerAdapter.POSITION_NONE;
            }
        });
        dayPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentDay  = position;
                resetDayIcons();
                changeDayIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dayPager.setCurrentItem(getCurrentDay());
    }

    protected DayFragment getDayFragment(int day){
        ArrayList<Event> filteredEvents = new ArrayList<>();
        for(Event e : events){
            if (e.day == day && e.category == current_category)
                filteredEvents.add(e);
        }

        DayFragment dayFragment = getDayFragment();
        dayFragment.events = filteredEvents;

        return dayFragment;
    }

    protected abstract DayFragment getDayFragment();
    protected abstract int weeksDuration();

    @Override
    protected void removeContent(){
        events.clear();
    }

    @Override
    protected void update(JSONArray data) {
        getContent(data);
    }

    @Override
    protected void getContent(JSONArray data) {
        // A JSON or parse error skips the rest of that day's activities but the outer loop carries
        // on with the next day.
        for(int i = 0;i < data.length(); i++){
            try {
                for(int x = 0; x < data.getJSONObject(i).getJSONArray("activiteiten").length();x++){
                    events.add(new Event(this,data.getJSONObject(i).getJSONArray("activiteiten").getJSONObject(x)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Called for its side effect of setting currentDay on first load; the result is not used
        // here.
        getCurrentDay();

        loadViewpager();
        changeDayIcon(getCurrentDay());
    }

    public int getCurrentDay(){
        // DAY_OF_WEEK counts Sunday as 1, so Monday gives 0 and Wednesday gives 2; a day at or
        // past weeksDuration falls back to 1, e.g. Saturday gives 5, which with weeksDuration 5
        // becomes 1.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;  // Monday == default day, default == 0

        if(currentDay == -1) {
            if(day >= weeksDuration()){
                currentDay = 1;
            }
            else {
                currentDay = day;
            }
        }
        return currentDay;
    }

    /**
     * Button ids timetable_day_0 to timetable_day_4 map to pages 0 to 4; the highlight follows
     * through onPageSelected once the pager moves.
     */
    public void changeDay(View v){
        if      (v.getId() == R.id.timetable_day_0){currentDay = 0;dayPager.setCurrentItem(0,true);}
        else if (v.getId() == R.id.timetable_day_1){currentDay = 1;dayPager.setCurrentItem(1,true);}
        else if (v.getId() == R.id.timetable_day_2){currentDay = 2;dayPager.setCurrentItem(2,true);}
        else if (v.getId() == R.id.timetable_day_3){currentDay = 3;dayPager.setCurrentItem(3,true);}
        else if (v.getId() == R.id.timetable_day_4){currentDay = 4;dayPager.setCurrentItem(4,true);}
    }

    protected void changeDayIcon(int currentDay){
        resetDayIcons();
        // Values outside 0 to 4 leave every day button in the plain color.
        switch(currentDay){
            case 0:findViewById(R.id.timetable_day_0).setBackgroundColor(getResources().getColor(R.color.day_active));break;
            case 1:findViewById(R.id.timetable_day_1).setBackgroundColor(getResources().getColor(R.color.day_active));break;
            case 2:findViewById(R.id.timetable_day_2).setBackgroundColor(getResources().getColor(R.color.day_active));break;
            case 3:findViewById(R.id.timetable_day_3).setBackgroundColor(getResources().getColor(R.color.day_active));break;
            case 4:findViewById(R.id.timetable_day_4).setBackgroundColor(getResources().getColor(R.color.day_active));break;
        }
    }

    protected void resetDayIcons(){
        findViewById(R.id.timetable_day_0).setBackgroundColor(getResources().getColor(R.color.day));
        findViewById(R.id.timetable_day_1).setBackgroundColor(getResources().getColor(R.color.day));
        findViewById(R.id.timetable_day_2).setBackgroundColor(getResources().getColor(R.color.day));
        findViewById(R.id.timetable_day_3).setBackgroundColor(getResources().getColor(R.color.day));
        findViewById(R.id.timetable_day_4).setBackgroundColor(getResources().getColor(R.color.day));
    }

    public void changeCategory(View v){
        if(v.getId() == R.id.timetable_cat_ver){
            v.setBackgroundColor(getResources().getColor(R.color.day_active));
            findViewById(R.id.timetable_cat_org).setBackgroundColor(getResources().getColor(R.color.day));
            current_category = 2;
        }
        else if(v.getId() == R.id.timetable_cat_org){
            v.setBackgroundColor(getResources().getColor(R.color.day_active));
            findViewById(R.id.timetable_cat_ver).setBackgroundColor(getResources().getColor(R.color.day));
            current_category = 1;
        }

        loadViewpager();
    }
}
