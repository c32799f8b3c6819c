/*
 * Stand-in for the sprite launcher app (package com.qualerix.os.sprite.launcher), which serves the
 * four sprite services on the device and can't be had here. Under Robolectric it answers
 * bindService for each service's intent action with a binder of the matching Stub.
 */
package com.qualerix.os.sprite.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.qualerix.dcg.sprite.service.IInstructService;
import com.qualerix.dcg.sprite.service.ISpriteMediaService;
import com.qualerix.dcg.sprite.service.ISystemFuncService;
import com.qualerix.dcg.sprite.service.ITTSService;

public final class SpriteLauncherStandIn {

    private static final String PACKAGE = "com.qualerix.os.sprite.launcher";

    /** Serves the four services to every bindService of this application from now on. */
    public static void start(Application application) {
        serve(application, "com.qualerix.os.sprite.assist.instruct.InstructService",
                new IInstructService.Stub() {});
        serve(application, "com.qualerix.os.sprite.tts.TTS_SERVICE", new ITTSService.Stub() {});
        serve(application, "com.qualerix.os.sprite.assist.media.SpriteMediaService",
                new ISpriteMediaService.Stub() {});
        serve(application, "com.qualerix.os.dcg.system.SystemFuncService",
                new ISystemFuncService.Stub() {});
    }

    private static void serve(Application application, String action, IBinder binder) {
        Intent intent = new Intent(action).setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, action), binder);
    }
}
