// Stand-in for the maker's POP library (com.pop.android): an event on PopEventBus; type 11 is a
// network flow (message: category, extra: bytes).
package com.pop.android.common.eventbus;

public class MessageEvent {
    private final int mType;
    private final String mMessage;
    private final Object mExtra;

    public MessageEvent(int type, String message, Object extra) {
        mType = type;
        mMessage = message;
        mExtra = extra;
    }

    public int getType() {
        return mType;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getExtra() {
        return mExtra;
    }
}
