/*
 * Holds one step of a key macro: two step bytes, two button-state bytes, a modifier byte, a delay
 * and a list of key codes, each with a plain getter and setter. Because it is Serializable it can
 * be stored in a Bundle or Intent extra. equals and hashCode look only at the five byte fields.
 */
package com.tormeren.apex_space.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 一条宏动作步骤
 */
public class SpaceMacroActionBean implements Serializable{

    private byte step_0;                //第一步
    private byte step_1;                //第二步
    private byte btn_state_0;         //第一个键值
    private byte btn_state_1;         //第二个键值
    private byte meta;                //功能键值
    private int delay_time;           //延时时间
    /**
     * Key codes for this step. This field and delay_time are outside equals and hashCode, and the
     * list stays null until setListKey is called.
     */
    private List<Integer> list_key;

    public byte getStep0() {
        return step_0;
    }

    public void setStep0(byte step_0) {
        this.step_0 = step_0;
    }

    public byte getStep1() {
        return step_1;
    }

    public void setStep1(byte step_1) {
        this.step_1 = step_1;
    }

    public byte getBtnState0() {
        return btn_state_0;
    }

    public void setBtnState0(byte btnState_0) {
        this.btn_state_0 = btnState_0;
    }

    public byte getBtnState1() {
        return btn_state_1;
    }

    public void setBtnState1(byte btnState_1) {
        this.btn_state_1 = btnState_1;
    }

    public byte getMeta() {
        return meta;
    }

    public void setMeta(byte meta) {
        this.meta = meta;
    }

    public int getDelayTime() {
        return delay_time;
    }

    public void setDelayTime(int delay_time) {
        this.delay_time = delay_time;
    }

    public List<Integer> getListKey() {
        return list_key;
    }

    public void setListKey(List<Integer> list_key) {
        this.list_key = list_key;
    }

    /** Two steps are equal when they hold the same five bytes for the pad. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(o instanceof SpaceMacroActionBean)) {
            return false;
        }
        SpaceMacroActionBean other = (SpaceMacroActionBean) o;
        // Delay and key list are ignored. For example, two steps with the same five bytes but
        // delays of 100 and 500 compare equal, so a HashSet of steps keeps only one of them.
        return step_0 == other.step_0 && step_1 == other.step_1 && btn_state_0 == other.btn_state_0
                && btn_state_1 == other.btn_state_1 && meta == other.meta;
    }

    @Override
    public int hashCode() {
        // Hashes the same five bytes that equals compares, so equal steps always get equal hash
        // codes, as HashMap and HashSet require.
        return Arrays.hashCode(new byte[]{step_0, step_1, btn_state_0, btn_state_1, meta});
    }
}
