/*
 * A plain value holder for a key id, a key string and a radius. copy() duplicates all three fields
 * into a new instance, and toString() prints them.
 */
package com.tormeren.data.bean;

import java.io.Serializable;

public class CFGSubPropertyJSLinkKey implements Serializable {
    /**
     * key_id : 0
     * key : ""
     * radius : 0
     */

    public int key_id = 0;
    public String key = "";
    public int radius = 0;



    public CFGSubPropertyJSLinkKey() {
    }

    public CFGSubPropertyJSLinkKey copy() {
        CFGSubPropertyJSLinkKey property = new CFGSubPropertyJSLinkKey();
        property.key_id = this.key_id;
        // Sharing the String reference is enough here, because Java strings cannot be changed.
        // Each copy can therefore be edited on its own.
        property.key = this.key;
        property.radius = this.radius;
        return property;
    }

    @Override
    public String toString() {
        return "CFGSubPropertyJSLinkKey{" +
                "key_id=" + key_id +
                ", key='" + key + '\'' +
                ", radius=" + radius +
                '}';
    }
}
