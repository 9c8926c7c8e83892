// Stand-in for org.bribevik.util.android.ContentUtils of a 3D model engine (not served by any registry):
// remembers the activity whose assets back "assets://" URIs and opens such URIs.
package org.bribevik.util.android;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public final class ContentUtils {

    private static Activity assetsOwner;

    private ContentUtils() {
    }

    /** Makes the activity's assets reachable through "assets://" URIs. */
    public static void provideAssets(Activity activity) {
        assetsOwner = activity;
    }

    /** Opens an "assets://assets/path" URI from the provided assets, any other URI through its URL. */
    public static InputStream getInputStream(URI uri) throws IOException {
        if ("assets".equals(uri.getScheme())) {
            if (assetsOwner == null) {
                throw new IOException("no assets provided for " + uri);
            }
            return assetsOwner.getAssets().open(uri.getPath().substring(1));
        }
        return uri.toURL().openStream();
    }
}
