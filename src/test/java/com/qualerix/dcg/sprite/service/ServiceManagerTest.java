package com.qualerix.dcg.sprite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;

import com.qualerix.os.sprite.launcher.SpriteLauncherStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Logs callbacks in arrival order: a connection adds the proxy itself, while a disconnect or
     * failure adds a marker string, so two recorders can be compared as whole lists.
     */
    private static class Recorder implements ServiceManager.BindServiceCallback<Object> {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onServiceConnected(Object service) {
            events.add(service);
        }

        @Override
        public void onServiceDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onServiceBindFailed() {
            events.add("failed");
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ServiceConnection> binds() {
        return shadowOf(app).getBoundServiceConnections();
    }

    // ServiceManager's cache is static: each test's connections are reported lost.
    @After
    public void disconnectAll() {
        // Without this, the first assertNull in getServiceHoldsTheProxyOnlyWhileConnected could
        // find a proxy cached by an earlier test.
        binds().forEach(connection -> connection.onServiceDisconnected(null));
    }

    @Test
    public void typedGettersHandOverTheirProxyAndServeLaterCallsFromTheCache() {
        SpriteLauncherStandIn.start(app);
        List<Object> services = new ArrayList<>();
        ServiceManager.getTTSService(app, services::add);
        ServiceManager.getInstructService(app, services::add);
        ServiceManager.getSpriteMediaService(app, services::add);
        ServiceManager.getSystemFuncService(app, services::add);
        idle();
        assertTrue(services.get(0) instanceof ITTSService);
        assertTrue(services.get(1) instanceof IInstructService);
        assertTrue(services.get(2) instanceof ISpriteMediaService);
        assertTrue(services.get(3) instanceof ISystemFuncService);

        // Served at once from the cache with no idle, so the same proxy lands at index 4 and the
        // shadow still lists four connections, one per service.
        ServiceManager.getTTSService(app, services::add);
        assertSame(services.get(0), services.get(4));
        assertEquals(4, binds().size());
    }

    @Test
    public void requestsWaitingOnOneBindShareIt() {
        SpriteLauncherStandIn.start(app);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ServiceManager.bindService(app, ITTSService.class, first);
        ServiceManager.bindService(app, ITTSService.class, second);
        idle();
        // Two requests made before the connection arrives produce a single bind, and both
        // recorders see the same proxy.
        assertEquals(1, binds().size());
        assertTrue(first.events.get(0) instanceof ITTSService);
        assertEquals(first.events, second.events);
    }

    @Test
    public void refusedBindFailsAndTheNextRequestBindsAfresh() {
        shadowOf(app).declareActionUnbindable("com.qualerix.os.sprite.tts.TTS_SERVICE");
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ServiceManager.bindService(app, ITTSService.class, first);
        ServiceManager.bindService(app, ITTSService.class, second);
        // Reported without idling, since the refusal comes back from bindService itself, and the
        // second request gets its own failure as well.
        assertEquals(List.of("failed"), first.events);
        assertEquals(List.of("failed"), second.events);
    }

    @Test
    public void nullBinderFailsAndTheNextRequestBindsAfresh() {
        Recorder first = new Recorder();
        ServiceManager.bindService(app, ISystemFuncService.class, first);
        idle();
        assertEquals(List.of("failed"), first.events);

        SpriteLauncherStandIn.start(app);
        Recorder second = new Recorder();
        ServiceManager.bindService(app, ISystemFuncService.class, second);
        idle();
        assertTrue(second.events.get(0) instanceof ISystemFuncService);
    }

    @Test
    public void requestsFromAWorkerThreadAreEachServedWhileTheMainThreadDeliversResults()
            throws InterruptedException {
        Recorder callback = new Recorder();
        // The main thread idles the looper for as long as the worker is issuing requests, and once
        // more after join for anything posted after the last idle. Only the count is checked: each
        // of the 200000 requests must get exactly one event, none lost or doubled.
        int requests = 200000;
        Thread worker = new Thread(() -> {
            for (int i = 0; i < requests; i++) {
                ServiceManager.bindService(app, IInstructService.class, callback);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            idle();
        }
        worker.join();
        idle();
        assertEquals(requests, callback.events.size());
    }

    @Test
    public void classOutsideTheMapIsRefused() {
        // String.class is not a service interface, and the call itself throws.
        assertThrows(IllegalArgumentException.class,
                () -> ServiceManager.bindService(app, String.class, new Recorder()));
    }

    @Test
    public void getServiceHoldsTheProxyOnlyWhileConnected() {
        SpriteLauncherStandIn.start(app);
        assertNull(ServiceManager.getService(ISpriteMediaService.class));
        Recorder callback = new Recorder();
        ServiceManager.bindService(app, ISpriteMediaService.class, callback);
        idle();
        assertSame(callback.events.get(0), ServiceManager.getService(ISpriteMediaService.class));

        // Simulates the service dropping by calling the recorded connection directly, after which
        // the cached proxy is gone at once.
        binds().get(0).onServiceDisconnected(null);
        assertNull(ServiceManager.getService(ISpriteMediaService.class));
    }
}
