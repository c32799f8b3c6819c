package com.qualerix.dcg.sprite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.qualerix.dcg.sprite.service.ServiceManager;
import com.qualerix.dcg.sprite.syskey.SysKeyAction;
import com.qualerix.os.sprite.launcher.SpriteLauncherStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, with the launcher stand-in as host. Run it with
 * {@code mvn -q test -Dtest=SpriteExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SpriteExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Has to come before the getters, since without it the binds find no binder for these
        // service actions.
        SpriteLauncherStandIn.start(app);

        ServiceManager.getTTSService(app, s -> System.out.println("ITTSService: " + s));
        ServiceManager.getInstructService(app, s -> System.out.println("IInstructService: " + s));
        ServiceManager.getSpriteMediaService(app,
                s -> System.out.println("ISpriteMediaService: " + s));
        ServiceManager.getSystemFuncService(app,
                s -> System.out.println("ISystemFuncService: " + s));

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("received broadcast: " + intent.getAction());
            }
        }, new IntentFilter(SysKeyAction.SPRITE_BUTTON_CLICK), Context.RECEIVER_EXPORTED);
        // The receiver is registered first because a plain broadcast reaches only receivers
        // already registered when it is sent.
        app.sendBroadcast(new Intent(SysKeyAction.SPRITE_BUTTON_CLICK));

        shadowOf(Looper.getMainLooper()).idle();
    }
}
