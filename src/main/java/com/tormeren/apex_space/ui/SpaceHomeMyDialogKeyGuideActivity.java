/*
 * Displays the key guide layout as its own activity and reports back to its caller through
 * setResult when it closes. onKeyDown keeps the system keys from closing it.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.device_manager.R;

/**
 * 按键引导弹窗，屏蔽返回键和菜单键
 */
public class SpaceHomeMyDialogKeyGuideActivity extends BaseActivity {
    private TextView keyText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mydialog_key_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyText = findViewById(R.id.tv_the_key);
        keyText.setOnClickListener(this::onKeyTextClick);
    }

    private void onKeyTextClick(View view) {
        // Result 2000 is set before finish(). Back and menu are swallowed below, so tapping the key
        // text is the only way out.
        setResult(2000);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling, which would finish the
        // activity, never runs. Every other key code still reaches BaseActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
