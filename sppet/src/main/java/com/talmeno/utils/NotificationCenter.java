/*
 * A process-wide singleton maps each notification id to its own observer list;
 * postNotificationName hands every delivery to a Handler on the main looper.
 */
package com.talmeno.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Numbered notifications between the whiteboard's parts (e.g. 7, 11: questions and answers), on the main thread. */
public class NotificationCenter {
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter INSTANCE = new NotificationCenter();
    private final Map<Integer, CopyOnWriteArrayList<NotificationCenterDelegate>> observers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        // addIfAbsent keeps each observer only once per id, so adding it again does not double its
        // deliveries.
        observers.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).addIfAbsent(observer);
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) list.remove(observer);
    }

    public void removeObserver(NotificationCenterDelegate observer) {
        for (List<NotificationCenterDelegate> list : observers.values()) list.remove(observer);
    }

    public void postNotificationName(final int id, final Object... args) {
        final List<NotificationCenterDelegate> list = observers.get(id);
        // An id that was never observed posts nothing; lists are never removed, only emptied.
        if (list == null) return;
        main.post(() -> {
            // The list is iterated when the task runs, not when it was posted, so observers
            // removed in between are skipped and ones added in between are called; all of them
            // share the same args array.
            for (NotificationCenterDelegate d : list) d.didReceivedNotification(id, args);
        });
    }
}
