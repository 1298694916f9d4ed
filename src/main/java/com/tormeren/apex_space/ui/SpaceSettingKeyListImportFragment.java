/*
 * Shows a list of saved config names that arrive as a string array. A tap returns the chosen name
 * to the calling activity and closes the page. A long press opens a confirm dialog, and its
 * confirm button deletes the matching ".apex" file from external storage and removes the row. The
 * name picked by the long press is kept in a field until the dialog's confirm handler reads it.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.apex_space.adapter.SpaceSettingKeyImportListAdapter;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.device_manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpaceSettingKeyListImportFragment extends FZFragment {
    private RecyclerView contentList;
    private SpaceSettingKeyImportListAdapter adapter;
    /**
     * Names in display order; click positions index into this list, so it must change in step with
     * the adapter.
     */
    private List<String> configNames = new ArrayList<>();

    public static SpaceSettingKeyListImportFragment newInstance(String[] listString) {
        SpaceSettingKeyListImportFragment fragment = new SpaceSettingKeyListImportFragment();
        Bundle args = new Bundle();
        args.putStringArray("list_string", listString);
        fragment.setArguments(args);
        return fragment;
    }

    private String selectedName;

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_setting_key_import_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.space_setting_key_list_title);
        contentList = findView(R.id.rv_content);
        contentList.setNestedScrollingEnabled(false);
        if (getArguments() != null) {
            List<String> names = Arrays.asList(getArguments().getStringArray("list_string"));
            configNames.addAll(names);
        }
        setupList();
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        contentList.setLayoutManager(layoutManager);
        adapter = new SpaceSettingKeyImportListAdapter();
        contentList.setAdapter(adapter);
        // The adapter is filled from configNames once. After that, the two lists stay aligned only
        // by removing the same position from both.
        adapter.addData(configNames);
        adapter.setOnItemClickListener(this::onItemClicked);
        adapter.setOnItemLongClickListener(this::onItemLongClicked);
    }

    /**
     * Sends result code 100 with the tapped name under "title"; this is a custom code, not
     * RESULT_OK.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("title", configNames.get(position));
        activity.setResult(100, intent);
        finishPage();
    }

    private boolean onItemLongClicked(BaseQuickAdapter adapter, View view, int position) {
        // Stored for deleteConfig, which runs later from the dialog and needs the name to build
        // the file path and to refuse the default entry.
        selectedName = configNames.get(position);
        String message = "您确认删除《" + configNames.get(position) + "》吗？";
        showConfirmDialog(position, getString(R.string.delete_setting), message,
                getString(R.string.cancel), getString(R.string.confirm));
        return true;
    }

    private void showConfirmDialog(int position, String title, String desc,
                                  String cancelText, String confirmText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.space_layout_mydialog_set_key_sucess, null);

        TextView titleView = dialogView.findViewById(R.id.tv_title);
        TextView descView = dialogView.findViewById(R.id.tv_desc);
        TextView cancelView = dialogView.findViewById(R.id.tv_cancel);
        TextView confirmView = dialogView.findViewById(R.id.tv_confirm);

        titleView.setText(title);
        descView.setText(desc);
        cancelView.setText(cancelText);
        confirmView.setText(confirmText);

        Dialog dialog = builder.create();
        dialog.show();
        // The inflated layout is set on the window after show(), replacing the dialog's own
        // content. The buttons are wired afterwards to the inflated views.
        dialog.getWindow().setContentView(dialogView);

        cancelView.setOnClickListener(v -> dismissDialog(dialog, v));
        confirmView.setOnClickListener(v -> deleteConfig(position, dialog, v));
    }

    private static void dismissDialog(Dialog dialog, View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the path as external storage root + ApexConfig.CONFIG_DIR + package name + "." + name
     * + ".apex", so a selected name "A" maps to <root><CONFIG_DIR><package>.A.apex. The entry
     * equal to the default_setting string is never deleted. The row is removed only when the file
     * delete succeeds, and the dialog is dismissed in every branch.
     */
    private void deleteConfig(int position, Dialog dialog, View v) {
        if (!selectedName.equals(getString(R.string.default_setting))) {
            String filePath = Environment.getExternalStorageDirectory()
                    + ApexConfig.CONFIG_DIR + activity.getPackageName()
                    + "." + selectedName + ".apex";
            boolean success = deleteFileAt(filePath);
            if (success) {
                // Removing at the same position in both lists keeps later tap positions pointing
                // at the right name.
                configNames.remove(position);
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                ToastUtil.show(getString(R.string.delete_success));
            } else {
                ToastUtil.show(getString(R.string.delete_fail));
            }
        } else {
            ToastUtil.show(getString(R.string.default_setting_cannot_delete));
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false when the path is missing or names a directory; otherwise it returns the result
     * of File.delete().
     */
    public boolean deleteFileAt(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishPage();
        }
        return true;
    }
}
