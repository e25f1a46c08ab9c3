// Stand-in for the VParser video page parser: fetches the page at the url and takes the first
// mp4 address (http or https, ending in .mp4) in its text.
package com.yixia.vparser;

import android.content.Context;

import com.yixia.vparser.model.Video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VParser {
    private static final Pattern MP4 = Pattern.compile("https?://[^\\s\"'<>]+?\\.mp4(?![^\\s\"'<>])");

    public VParser(Context context) {
    }

    // Returns null when the page cannot be fetched or holds no mp4 address.
    public Video parse(String url) {
        String page;
        try {
            page = fetch(url);
        } catch (IOException e) {
            return null;
        }
        Matcher matcher = MP4.matcher(page);
        if (!matcher.find()) {
            return null;
        }
        Video video = new Video();
        video.videoUri = matcher.group();
        return video;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
