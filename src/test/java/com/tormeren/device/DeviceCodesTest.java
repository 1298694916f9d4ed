/*
 * Checks the static look-ups that turn a Bluetooth name into a device code, id, product name, type
 * and mode, including "-DFU" upgrade names and names that match nothing, plus the emulator sample
 * and the version helpers in DriverUtils. The tests share no state and can run in any order.
 */
package com.tormeren.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormeren.DeviceCodes;
import com.tormeren.data.DeviceInfo;
import com.tormeren.driver.DriverUtils;

import org.junit.Test;

/**
 * The look-ups the gamepad jobs rest on: Bluetooth name to code, id, type and mode, the upgrade
 * (DFU) names, the emulator sample, and version comparison.
 */
public class DeviceCodesTest {

    @Test
    public void bluetoothNameGivesCodeIdTypeAndMode() {
        // The name "Apex 2 0A1B" still resolves to code "apex" and id 5, so text after the model
        // name does not stop the match.
        DeviceInfo apex = new DeviceInfo("Apex 2 0A1B", "00:11:22:33:44:55");
        assertEquals("apex", apex.getDeviceCode());
        assertEquals(5, apex.getDeviceId());
        assertEquals("Apex", apex.getProductName());
        assertEquals(3, DeviceCodes.getDeviceType("apex 2"));

        DeviceInfo wasp = new DeviceInfo();
        wasp.setDeviceName("Wasp-N 77");
        assertEquals(8, wasp.getDeviceId());
        assertTrue(wasp.checkIsHalfGamePad());
        assertEquals(2, DeviceCodes.getDeviceMode(DeviceCodes.getDeviceType("Wasp-N 77")));
        assertEquals(3, DeviceCodes.getDeviceType("半柄"));
    }

    @Test
    public void unknownNamesAndUpgradeModeNames() {
        assertEquals("", DeviceCodes.getDeviceCodeByName("Headset"));
        assertEquals(-1, DeviceCodes.getDeviceIdByName(null));
        assertEquals(-1, DeviceCodes.getDeviceType("Headset"));
        // An unknown name gives a different fallback for each look-up: "" from
        // getDeviceCodeByName, -1 for id and type, but "all" from getDeviceCodeByBluetoothName.
        assertEquals("all", DeviceCodes.getDeviceCodeByBluetoothName("Headset"));

        assertEquals("d1", DeviceCodes.getDeviceCodeByBluetoothName("D1-DFU"));
        assertEquals("D1", DeviceCodes.getDeviceNameByBluetoothName("D1-DFU"));
        assertEquals(DeviceCodes.getDeviceType("D1"), DeviceCodes.getDeviceType("D1-DFU"));
        assertEquals(DeviceCodes.getDeviceType("D1"), DeviceCodes.getDeviceTypeByCode("d1"));
    }

    @Test
    public void emulatorSampleHasAProduct() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceInfoForEmulator();
        assertEquals(3, DeviceCodes.getDeviceIdByCode(info.getDeviceCode()));
        assertFalse(info.getProductName().isEmpty());
    }

    @Test
    public void versionsCompareByNumber() {
        // Versions are compared part by part as numbers, so 2 < 10 makes 1.2.9 older, even though
        // "1.2.9" sorts after "1.10.0" as text; "1.2" counts as not older than "1.2.0".
        assertTrue(DriverUtils.isOlderVersion("1.2.9", "1.10.0"));
        assertFalse(DriverUtils.isOlderVersion("1.10.0", "1.2.9"));
        assertFalse(DriverUtils.isOlderVersion("1.2", "1.2.0"));
        // 10203 splits as 1×10000 + 2×100 + 3, giving "1.2.3".
        assertEquals("1.2.3", DriverUtils.formatDriverVersion(10203));
    }
}
