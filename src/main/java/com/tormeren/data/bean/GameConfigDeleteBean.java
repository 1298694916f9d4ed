/*
 * Carries an array of boxed Integer positions, so entries can be null, unlike an int array.
 */
package com.tormeren.data.bean;

public class GameConfigDeleteBean {
    public Integer[] positions;
}
