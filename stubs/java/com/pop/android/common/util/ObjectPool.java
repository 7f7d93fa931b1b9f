// Stand-in for the maker's POP library (com.pop.android): a pool that keeps released objects.
package com.pop.android.common.util;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ObjectPool<T> {

    private final ConcurrentLinkedQueue<T> mFree = new ConcurrentLinkedQueue<>();

    public void release(T object) {
        if (object != null) {
            mFree.offer(object);
        }
    }
}
