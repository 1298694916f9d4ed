/*
 * A plain value holder for a key id, a key string and an action type. copy() duplicates all three
 * into a new instance, and toString() prints them.
 */
package com.tormeren.data.bean;

import java.io.Serializable;

public class CFGSubPropertyKey implements Serializable {
    /**
     * key_id : 0
     * key : ""
     * sub_type : -1
     */

    public int key_id = 0;
    public String key = "";
    //动作类型（默认为-1）
    public int sub_type = -1;

    public CFGSubPropertyKey() {
    }

    /**
     * Every field is a primitive or an immutable String, so this field-by-field copy is fully
     * independent of the source object.
     */
    public CFGSubPropertyKey copy() {
        CFGSubPropertyKey property = new CFGSubPropertyKey();
        property.key_id = this.key_id;
        property.key = this.key;
        property.sub_type = this.sub_type;
        return property;
    }

    @Override
    public String toString() {
        return "CFGSubPropertyKey{" +
                "key_id=" + key_id +
                ", key='" + key + '\'' +
                ", sub_type=" + sub_type +
                '}';
    }
}
