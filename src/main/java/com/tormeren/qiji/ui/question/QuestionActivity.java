/*
 * Shows the questionnaire fragment as the whole screen content.
 */
package com.tormeren.qiji.ui.question;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.util.ActivityFragmentUtils;

/**
 * The questionnaire.
 */
@Route(path = "/main/question")
public class QuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start; after recreation the fragment manager restores the
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), QuestionFragment.Companion.newInstance(),
                    QuestionFragment.class.getSimpleName(), android.R.id.content);
        }
    }
}
