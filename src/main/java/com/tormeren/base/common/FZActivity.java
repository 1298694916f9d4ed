package com.tormeren.base.common;

/**
 * BaseActivity 的另一个名字, 供 FZActivity 的子类使用。
 */
public abstract class FZActivity extends BaseActivity {
}
