/*
 * Saves a config to a file on external storage under a name the user types; the config arrives as
 * a JSON string in the "config" extra. Both buttons run the same save and differ only in the
 * result code returned to the caller. If a file for that name already exists, a dialog offers to
 * overwrite it, which deletes the old file and writes it afresh. On success the caller gets the
 * name back under "config_name" and the activity closes.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceSettingSaveActivity extends BaseActivity {
	private TextView saveApplyView;
	private TextView saveView;

	private EditText nameInput;

	/**
	 * JSON text from the launching intent; each save parses it again and sets its "title" to the
	 * typed name.
	 */
	private String configJson;
	/**
	 * 1 for save-and-apply, 2 for save only. The button sets it just before saving, and setResult
	 * sends it back.
	 */
	private int resultCode;

	@Override
	protected int getLayoutId() {
		return R.layout.space_layout_fragment_setting_save;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		titleView.setText(R.string.space_setting_save_title);
		saveApplyView = findViewById(R.id.tv_save_apply);
		saveView = findViewById(R.id.tv_save);
		nameInput = findViewById(R.id.et_text_name);
		Intent intent = getIntent();
		configJson = intent.getStringExtra("config");
		String title = intent.getStringExtra("title");
		// Any title beginning with the default_setting string is replaced by the my_setting
		// string, so the reserved default name is never offered as the save name.
		if (title.startsWith(getString(R.string.default_setting))) {
			nameInput.setText(getString(R.string.my_setting));
		} else {
			nameInput.setText(intent.getStringExtra("title"));
		}
		setupClickListeners();
	}

	private void setupClickListeners() {
		saveApplyView.setOnClickListener(this::onApplyClicked);
		saveView.setOnClickListener(this::onSaveClicked);
	}

	private void onApplyClicked(View v) {
		resultCode = 1;
		saveConfigFile();
	}

	private void onSaveClicked(View v) {
		resultCode = 2;
		saveConfigFile();
	}

	/**
	 * Checks run in order: blank name, reserved default name, mounted storage, existing file. The
	 * JSON is written only when all of them pass, and each failure shows a toast and leaves the
	 * activity open.
	 */
	private void saveConfigFile() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		if (nameInput.getText().toString().trim().length() == 0) {
			ToastUtil.show(getString(R.string.config_name_cannot_empty));
			return;
		}
		if (nameInput.getText().toString().trim().equals(getString(R.string.default_setting))) {
			ToastUtil.show(getString(R.string.local_have_name_please_change));
			return;
		}
		// 目录可用
		int length;
		int i;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			length = listSavedConfigs().size();
			i = 0;
			while (i < length) {
				// Compares against the full file name, so name "A" matches "<package>.A.apex". A
				// match hands off to the overwrite dialog and returns without writing.
				if (listSavedConfigs().get(i).equals(getPackageName() + "." + nameInput.getText().toString().trim() + ".apex")) {
					showOverwriteDialog(getString(R.string.warm_prompt), getString(R.string.local_have_name_cover_save_desc), getString(R.string.change_macro_name), getString(R.string.cover_macro_name_and_save));
					return;
				} else {
					i++;
				}
			}
			PrintStream out = null;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(configJson);
				// The stored title is the trimmed typed name, the same string used in the file
				// path.
				jsonObject.put("title", nameInput.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(getString(R.string.config_save_failed));
				return;
			}
			File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR + getPackageName() + "." + nameInput.getText().toString().trim() + ".apex");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			try {
				// The file is opened in append mode. Since the existence check has just run, the
				// write normally starts an empty file.
				out = new PrintStream(new FileOutputStream(file, true));
				out.println(jsonObject.toString());
				// PrintStream keeps write errors to itself; a failed write is a failed save.
				if (out.checkError()) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(getString(R.string.config_save_failed));
				return;
			} finally {
				if (out != null) {
					out.close();
				}
			}
			ToastUtil.show(getString(R.string.setting_save_success));
			Intent intent = new Intent();
			intent.putExtra("config_name", nameInput.getText().toString().trim());
			// The caller learns the saved name and, through resultCode, which button was pressed.
			setResult(resultCode, intent);
			finish();
		} else {
			ToastUtil.show(getString(R.string.save_fail_no_sd));
		}
	}

	private void showOverwriteDialog(String title, String desc,
									String cancelText, String confirmText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this)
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
		dialog.getWindow().setContentView(dialogView);

		cancelView.setOnClickListener(v -> dismissDialog(dialog, v));
		confirmView.setOnClickListener(v -> onOverwriteConfirmed(dialog, v));
	}

	private static void dismissDialog(Dialog dialog, View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void onOverwriteConfirmed(Dialog dialog, View v) {
		overwriteConfigFile();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Repeats the save path without the existence check and deletes the old file first. It ends
	 * with finishPage() rather than finish().
	 */
	private void overwriteConfigFile() {
		PrintStream out = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(configJson);
			jsonObject.put("title", nameInput.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.show(getString(R.string.config_save_failed));
			return;
		}
		// Deleting matters because the write below appends. Without it, the old JSON would stay
		// ahead of the new line. It waits for the new JSON, so a config that fails to parse leaves
		// the old file in place.
		deleteFile(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR + getPackageName() + "." + nameInput.getText().toString().trim() + ".apex");
		File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR + getPackageName() + "." + nameInput.getText().toString().trim() + ".apex");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		try {
			out = new PrintStream(new FileOutputStream(file, true));
			out.println(jsonObject.toString());
			if (out.checkError()) {
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getString(R.string.config_save_failed));
			return;
		} finally {
			if (out != null) {
				out.close();
			}
		}
		ToastUtil.show(getString(R.string.save_success));
		Intent intent = new Intent();
		intent.putExtra("config_name", nameInput.getText().toString().trim());
		setResult(resultCode, intent);
		finishPage();
	}

	/**
	 * Lists the names of plain files in the config directory that start with the package name and
	 * end in "apex". For example, "<package>.A.apex" qualifies while a subdirectory does not.
	 */
	private List<String> listSavedConfigs() {
		List<String> configNames = new ArrayList<String>();
		File[] files = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR).listFiles();
		// listFiles() returns null when the directory does not exist yet
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && files[i].getName().startsWith(getPackageName()) && files[i].getName().endsWith("apex")) {
					configNames.add(files[i].getName());
				}
			}
		}
		return configNames;
	}

	@Override
	public boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishPage();
				break;
			default:
				break;
		}
		// Returns true for every item, so only home closes the page and others are marked handled
		// without any action.
		return true;
	}
}
