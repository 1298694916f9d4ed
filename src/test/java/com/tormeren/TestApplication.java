package com.tormeren;

import android.content.SharedPreferences;

import com.tormeren.qiji.QijiApplication;
import com.tormeren.standin.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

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
     * Robolectric ends each test here. Rx work that the test's screens leave running (a code
     * countdown ticks for two minutes) stops with it, so that none of it lands in a later test.
     */
    @Override
    public void onTerminate() {
        Schedulers.shutdown();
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
