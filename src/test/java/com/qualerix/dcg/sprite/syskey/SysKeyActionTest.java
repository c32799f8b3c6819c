/*
 * Checks that the SysKeyAction constants match the actions that are broadcast. One receiver is
 * registered for six constants, six actions are sent as literal strings, and after the main looper
 * is idled the received list must equal the sent list.
 */
package com.qualerix.dcg.sprite.syskey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SysKeyActionTest {

    @Test
    public void receiverRegisteredForTheActionsGetsTheSentBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{SysKeyAction.SPRITE_BUTTON_DOWN,
                SysKeyAction.SPRITE_BUTTON_UP, SysKeyAction.SPRITE_BUTTON_CLICK,
                SysKeyAction.SPRITE_BUTTON_LONG_PRESS,
                SysKeyAction.SPRITE_BUTTON_VERY_VERY_LONG_PRESS,
                SysKeyAction.TOUCH_BAR_LONG_PRESS}) {
            filter.addAction(action);
        }
        List<String> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_EXPORTED);

        // The actions are spelled out rather than taken from the constants, so a constant whose
        // value differs from its literal leaves that broadcast unreceived and the equality fails.
        String prefix = "com.android.action.ACTION_";
        List<String> sent = List.of(prefix + "SPRITE_BUTTON_DOWN", prefix + "SPRITE_BUTTON_UP",
                prefix + "SPRITE_BUTTON_CLICK", prefix + "SPRITE_BUTTON_LONG_PRESS",
                prefix + "SPRITE_BUTTON_VERY_VERY_LONG_PRESS", prefix + "AI_START");
        sent.forEach(action -> app.sendBroadcast(new Intent(action)));
        // Broadcasts are queued and delivered in send order only when the looper idles, which is
        // why received can be compared to sent as an ordered list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, received);
    }
}
