package com.tormeren.apex_space.bean;

/**
 * 一个按键绑定：targetId 为 -1 时是宏，type 是宏的序号
 */
public class KeyMappingBean {

    private int keyId;
    private int targetId;
    private int type;
    private int meta;
    private String name;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMeta() {
        return meta;
    }

    public void setMeta(int meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }
}
