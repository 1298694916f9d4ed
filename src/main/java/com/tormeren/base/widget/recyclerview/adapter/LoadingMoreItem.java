package com.tormeren.base.widget.recyclerview.adapter;

/**
 * ProgressItem 的另一个名字: 列表底部"加载中"一行。
 */
public class LoadingMoreItem extends ProgressItem {
}
