// Stand-in for the maker's POP library (com.pop.android): holds a listener and the flag that
// says whether its condition holds.
package com.pop.android.common.util;

public class ConditionsTrueDo<T> {

    public interface ConditionsTrueListener<T> {
        void getParam(T param);
    }

    private final ConditionsTrueListener<T> mListener;
    private volatile boolean mFlag;

    public ConditionsTrueDo(ConditionsTrueListener<T> listener) {
        mListener = listener;
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }
}
