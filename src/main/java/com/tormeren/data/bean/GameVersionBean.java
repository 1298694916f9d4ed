/*
 * Wraps a single int game version and prints it in toString.
 */
package com.tormeren.data.bean;

public class GameVersionBean {
    public int gameversion;

    @Override
    public String toString() {
        return "GameVersionBean{" +
                "gameversion=" + gameversion +
                '}';
    }
}
