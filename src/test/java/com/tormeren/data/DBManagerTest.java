package com.tormeren.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A downloaded key config goes to the game the user really has: the game itself, else its
 * installed channel build.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void userRealGameIsTheInstalledBuild() {
        assertEquals("com.game.x", DBManager.getUserRealGame("com.game.x"));
        install("com.game.x.mi");
        assertEquals("com.game.x.mi", DBManager.getUserRealGame("com.game.x"));
        install("com.game.x");
        assertEquals("com.game.x", DBManager.getUserRealGame("com.game.x"));
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
