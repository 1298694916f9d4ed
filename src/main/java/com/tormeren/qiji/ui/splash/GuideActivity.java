/*
 * Starts the guide screen and places the guide fragment as its whole content.
 */
package com.tormeren.qiji.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tormeren.base.util.ActivityFragmentUtils;

/**
 * The first run's guide pages.
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * Adds no flags, so the context must be able to start an activity by itself, such as an
     * activity.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), GuideFragment.newInstance(),
                    GuideFragment.class.getSimpleName(), android.R.id.content);
        }
    }
}
