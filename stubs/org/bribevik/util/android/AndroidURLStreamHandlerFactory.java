// Stand-in for org.bribevik.util.android.AndroidURLStreamHandlerFactory of a 3D model engine (not served
// by any registry): lets java.net.URL open "assets://" addresses through ContentUtils.
package org.bribevik.util.android;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class AndroidURLStreamHandlerFactory implements URLStreamHandlerFactory {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"assets".equals(protocol)) {
            return null; // the JDK's own handlers serve the other protocols
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        try {
                            return ContentUtils.getInputStream(url.toURI());
                        } catch (URISyntaxException e) {
                            throw new IOException(e);
                        }
                    }
                };
            }
        };
    }
}
