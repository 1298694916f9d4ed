package com.tormeren.data.bean;

/**
 * A key config as the config lists show it: its name and device type (version: 1 gamepad,
 * 2 keyboard and mouse, 3 half gamepad); showSelect shows its check box.
 */
public class EntitySimpleConfig {

    private String name;

    private int version;

    public boolean showSelect;

    public EntitySimpleConfig(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}
