/*
 * Saves a recorded macro, received through the intent as a list of action beans, to external
 * storage as one JSON line under a name the user types, then hands the list back to the caller.
 * onCreate reads the extras and views, and initData copies the list and wires the confirm button.
 * saveMacro serializes the list and checks for a name clash through listMacroFiles, then either
 * writes the file or opens showConfirmDialog. Confirming the overwrite deletes the old file and
 * calls saveMacro again, which then finds no clash and writes.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.device_manager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存宏
 * <p>
 * 文件格式
 * {title:"",data:[{step_0:10,step_1:10,btn_state_0:0,btn_state_1:1,meta:1},{step_0:10,step_1:10,btn_state_0:0,btn_state_1:1,meta:1}]}
 */

public class SpaceHomeSettingMakeMacroDetailSaveActivity extends BaseActivity {

    /**
     * Action list passed in under "list_macro"; it is null when the extra is absent, and then
     * actionList stays empty.
     */
    private ArrayList<SpaceMacroActionBean> macroList;
    /**
     * Working copy that is serialized and returned; it is never null, so a missing extra saves a
     * macro with an empty "data" array.
     */
    private ArrayList<SpaceMacroActionBean> actionList = new ArrayList<>();

    /**
     * Value of the "key_id" extra, -1 when absent, echoed back unchanged as "position" in the
     * result.
     */
    private int macroId;
    private TextView confirmView;
    private EditText nameEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activtiy_space_layout_make_macro_save;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(getString(R.string.make_macro_manage_detail_title));
        macroId = getIntent().getIntExtra("key_id", -1);
        macroList = (ArrayList<SpaceMacroActionBean>) getIntent().getSerializableExtra("list_macro");
        nameEdit = findViewById(R.id.et_edit_text_name);
        confirmView = findViewById(R.id.tv_ok);
        initData();
    }

    private void initData() {
        if (macroList != null) {
            actionList.clear();
            actionList.addAll(macroList);
        }

        // The keyboard is hidden on every tap, valid or not; a name that is empty after trimming
        // (e.g. only spaces) shows a toast and nothing is saved.
        confirmView.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);


            if (nameEdit.getText().toString().trim().length() == 0) {
                ToastUtil.show(getString(R.string.macro_name_cannot_empty));
            } else {
                saveMacro();
            }
        });
    }

    private void saveMacro() {
        // Builds {"title": name, "data": [{step_0, step_1, btn_state_0, btn_state_1, meta}, ...]}
        // with one object per action in list order; a JSONException is only logged, so the write
        // below still goes ahead with whatever was put.
        JSONObject allObj = new JSONObject();
        try {
            JSONArray mArray = new JSONArray();
            for (int i = 0; i < actionList.size(); i++) {
                JSONObject mObject = new JSONObject();
                mObject.put("step_0", actionList.get(i).getStep0());
                mObject.put("step_1", actionList.get(i).getStep1());
                mObject.put("btn_state_0", actionList.get(i).getBtnState0());
                mObject.put("btn_state_1", actionList.get(i).getBtnState1());
                mObject.put("meta", actionList.get(i).getMeta());
                mArray.put(mObject);
            }

            allObj.put("title", nameEdit.getText().toString().trim());
            allObj.put("data", mArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrintStream printStream = null;
        // Without mounted external storage nothing is checked or written and only the failure
        // toast appears.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            boolean isExist = false;
            // The clash test compares whole file names case-sensitively, e.g. the title "Jump"
            // matches only "<package name>.Jump.apex.macro".
            for (int i = 0; i < listMacroFiles().size(); i++) {
                if (listMacroFiles().get(i).equals(getPackageName() + "." + nameEdit.getText().toString().trim() + ".apex.macro")) {
                    isExist = true;
                    break;
                }
            }

            // On a clash nothing is written here: the dialog's confirm button deletes the file and
            // re-enters saveMacro, while its cancel button only closes the dialog so the name can
            // be edited.
            if (isExist) {
                showConfirmDialog(getString(R.string.warm_prompt),
                        getString(R.string.cover_macro_name_desc),
                        getString(R.string.change_macro_name),
                        getString(R.string.cover_macro_name_and_save));
                return;
            }

            // Path is storage root + ApexConfig.MACRO_DIR + package name + "." + trimmed title +
            // ".apex.macro", the same pattern listMacroFiles and the list fragment read back.
            File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR +
                    getPackageName() + "." + nameEdit.getText().toString().trim() + ".apex.macro");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                // The stream opens in append mode, so the file holds a single JSON line only
                // because a clashing file is deleted before this point is reached again.
                printStream = new PrintStream(new FileOutputStream(file, true));
                printStream.println(allObj.toString());
                // PrintStream keeps write errors to itself; a failed write is a failed save.
                if (printStream.checkError()) {
                    throw new IOException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getString(R.string.save_fail_no_sd));
                return;
            } finally {
                if (printStream != null) {
                    printStream.close();
                }
            }

            // Result code 100 carries "position" (the incoming key id) and the action list back to
            // the launching screen before the page closes.
            ToastUtil.show(getString(R.string.save_and_apply_success));
            Intent intent = new Intent();
            intent.putExtra("position", macroId);
            intent.putExtra("list_macro", actionList);
            setResult(100, intent);
            finishPage();
        } else {
            ToastUtil.show(getString(R.string.save_fail_no_sd));
        }
    }

    /**
     * Returns bare file names, not paths, from the macro directory that start with the package
     * name and end with "apex.macro"; an absent directory yields an empty list.
     */
    private List<String> listMacroFiles() {
        List<String> list = new ArrayList<String>();
        File baseFile = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR);
        File[] files = baseFile.listFiles();
        // the macro directory may not exist yet
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().startsWith(getPackageName()) &&
                    files[i].getName().endsWith("apex.macro")) {
                list.add(files[i].getName());
            }
        }
        return list;
    }

    /**
     * Shows the overwrite prompt in a custom layout; the content view replaces the dialog window's
     * content after show(), so the builder itself carries no title or buttons.
     */
    private void showConfirmDialog(String title, String desc, String cancel, String confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);
        TextView titleView = mView.findViewById(R.id.tv_title);
        TextView descView = mView.findViewById(R.id.tv_desc);
        TextView cancelView = mView.findViewById(R.id.tv_cancel);
        TextView confirmView = mView.findViewById(R.id.tv_confirm);
        titleView.setText(title);
        descView.setText(desc);
        cancelView.setText(cancel);
        confirmView.setText(confirm);
        Dialog deleteDialog = builder.create();
        deleteDialog.show();
        deleteDialog.getWindow().setContentView(mView);
        final Dialog finalDeleteDialog = deleteDialog;
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalDeleteDialog != null) {
                    finalDeleteDialog.dismiss();
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the clashing path from the current name text and deletes it, so the
                // saveMacro call that follows sees no clash and writes a fresh file.
                File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR +
                        getPackageName() + "." + nameEdit.getText().toString().trim() + ".apex.macro");
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                saveMacro();
                if (finalDeleteDialog != null) {
                    finalDeleteDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishPage();
        }
        return true;
    }

}
