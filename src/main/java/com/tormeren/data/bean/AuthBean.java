/*
 * Carries a single public boolean, is_allow, and nothing else.
 */
package com.tormeren.data.bean;

public class AuthBean {

    public boolean is_allow;
}
