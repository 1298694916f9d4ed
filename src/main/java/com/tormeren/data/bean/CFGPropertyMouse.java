/*
 * Holds an int setting and three lists of key entries, and duplicates itself through copy(), which
 * builds fresh lists that still point to the same entry objects as the original.
 */
package com.tormeren.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CFGPropertyMouse implements Serializable {

    public int senty = -1;
    public ArrayList<CFGSubPropertyKey> turn_on = new ArrayList<>();
    public ArrayList<CFGSubPropertyKey> turn_off = new ArrayList<>();
    public ArrayList<CFGSubPropertyKey> hold = new ArrayList<>();

    public CFGPropertyMouse() {
    }

    public CFGPropertyMouse copy() {
        CFGPropertyMouse property = new CFGPropertyMouse();
        property.senty = this.senty;
        // addAll copies references only, so editing an entry through the copy also changes it in
        // the original.
        property.turn_on.addAll(this.turn_on);
        property.turn_off.addAll(this.turn_off);
        property.hold.addAll(this.hold);
        return property;
    }
}
