package com.tormeren.apex_space.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.tormeren.base.common.FZFragment;
import com.tormeren.device_manager.R;

/**
 * 自定义灯光颜色：色相、饱和度、明度三个滑条，确定后返回 red、green、blue 和 HSV 数组 color
 */
public class SpaceHomeSettingLedColorFragment extends FZFragment {

    private final float[] hsv = {0f, 1f, 1f};
    private View colorView;

    public static SpaceHomeSettingLedColorFragment newInstance(float[] color) {
        SpaceHomeSettingLedColorFragment fragment = new SpaceHomeSettingLedColorFragment();
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", color);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_led_color;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        float[] color = getArguments() == null ? null : getArguments().getFloatArray("color");
        if (color != null && color.length == 3) {
            System.arraycopy(color, 0, hsv, 0, 3);
        }
        colorView = view.findViewById(R.id.view_color);
        bind(view.findViewById(R.id.seek_bar_hue), 0, 360f);
        bind(view.findViewById(R.id.seek_bar_saturation), 1, 1f);
        bind(view.findViewById(R.id.seek_bar_value), 2, 1f);
        colorView.setBackgroundColor(Color.HSVToColor(hsv));
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> returnColor());
    }

    private void bind(SeekBar seekBar, int index, float max) {
        seekBar.setMax(100);
        seekBar.setProgress(Math.round(hsv[index] / max * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                hsv[index] = progress * max / 100;
                colorView.setBackgroundColor(Color.HSVToColor(hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void returnColor() {
        int color = Color.HSVToColor(hsv);
        Intent intent = new Intent();
        intent.putExtra("red", Color.red(color));
        intent.putExtra("green", Color.green(color));
        intent.putExtra("blue", Color.blue(color));
        intent.putExtra("color", hsv.clone());
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }
}
