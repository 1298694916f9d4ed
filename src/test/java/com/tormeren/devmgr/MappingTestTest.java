package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.mapping_test.StingerTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The key test from its route (the key editor opens it without a device code): keys pressed on
 * the pad show; a Stinger's code picks the Stinger test.
 */
@RunWith(RobolectricTestRunner.class)
public class MappingTestTest extends DevmgrTest {

    private View open(String deviceCode) {
        ARouter.getInstance().build("/device/mapping_test").withString("key_device_code", deviceCode).navigation();
        return start(StingerTestActivity.class, nextStarted(StingerTestActivity.class)).getWindow().getDecorView();
    }

    @Test
    public void pressedKeysShowAndAStingerGetsItsOwnTest() {
        connect("Apex 2");
        View test = open(null);
        assertEquals("按键测试", text(test, R.id.tv_test_title));
        pad.pressKeys(0, 3, 19);
        idle();
        assertEquals("按下：K0 K3 K19", text(test, R.id.tv_keys));

        assertEquals("Stinger 按键测试", text(open("yc"), R.id.tv_test_title));
    }
}
