// Stand-in for the Hyphenate (Easemob) chat SDK: the client that logs in to the chat service the
// app shares with the robot. Login and logout succeed for any account name and password (an account
// made with createAccount must give its own password); callbacks and listeners run on the main looper.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;

    private Context context;
    private EMOptions options = new EMOptions();
    private boolean debugMode;
    private volatile String currentUser;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMChatManager chatManager = new EMChatManager(this);
    private EMCallManager callManager = new EMCallManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    Context getContext() {
        return context;
    }

    /** Starts the client afresh: no one logged in, no listeners, an empty outbox, no call. */
    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
        currentUser = null;
        connectionListeners.clear();
        chatManager = new EMChatManager(this);
        callManager = new EMCallManager(this);
    }

    /**
     * Only stores the flag; the stub logs nothing either way.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /**
     * Accounts live only in this process's map, so they are lost with it; the real SDK registers
     * them on the chat server.
     */
    public void createAccount(String username, String password) throws HyphenateException {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new HyphenateException("user name and password must not be empty");
        }
        if (accounts.putIfAbsent(username, password) != null) {
            throw new HyphenateException("user already exists: " + username);
        }
    }

    /**
     * Any non-empty name and password log in here, unless createAccount made the name and the
     * password differs; the real SDK checks both with the chat server.
     */
    public void login(final String username, String password, final EMCallBack callback) {
        String known = username == null ? null : accounts.get(username);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            fail(callback, EMError.INVALID_USER_NAME, "user name and password must not be empty");
        } else if (known != null && !known.equals(password)) {
            fail(callback, EMError.USER_AUTHENTICATION_FAILED, "wrong password");
        } else {
            currentUser = username;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                    for (EMConnectionListener listener : connectionListeners) {
                        listener.onConnected();
                    }
                }
            });
        }
    }

    private static void fail(final EMCallBack callback, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    public void logout(boolean unbindToken) {
        callManager.hangUp(null);
        currentUser = null;
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * True whenever someone is logged in, with no network involved, unlike the real SDK, which
     * reports its live connection to the server.
     */
    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
