package com.tormeren.data.bean;

/**
 * One key config of a game.
 */
public class CFGEntity {

    public String title;
}
