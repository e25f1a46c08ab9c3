package nl.melverio.kei.TimeTable;

import android.view.View;

import java.text.ParseException;

import org.json.JSONException;

public class FavFragment extends KeiDayFragment implements KeiEventItem.onSetFavListener {

    @Override
    protected View getEventView() throws JSONException, ParseException {
        KeiEventItem keiEventView = new KeiEventItem(getActivity());
        // Each item reports star toggles back here, after the item has already flipped event.isFav
        // itself.
        keiEventView.setOnFavListener(this);
        return keiEventView;
    }

    @Override
    public void onSetFav(KeiEventItem eventView) {
    }
}
