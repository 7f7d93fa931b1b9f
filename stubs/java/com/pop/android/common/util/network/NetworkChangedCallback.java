// Stand-in for the maker's POP library (com.pop.android): told when the network comes or goes.
package com.pop.android.common.util.network;

public interface NetworkChangedCallback {
    void onNetworkChanged(boolean isNetConnect);
}
