package com.tormeren;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.tormeren.qiji.QijiApplication;
import com.tormeren.standin.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.reactivex.schedulers.Schedulers;

/**
 * The program's application as Robolectric hosts it. ARouter finds its route tables by scanning
 * the APK's dex files, which the host lacks; this fills ARouter's own route cache with the
 * generated table classes first, as an installed APK's scan would. The app's server is the
 * backend stand-in, started on this machine before the program runs.
 */
public class TestApplication extends QijiApplication {

    @Override
    public void onCreate() {
        BackendServer.start();
        SharedPreferences sp = getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE);
        sp.edit().putStringSet("ROUTER_MAP", routeClasses())
                .putString("LAST_VERSION_NAME", "1.0")
                .putInt("LAST_VERSION_CODE", 1)
                .commit();
        resetARouter();
        super.onCreate();
    }

    /**
     * Robolectric ends each test here. The screens that the test leaves open are destroyed and every
     * window still shown (theirs and their dialogs') is removed, so that they drop their listeners,
     * requests and image loads as on a phone and no layout pass of theirs runs again. Rx work still
     * running (a code countdown ticks for two minutes, a request awaits its answer) stops, and what
     * is under way ends first: whatever it posts to the main looper is there before Robolectric
     * clears it, so none of it runs in a later test or its set-up. Only this sandbox's Rx threads
     * are awaited; another sandbox's run on.
     */
    @Override
    public void onTerminate() {
        for (Stage stage : EnumSet.complementOf(EnumSet.of(Stage.DESTROYED))) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            }
        }
        WindowManager windows = (WindowManager) getSystemService(WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            windows.removeViewImmediate(window);
        }
        Schedulers.shutdown();
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Rx") && thread.getContextClassLoader() == getClassLoader()) {
                    thread.join();
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Schedulers.start();
        super.onTerminate();
    }

    private static void resetARouter() {
        try {
            for (String name : new String[] {"com.alibaba.android.arouter.launcher.ARouter",
                    "com.alibaba.android.arouter.launcher._ARouter"}) {
                Field hasInit = Class.forName(name).getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse")
                    .getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> routeClasses() {
        Set<String> names = new HashSet<>();
        String[] files = new File(System.getProperty("build.dir", "target"),
                "classes/com/alibaba/android/arouter/routes").list();
        for (String f : files == null ? new String[0] : files) {
            if (f.startsWith("ARouter$$") && f.endsWith(".class") && f.indexOf('$', 9) > 0) {
                names.add("com.alibaba.android.arouter.routes." + f.substring(0, f.length() - 6));
            }
        }
        return names;
    }
}
