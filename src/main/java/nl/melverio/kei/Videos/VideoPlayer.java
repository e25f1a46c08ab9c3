/*
 * Resolves a video page URL to a playable stream and passes it to an external player. onCreate
 * reads the "video" extra. A VParser parses it on a new thread. If it finds a video, the stream
 * URI is sent out as an ACTION_VIEW intent with type video/mp4.
 */
package nl.melverio.kei.Videos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

public class VideoPlayer extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        parseVideo(getIntent().getStringExtra("video"));
    }

    private void parseVideo(final String url){
        final VParser vParser = new VParser(this);
        // Parsing runs off the main thread; if parse returns null, nothing is started and this
        // activity stays open.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = vParser.parse(url);
                if(video != null){
                    playVideo(Uri.parse(video.videoUri));
                }
            }
        });
        thread.start();
    }

    private void playVideo(Uri videoUri){
        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
        // setDataAndType keeps the URI and also sets the mp4 type, so players that filter on the
        // type can match.
        intent.setDataAndType(videoUri, "video/mp4");
        startActivity(intent);
    }
}
