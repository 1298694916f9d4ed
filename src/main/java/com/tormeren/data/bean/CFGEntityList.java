package com.tormeren.data.bean;

import java.util.ArrayList;

/**
 * The key configs of a game, by kind.
 */
public class CFGEntityList {

    public ArrayList<CFGEntity> gamepadList = new ArrayList<>();
    public ArrayList<CFGEntity> keydMosList = new ArrayList<>();
    public ArrayList<CFGEntity> v1List = new ArrayList<>();
}
