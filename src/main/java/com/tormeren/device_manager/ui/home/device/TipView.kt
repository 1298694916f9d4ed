/*
 * Compound view inflated from its own layout. showTips fills in one tip and resets it to the idle
 * state. showLoading swaps the action button for a spinner while the action runs, and back again.
 */
package com.tormeren.device_manager.ui.home.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.tormeren.device_manager.R

/**
 * 设备卡片下的一条提示：标题、说明、操作按钮，可选的忽略按钮，以及操作进行中的加载圈。
 * full 时说明完整显示，否则最多两行。
 */
class TipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tvTitle: TextView
    private val tvDesc: TextView
    private val btnAction: TextView
    private val btnIgnore: View
    private val loading: View

    init {
        orientation = VERTICAL
        // Inflates into this view itself, so the lookups below find the children. The !! makes a
        // layout that lacks any of these ids fail at construction.
        LayoutInflater.from(context).inflate(R.layout.device_layout_tip_view, this, true)
        tvTitle = findViewById<TextView>(R.id.tv_tip_title)!!
        tvDesc = findViewById<TextView>(R.id.tv_tip_desc)!!
        btnAction = findViewById<TextView>(R.id.btn_tip_action)!!
        btnIgnore = findViewById<View>(R.id.btn_tip_ignore)!!
        loading = findViewById<View>(R.id.pb_tip_loading)!!
    }

    @JvmOverloads
    fun showTips(
        full: Boolean, @StringRes title: Int, @StringRes desc: Int, @StringRes action: Int,
        onAction: OnClickListener, onIgnore: OnClickListener? = null
    ) {
        tvTitle.setText(title)
        tvDesc.setText(desc)
        // Tips that are not full are capped at two lines of description.
        tvDesc.maxLines = if (full) Int.MAX_VALUE else 2
        btnAction.setText(action)
        btnAction.setOnClickListener(onAction)
        // Passing no ignore listener hides the button and clears any listener left from an earlier
        // tip.
        btnIgnore.visibility = if (onIgnore == null) GONE else VISIBLE
        btnIgnore.setOnClickListener(onIgnore)
        // Resets loading so a reused tip never keeps a spinner from an earlier action.
        showLoading(false)
    }

    fun showLoading(show: Boolean) {
        loading.visibility = if (show) VISIBLE else GONE
        btnAction.visibility = if (show) GONE else VISIBLE
    }
}
