// Stand-in for org.bribevik.util.event.EventListener of a 3D model engine (not served by any registry):
// the listener the engine's views and controllers notify.
package org.bribevik.util.event;

import java.util.EventObject;

public interface EventListener {
    boolean onEvent(EventObject event);
}
