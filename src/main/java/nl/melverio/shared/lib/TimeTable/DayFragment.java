/*
 * Base fragment for one day of a timetable, showing the events list in a GridView. Its adapter
 * draws each entry with a subclass-supplied EventItem view and forwards clicks to the subclass by
 * position. The events list is expected to be filled before the view is created, as
 * TimeTable.getDayFragment does.
 */
package nl.melverio.shared.lib.TimeTable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public abstract class DayFragment extends Fragment{
    /**
     * Replaced wholesale by TimeTable.getDayFragment with the events filtered for this day and
     * category.
     */
    public ArrayList<Event> events = new ArrayList<>();

    protected LinearLayout linearLayout;

    public DayFragment(){
    }

    /**
     * @return  A GridView containing all the event items
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        ScrollView scrollView = new ScrollView(getActivity());

        linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        GridView grid = new GridView(getActivity());
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return events.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, @Nullable View view, ViewGroup parent) {
                // Only a fresh view is requested from getEventView; a recycled one is reused, and
                // either way init rebinds it, so the view must be an EventItem.
                if(view == null){
                    try {
                        view = getEventView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return view;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return view;
                    }
                }

                EventItem item = ((EventItem)view);
                item.init(events.get(position));

                // The listener is set again on every bind so a recycled view reports its current
                // position, not the one it was first created for.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEventClick(position);
                    }
                });
                return view;
            }
        });

        return grid;
    }

    protected abstract View getEventView() throws JSONException, ParseException;

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // linearLayout is only created in onCreateView, so this relies on that having run first.
        linearLayout.removeAllViews();
    }

    protected abstract void onEventClick(int position);
}
