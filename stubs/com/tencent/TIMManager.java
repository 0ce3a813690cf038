// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
// Calls take effect at once; their callbacks and the listeners run in order on the main thread, where the app
// does its UI work in them (dialogs, toasts).
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import imserver.ImServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    /** A local file could not be written. */
    private static final int IO_ERROR = 8;

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private volatile TIMRefreshListener refreshListener;
    private volatile TIMUserStatusListener userStatusListener;
    private volatile TIMConnListener connectionListener;
    private volatile TIMLogLevel logLevel;

    private final ImServer.Session session = new ImServer.Session() {
        @Override
        public void receive(List<ImServer.Message> messages) {
            post(() -> deliver(messages));
        }

        @Override
        public void forceOffline() {
            post(() -> {
                TIMUserStatusListener listener = userStatusListener;
                if (listener != null) {
                    listener.onForceOffline();
                }
            });
        }
    };

    public static TIMManager getInstance() {
        return instance;
    }

    /** The in-memory service needs nothing from the context. */
    public void init(Context context) {
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    /** DEBUG logs each delivery to logcat (tag TIM). */
    public void setLogLevel(TIMLogLevel level) {
        logLevel = level;
    }

    /** The stand-in writes no log file. */
    public String getLogPath() {
        return null;
    }

    /** The stand-in keeps no recent-contact list. */
    public void disableRecentContact() {
    }

    public void setRefreshLiistener(TIMRefreshListener listener) {
        refreshListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
    }

    /** The logged-in account, or null. */
    public String getLoginUser() {
        return ImServer.user(session);
    }

    /** Logs in with a signature the service issued; then onConnected, onRefresh and the messages missed while offline. */
    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        List<ImServer.Message> missed;
        try {
            missed = ImServer.login(user.identifier, userSig, session);
        } catch (ImServer.Refused e) {
            post(() -> cb.onError(e.code, e.getMessage()));
            return;
        }
        post(cb::onSuccess);
        post(() -> {
            TIMConnListener listener = connectionListener;
            if (listener != null) {
                listener.onConnected();
            }
        });
        post(() -> {
            TIMRefreshListener listener = refreshListener;
            if (listener != null) {
                listener.onRefresh();
            }
        });
        if (!missed.isEmpty()) {
            session.receive(missed);
        }
    }

    public void logout() {
        ImServer.logout(session);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    private void deliver(List<ImServer.Message> messages) {
        String me = ImServer.user(session);
        if (me == null) {
            return;
        }
        List<TIMMessage> msgs = new ArrayList<>();
        for (ImServer.Message m : messages) {
            msgs.add(TIMMessage.of(m, me));
            if (logLevel == TIMLogLevel.DEBUG) {
                Log.d("TIM", "deliver to " + me + ": message " + m.seq + " from " + m.from);
            }
        }
        for (TIMMessageListener listener : messageListeners) {
            listener.onNewMessages(msgs);
        }
    }

    /** Runs r on the main thread, after what is already queued there. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                Log.e("TIM", "callback failed", e);
            }
        });
    }

    /** The logged-in account; refused when there is none. */
    static String me() {
        String me = ImServer.user(instance.session);
        if (me == null) {
            throw new ImServer.Refused(ImServer.NOT_LOGGED_IN, "not logged in");
        }
        return me;
    }

    interface Call<T> {
        T run() throws Exception;
    }

    /** Does the call now and answers cb on the main thread. */
    static <T> void answer(TIMValueCallBack<T> cb, Call<T> call) {
        T result;
        try {
            result = call.run();
        } catch (ImServer.Refused e) {
            post(() -> cb.onError(e.code, e.getMessage()));
            return;
        } catch (Exception e) {
            post(() -> cb.onError(IO_ERROR, e.toString()));
            return;
        }
        post(() -> cb.onSuccess(result));
    }

    static <T> void answer(TIMCallBack cb, Call<T> call) {
        answer(new TIMValueCallBack<T>() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(T result) {
                cb.onSuccess();
            }
        }, call);
    }
}
