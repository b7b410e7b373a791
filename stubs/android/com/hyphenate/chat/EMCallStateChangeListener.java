// Stand-in for the Hyphenate (Easemob) call SDK: told how a video or voice call goes.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {
        CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL
    }

    enum CallError {
        REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE,
        ERROR_LOCAL_VERSION_SMALLER, ERROR_PEER_VERSION_SMALLER, ERROR_NO_DATA
    }

    void onCallStateChanged(CallState callState, CallError error);
}
