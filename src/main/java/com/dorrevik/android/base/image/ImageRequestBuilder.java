package com.dorrevik.android.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorrevik.android.base.data.Request;

import java.io.IOException;

/**
 * Makes a request that loads the image at a URI (http or file) and decodes it to a Bitmap. Every
 * request runs on the queue's worker, so the async flag changes nothing here.
 */
final class ImageRequestBuilder implements RequestBuilder {
    private final Uri uri;

    ImageRequestBuilder(Uri uri, ImageOptions options, boolean async) {
        this.uri = uri;
    }

    @Override
    public Request build() {
        // No fields, so a plain fetch; the callback is null until a RequestTracker sets it, and
        // the request must not run before that.
        return new Request(uri.toString(), null, null) {
            @Override
            protected Object parse(byte[] data) throws IOException {
                // An empty or undecodable reply gives null, which becomes a failure instead of a
                // null result.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    throw new IOException("not an image: " + uri);
                }
                return bitmap;
            }
        };
    }
}
