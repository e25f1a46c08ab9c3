/*
 * Shows the photos of one album as a two-column grid and opens a swipeable viewer at the tapped
 * photo. getContent reads the "photo_urls" array and "title" from the launching Intent, as Photos
 * puts them, builds the grid with spacing and side padding from dimension resources, and installs
 * it with setContentView. The adapter loads each URL into a NetworkImageView through the image
 * loader from globalState, and a tap sends the whole URL array plus the tapped position to
 * ImageViewPager.
 */
package nl.melverio.shared.lib.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import nl.melverio.shared.lib.CustomActivity;
import nl.melverio.shared.lib.Photo.ImageViewPager;
import nl.melverio.shared.lib.R;

public class PhotoAlbum extends CustomActivity{

    public PhotoAlbum(){

        super(R.layout.news);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getContent();

    }



    protected void getContent(){

        // The launching Intent must carry this array; getCount dereferences it, so a missing extra
        // fails once the grid is laid out.
        final String[] imageUrls = getIntent().getStringArrayExtra("photo_urls");
        setTitle(getIntent().getStringExtra("title"));
        GridView gridView;


        // Wrapping the context in the background style themes a grid that is built in code rather
        // than inflated from XML.
        gridView = new GridView(new ContextThemeWrapper(this, R.style.background));
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.horizontal_margin_left));
        gridView.setPadding((int) getResources().getDimension(R.dimen.horizontal_margin_left), 0,
                (int) getResources().getDimension(R.dimen.horizontal_margin_right), 0);
        gridView.setVerticalSpacing((int) (getResources().getDimension(R.dimen.vertical_margin)));


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        gridView.setLayoutParams(layoutParams);
        gridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public Object getItem(int position) {
                // Item and id are just the position; getView looks the URL up in imageUrls by that
                // index instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // inflate a new item view showing the photo for each position
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getApplicationContext()).
                        inflate(R.layout.photo_album_item, parent, false);
                NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.photo_album_item_photo);
                photo.setImageUrl(imageUrls[position], globalState.getImageLoader(getApplicationContext()));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent viewPhoto = new Intent(getApplicationContext(), ImageViewPager.class);
                        viewPhoto.putExtra("photo_urls", imageUrls);
                        // Passing the full array with the index lets the viewer page through every
                        // photo of the album, starting at the tapped one.
                        viewPhoto.putExtra("current_photo", position);
                        startActivity(viewPhoto);
                    }
                });

                return view;

            }
        });

        setContentView(gridView);


    }

}
