/*
 * Subclasses report their kind through getType, using TYPE_CONTENT (1) or TYPE_ADD (3).
 */
package com.tormeren.data.bean;

public abstract class BaseAddBean {

    public final static int TYPE_CONTENT = 1;

    public final static int TYPE_ADD = 3;

    public abstract int getType();
}
