/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null instead of throwing
 * when anything fails.
 */
package com.ixdetra.movieschedule.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {
    public static Bitmap getImageByUrl(String url) {
        InputStream in = null;
        BufferedInputStream buf = null;
        Bitmap curImg = null;

        try {
            // A null or malformed url throws here and ends as a null result.
            URL imgurl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) imgurl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            in = conn.getInputStream();
            buf = new BufferedInputStream(in);

            // decodeStream returns null when the bytes are not a decodable image.
            curImg = BitmapFactory.decodeStream(buf);

        } catch (Exception e) {
            return null;
        } catch (Error e) {
            // Catching Error as well turns failures such as OutOfMemoryError during decoding into
            // a null result.
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (buf != null) buf.close();
            } catch (Exception e) {
            }
        }
        return curImg;
    }
}
