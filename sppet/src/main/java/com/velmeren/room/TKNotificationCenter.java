/*
 * A process-wide publish/subscribe hub keyed by integer id. Observers register per id. A post
 * looks up that id's list on the calling thread and then calls each observer on the main looper
 * with the posted arguments. Each list is copy-on-write, so an observer that adds or removes
 * observers inside its callback does not disturb the loop in progress.
 */
package com.velmeren.room;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Numbered notifications within the app (e.g. 1003: the room's file list), delivered on the main thread. */
public class TKNotificationCenter {
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final TKNotificationCenter INSTANCE = new TKNotificationCenter();
    /**
     * An id keeps its list once it is created, even after every observer is removed, so later
     * posts for that id still schedule an empty delivery.
     */
    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<NotificationCenterDelegate>> observers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static TKNotificationCenter getInstance() {
        return INSTANCE;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        // addIfAbsent makes a second registration of the same observer for the same id a no-op, so
        // that observer is called once per post.
        observers.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).addIfAbsent(observer);
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotificationName(final int id, final Object... args) {
        // The list is fetched now but iterated later on the main thread. Observers added before
        // the runnable runs are therefore called too, and an id that never had an observer posts
        // nothing at all.
        final List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (NotificationCenterDelegate d : list) {
                    d.didReceivedNotification(id, args);
                }
            }
        });
    }
}
