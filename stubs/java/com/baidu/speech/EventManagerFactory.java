// Stand-in for Baidu speech SDK's EventManagerFactory. There is no Baidu engine: the manager keeps
// its listeners and accepts commands without recognising anything (the app records and recognises
// through its other route), so no events are ever sent.
package com.baidu.speech;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new LocalEventManager(name);
    }

    private static class LocalEventManager implements EventManager {
        private final String name;
        private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

        LocalEventManager(String name) {
            this.name = name;
        }

        @Override
        public void registerListener(EventListener listener) {
            if (listener != null) {
                listeners.addIfAbsent(listener);
            }
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String event, String params, byte[] data, int offset, int length) {
            Log.w("EventManager", name + ": no speech engine, ignored " + event);
        }
    }
}
