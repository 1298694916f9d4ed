package com.tormeren.apex_space.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯效类型列表
 */
public class LedTypeBean {

    private final List<LedTypeItem> list = new ArrayList<>();

    public List<LedTypeItem> getList() {
        return list;
    }

    public static class LedTypeItem {
        private String name;
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
