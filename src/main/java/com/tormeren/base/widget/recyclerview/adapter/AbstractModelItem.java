/*
 * A base list item that wraps one model object and takes its identity from it: equals needs the
 * same concrete class and equal models, and hashCode is the model's hash, so two items built from
 * equal data are treated as the same item.
 */
package com.tormeren.base.widget.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * 列表项基类: 持有一个数据对象; 同类且数据相等的两项视为同一项。
 */
public abstract class AbstractModelItem extends AbstractFlexibleItem<RecyclerView.ViewHolder> {

    private Object model;

    public AbstractModelItem(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }

    /**
     * Replacing the model changes equals and hashCode, so an item whose model changes while it
     * sits in a hash-based collection can no longer be found there.
     */
    public void setModel(Object model) {
        this.model = model;
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check keeps two different subclasses holding the same model apart; two
        // items of the same class with null models are equal.
        return o != null && o.getClass() == getClass() && Objects.equals(model, ((AbstractModelItem) o).model);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(model);
    }
}
