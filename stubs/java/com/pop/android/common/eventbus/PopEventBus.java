// Stand-in for the maker's POP library (com.pop.android): the library's own event bus, over
// greenrobot EventBus.
package com.pop.android.common.eventbus;

import org.greenrobot.eventbus.EventBus;

public class PopEventBus {

    private static final PopEventBus DEFAULT = new PopEventBus();

    private final EventBus mBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static PopEventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
