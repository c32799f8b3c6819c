/*
 * Binds to remote services hosted by the launcher package and hands out typed proxies for them,
 * keyed by interface class name. bindService answers at once from serviceCache when a proxy is
 * already held. Otherwise it looks up the intent action in servicesMap, queues the callback in
 * pendingCallbacks and starts a single bind per service. On connect, the binder is wrapped in the
 * matching Stub proxy, cached, and every queued callback is served. A refused bind or a disconnect
 * drains the queue with a failure or disconnect notice instead. All three maps are static and
 * shared across the process.
 */
package com.qualerix.dcg.sprite.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {

    /**
     * Holds proxies of connected services. It is filled on connect and cleared on disconnect, and
     * getService reads it without binding.
     */
    private static final Map<String, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * Maps each supported interface class name to the intent action used to bind it. A class
     * missing here makes bindService throw IllegalArgumentException.
     */
    private static final Map<String, String> servicesMap = new ConcurrentHashMap<>();
    /**
     * Holds callbacks waiting on a bind in progress. A key exists only while a bind is
     * outstanding, and its list is removed whole when the bind settles.
     */
    private static final Map<String, List<BindServiceCallback<?>>> pendingCallbacks =
            new ConcurrentHashMap<>();

    static {
        servicesMap.put(IInstructService.class.getName(), "com.qualerix.os.sprite.assist.instruct" +
                ".InstructService");
        servicesMap.put(ITTSService.class.getName(), "com.qualerix.os.sprite.tts.TTS_SERVICE");
        servicesMap.put(ISpriteMediaService.class.getName(), "com.qualerix.os.sprite.assist.media" +
                ".SpriteMediaService");
        servicesMap.put(ISystemFuncService.class.getName(), "com.qualerix.os.dcg.system" +
                ".SystemFuncService");
    }

    /**
     * Adapts a one-method callback onto bindService. Only a successful connect reaches the caller,
     * so after a failed bind or a disconnect the given callback is not invoked.
     */
    public static <T> void getServiceAsync(Context context, Class<?> clazz, IGetServiceCallback<T>
            callback) {
        ServiceManager.bindService(context, clazz, new BindServiceCallback<T>() {
            @Override
            public void onServiceConnected(T service) {
                if (callback != null) callback.onService(service);
            }

            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onServiceBindFailed() {

            }
        });
    }

    /**
     * Returns null until the service has connected, and again after a disconnect. It starts no
     * bind.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T) serviceCache.get(clazz.getName());
    }

    public static void getTTSService(Context context, IGetServiceCallback<ITTSService> callback) {
        ServiceManager.getServiceAsync(context, ITTSService.class, callback);
    }

    public static void getInstructService(Context context, IGetServiceCallback<IInstructService>
            callback) {
        ServiceManager.getServiceAsync(context, IInstructService.class, callback);
    }

    public static void getSpriteMediaService(Context context,
                                             IGetServiceCallback<ISpriteMediaService> callback) {
        ServiceManager.getServiceAsync(context, ISpriteMediaService.class, callback);
    }

    public static void getSystemFuncService(Context context,
                                             IGetServiceCallback<ISystemFuncService> callback) {
        ServiceManager.getServiceAsync(context, ISystemFuncService.class, callback);
    }

    public static <T> void bindService(Context context, Class<?> clazz,
                                       BindServiceCallback<T> callback) {
        final String clsName = clazz.getName();
        // When a proxy is cached, the callback runs synchronously on the caller's thread and no
        // bind is attempted.
        if (serviceCache.containsKey(clsName)) {
            if (callback != null) {
                callback.onServiceConnected((T) serviceCache.get(clsName));
            }
            return;
        }

        String action = servicesMap.get(clsName);
        if (action == null) {
            throw new IllegalArgumentException("Service not registered: " + clsName);
        }

        // The callback is queued inside compute, atomically with the removals below, so no list
        // is changed after it is taken. The request that creates the list starts the bind, so a
        // null callback still counts.
        List<BindServiceCallback<?>> created = new ArrayList<>();
        List<BindServiceCallback<?>> queued = pendingCallbacks.compute(clsName, (key, list) -> {
            List<BindServiceCallback<?>> target = list != null ? list : created;
            target.add(callback);
            return target;
        });

        // A bind for this service is already in progress; the callback is served when it completes.
        if (queued != created) {
            return;
        }

        // Setting the package makes the intent explicit, which Android requires for bindService
        // from API 21 on.
        Intent intent = new Intent(action);
        intent.setPackage("com.qualerix.os.sprite.launcher");
        boolean bound = context.getApplicationContext().bindService(intent,
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Picks the Stub that matches the requested class name; for example, an
                        // ITTSService name yields ITTSService.Stub.asInterface(service). A name
                        // matching no branch leaves proxy null, so the waiting callbacks get
                        // onServiceBindFailed.
                        Object proxy = null;
                        if (clsName.equals(IInstructService.class.getName())) {
                            proxy = IInstructService.Stub.asInterface(service);
                        } else if (clsName.equals(ITTSService.class.getName())) {
                            proxy = ITTSService.Stub.asInterface(service);
                        } else if (clsName.equals(ISpriteMediaService.class.getName())) {
                            proxy = ISpriteMediaService.Stub.asInterface(service);
                        } else if (clsName.equals(ISystemFuncService.class.getName())) {
                            proxy = ISystemFuncService.Stub.asInterface(service);
                        }
                        // Removing the whole list in one step hands exactly these callbacks to
                        // this connection. Any request queued afterwards lands in a new list.
                        List<BindServiceCallback<?>> callbacks = pendingCallbacks.remove(clsName);
                        if (proxy != null) {
                            serviceCache.put(clsName, proxy);
                            if (callbacks != null) {
                                for (BindServiceCallback cb : callbacks) {
                                    if (cb != null) {
                                        cb.onServiceConnected(proxy);
                                    }
                                }
                            }
                        } else {
                            if (callbacks != null) {
                                for (BindServiceCallback cb : callbacks) {
                                    if (cb != null) {
                                        cb.onServiceBindFailed();
                                    }
                                }
                            }
                        }
                    }

                    public void onServiceDisconnected(ComponentName name) {
                        // Dropping the cached proxy makes the next bindService start a fresh bind
                        // instead of returning the disconnected proxy.
                        serviceCache.remove(clsName);
                        List<BindServiceCallback<?>> callbacks = pendingCallbacks.remove(clsName);
                        if (callbacks != null) {
                            for (BindServiceCallback cb : callbacks) {
                                if (cb != null) {
                                    cb.onServiceDisconnected();
                                }
                            }
                        }
                    }
                }, Context.BIND_AUTO_CREATE);

        // A false result means the system refused the bind, so no connection callback will arrive.
        // The queued callbacks are therefore failed here.
        if (!bound) {
            List<BindServiceCallback<?>> callbacks = pendingCallbacks.remove(clsName);
            if (callbacks != null) {

                for (BindServiceCallback cb : callbacks) {
                    if (cb != null) {
                        cb.onServiceBindFailed();
                    }
                }
            }
        }
    }

    /**
     * Receives the proxy once the service is connected, whether from the cache or a new bind.
     */
    public interface IGetServiceCallback<T> {
        void onService(T service);
    }

    /**
     * Reports one of three outcomes of a bind. Each queued callback gets exactly one of them when
     * the bind settles.
     */
    public interface BindServiceCallback<T> {
        void onServiceConnected(T service);

        void onServiceDisconnected();

        void onServiceBindFailed();
    }

}
