// Stand-in for HermesEventBus (xiaofei.library.hermeseventbus), which no registry here serves: the
// app runs in one process, so the bus is greenrobot's EventBus.getDefault(), which all its
// subscribers register on and all its events are posted to.
package xiaofei.library.hermeseventbus;

import org.greenrobot.eventbus.EventBus;

public class HermesEventBus {

    private static final HermesEventBus DEFAULT = new HermesEventBus();

    public static HermesEventBus getDefault() {
        return DEFAULT;
    }

    /** Removes and returns the sticky event of this type, so later subscribers no longer get it. */
    public <T> T removeStickyEvent(Class<T> eventType) {
        return EventBus.getDefault().removeStickyEvent(eventType);
    }
}
