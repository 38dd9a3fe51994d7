package com.zallevio.library;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: Robolectric creates no bound service by itself, so the real MainService is
 * created here and its binder handed to bindService; the dial's surface gets no canvas, so it is
 * created and laid out here at the view's size.
 */
class AppHost {
    final ServiceController<MainService> serviceController = Robolectric.buildService(MainService.class).create();
    final MainService service = serviceController.get();

    AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
    }

    ActivityController<ActivityMain> launch() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        StoperSurface surface = controller.get().findViewById(AppResources.Ids.stoper_surface);
        surface.surfaceCreated(surface.getHolder());
        surface.getMainClock().layout(surface.getWidth(), surface.getHeight());
        return controller;
    }

    /** The service's engine, to read the time it has counted. */
    static StopWatch watch(StoperService service) throws Exception {
        java.lang.reflect.Field field = StoperService.class.getDeclaredField("exerciseTimer");
        field.setAccessible(true);
        return (StopWatch) field.get(service);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void destroy() {
        serviceController.destroy();
    }
}
