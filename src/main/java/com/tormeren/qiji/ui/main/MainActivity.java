package com.tormeren.qiji.ui.main;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.community.ui.main.CommunityMainFragment;
import com.tormeren.device_manager.ui.home.DeviceHomeFragment;
import com.tormeren.qiji.R;

/**
 * Home: the community, device and account tabs.
 */
@Route(path = "/main/home")
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabs = findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        tabs.check(R.id.main_tab_community);
    }

    private void showTab(int tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            transaction.hide(fragment);
        }
        String tag = "tab_" + tabId;
        Fragment tab = fm.findFragmentByTag(tag);
        if (tab == null) {
            transaction.add(R.id.main_container, createTab(tabId), tag);
        } else {
            transaction.show(tab);
        }
        transaction.commitNow();
    }

    private Fragment createTab(int tabId) {
        if (tabId == R.id.main_tab_community) return CommunityMainFragment.newInstance();
        if (tabId == R.id.main_tab_device) return new DeviceHomeFragment();
        return new Fragment();
    }
}
