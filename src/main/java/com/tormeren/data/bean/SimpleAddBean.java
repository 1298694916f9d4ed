/*
 * A BaseAddBean variant whose getType always returns TYPE_ADD.
 */
package com.tormeren.data.bean;

public class SimpleAddBean extends  BaseAddBean {
    @Override
    public int getType() {
        return TYPE_ADD;
    }
}
