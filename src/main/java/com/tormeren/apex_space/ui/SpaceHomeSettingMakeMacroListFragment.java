/*
 * Lists macros in two tabs: private ones read from JSON files in the external macro directory, and
 * preset ones read from the app's "apex_config" assets, each file parsed into a KeyMacroBean of
 * SpaceMacroActionBean steps. onViewCreated binds the views, shows a first-use guide when
 * ApexConfig reports it unseen, wires events through initEvent, then fills both lists. Tapping a
 * macro or the create button opens the detail screen through openMacroDetail with request code
 * 500, and any non-null result goes to the host activity with code 100 before it closes.
 * Long-pressing a private macro stores its index in deletePosition and asks for deletion through
 * showConfirmDialog.
 */
package com.tormeren.apex_space.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SizeUtils;
import com.tormeren.apex_space.adapter.SpaceSettingMakeMacroListAdapter;
import com.tormeren.apex_space.bean.KeyMacroBean;
import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建宏 主页面
 */
public class SpaceHomeSettingMakeMacroListFragment extends FZFragment {

    /**
     * Key id from the arguments, -1 when absent; it is forwarded to every detail screen opened
     * here and, when set, picks the key name shown.
     */
    private int keyId;

    //间隔View
    private View slideView;
    private TextView privateTab;
    private TextView publicTab;

    //提示
    private TextView actionWarnView;
    private RecyclerView privateRecycler, publicRecycler;
    private TextView createMacroView;

    private TextView keyNameView;
    //进入介绍
    private ImageView helpIcon;


    /*****************************
     *
     * 个人设置
     */
    private ArrayList<KeyMacroBean> privateMacros = new ArrayList<>();
    /**
     * Recreated by every loadPrivateMacros call; its listeners look up privateMacros by adapter
     * index, so the list and adapter must stay in the same order.
     */
    private SpaceSettingMakeMacroListAdapter privateAdapter;

    /*****************************
     *
     * 预置宏
     */
    private ArrayList<KeyMacroBean> publicMacros = new ArrayList<>();
    /**
     * Recreated by every loadPublicMacros call; tap positions are resolved against publicMacros by
     * index.
     */
    private SpaceSettingMakeMacroListAdapter publicAdapter;

    //删除的宏的位置
    private int deletePosition;


    //引导外层容器
    private AutoRelativeLayout guideLayout;
    //第一次建立宏
    private TextView firstCreateView;

    /**
     * Stores keyId under "key_id", the key onViewCreated reads back, so the id comes back with the
     * arguments when the fragment is recreated.
     */
    public static SpaceHomeSettingMakeMacroListFragment newInstance(int keyId) {
        SpaceHomeSettingMakeMacroListFragment fragment = new SpaceHomeSettingMakeMacroListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_id", keyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_make_macro_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        if (getArguments() != null) {
            keyId = getArguments().getInt("key_id", -1);
        }
        titleView.setText(R.string.make_macro_manage_list_title);


        privateTab = findView(R.id.tv_page_private);
        publicTab = findView(R.id.tv_page_public);
        slideView = findView(R.id.view_slide);
        actionWarnView = findView(R.id.tv_action_warn);

        privateRecycler = findView(R.id.rv_content_private);
        publicRecycler = findView(R.id.rv_content_public);
        createMacroView = findView(R.id.tv_create_macro);
        keyNameView = findView(R.id.tv_key_name);
        helpIcon = findView(R.id.iv_help);
        guideLayout = findView(R.id.rl_layout_guide);
        firstCreateView = findView(R.id.tv_first_create_macro);

        privateRecycler.setNestedScrollingEnabled(false);
        publicRecycler.setNestedScrollingEnabled(false);

        if (keyId != -1) {
            keyNameView.setText(ApexConfig.getKeyName(keyId));
        }

        // loadGuideState runs before guideShown is read, so the flag reflects the state ApexConfig
        // loaded for this activity.
        ApexConfig.loadGuideState(activity);
        if (!ApexConfig.guideShown) {
            // The guide stays visible until its button calls setGuideShown.
            guideLayout.setVisibility(View.VISIBLE);
        }

        initEvent();
        // Private macros load first, then presets; each load builds its own adapter and listeners.
        loadPrivateMacros();

        loadPublicMacros();
    }

    /**
     * Reads every asset under "apex_config" ending in "apex.macro"; each file's lines are joined
     * without line breaks and parsed as {title, data:[...]}. A JSON or IO error on one file is
     * logged and only that file is left out.
     */
    private void loadPublicMacros() {
        publicMacros.clear();
        String[] files = null;
        try {
            files = activity.getAssets().list("apex_config");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith("apex.macro")) {
                InputStream in = null;
                try {
                    in = activity.getAssets().open("apex_config/" + files[i]);

                    if (in != null) {
                        KeyMacroBean bean = new KeyMacroBean();
                        ArrayList<SpaceMacroActionBean> macroObjs = new ArrayList<>();
                        InputStreamReader inputStreamReader = new InputStreamReader(in);
                        BufferedReader bufReader = new BufferedReader(inputStreamReader);
                        String line = "";
                        StringBuffer result = new StringBuffer();
                        while ((line = bufReader.readLine()) != null) {
                            result.append(line);
                        }

                        in.close();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            bean.setTitle(jsonObject.getString("title"));
                            // getString on the "data" array returns its JSON text, which is parsed
                            // again into an array.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject json = jsonArray.getJSONObject(j);
                                SpaceMacroActionBean macroActionBean = new SpaceMacroActionBean();
                                // Each field is masked to its low 8 bits and narrowed to a byte,
                                // e.g. 300 & 0xFF = 44, while 200 becomes the byte -56 with the
                                // same bit pattern; a missing key throws JSONException and drops
                                // the whole file.
                                macroActionBean.setStep0((byte) (json.getInt("step_0") & 0xFF));
                                macroActionBean.setStep1((byte) (json.getInt("step_1") & 0xFF));
                                macroActionBean.setBtnState0((byte) (json.getInt("btn_state_0") & 0xFF));
                                macroActionBean.setBtnState1((byte) (json.getInt("btn_state_1") & 0xFF));
                                macroActionBean.setMeta((byte) (json.getInt("meta") & 0xFF));
                                macroObjs.add(macroActionBean);
                            }
                            bean.setActions(macroObjs);
                            publicMacros.add(bean);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        publicAdapter = new SpaceSettingMakeMacroListAdapter();
        LinearLayoutManager publicLinearLayoutManager = new LinearLayoutManager(getActivity());
        publicRecycler.setLayoutManager(publicLinearLayoutManager);
        publicRecycler.setAdapter(publicAdapter);
        publicAdapter.addData(publicMacros);
        // Preset rows get a tap listener only, so no long-press delete is offered for them.
        publicAdapter.setOnItemClickListener((adapter, view, index) -> {
                    openMacroDetail(keyId, publicMacros.get(index).getTitle(), publicMacros.get(index).getActions());
                }
        );
    }

    /**
     * Reads files in the external macro directory whose names start with the package name and end
     * with "apex.macro", the same filter the save screen uses when checking for clashes. Parsing
     * matches loadPublicMacros, and a file that fails to read or parse is skipped.
     */
    private void loadPrivateMacros() {
        privateMacros.clear();
        File baseFile = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR);
        File[] files = baseFile.listFiles();
        // the macro directory may not exist yet
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().startsWith(activity.getPackageName()) &&
                    files[i].getName().endsWith("apex.macro")) {

                InputStream in = null;
                try {
                    in = new FileInputStream(files[i]);
                    KeyMacroBean bean = new KeyMacroBean();
                    ArrayList<SpaceMacroActionBean> macroObjs = new ArrayList<>();
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bufReader = new BufferedReader(inputStreamReader);
                    String line = "";
                    StringBuffer result = new StringBuffer();
                    while ((line = bufReader.readLine()) != null) {
                        result.append(line);
                    }

                    in.close();
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        bean.setTitle(jsonObject.getString("title"));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject json = jsonArray.getJSONObject(j);
                            SpaceMacroActionBean macroActionBean = new SpaceMacroActionBean();
                            macroActionBean.setStep0((byte) (json.getInt("step_0") & 0xFF));
                            macroActionBean.setStep1((byte) (json.getInt("step_1") & 0xFF));
                            macroActionBean.setBtnState0((byte) (json.getInt("btn_state_0") & 0xFF));
                            macroActionBean.setBtnState1((byte) (json.getInt("btn_state_1") & 0xFF));
                            macroActionBean.setMeta((byte) (json.getInt("meta") & 0xFF));
                            macroObjs.add(macroActionBean);
                        }
                        bean.setActions(macroObjs);
                        privateMacros.add(bean);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        privateAdapter = new SpaceSettingMakeMacroListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        privateRecycler.setLayoutManager(layoutManager);
        privateRecycler.setAdapter(privateAdapter);
        privateAdapter.addData(privateMacros);
        privateAdapter.setOnItemClickListener((baseQuickAdapter, view, index) -> {
            openMacroDetail(keyId, privateMacros.get(index).getTitle(), privateMacros.get(index).getActions());
        });
        // The index is kept in deletePosition because the dialog's confirm listener runs later and
        // reads it from there; returning true marks the long press as consumed.
        privateAdapter.setOnItemLongClickListener((baseQuickAdapter, view, index) -> {
            deletePosition = index;
            // The prompt text embeds the macro title between title marks.
            String desc = "您确认删除《" + privateMacros.get(index).getTitle() + "》吗？";
            showConfirmDialog(getString(R.string.delete_macro),
                    desc,
                    getString(R.string.cancel),
                    getString(R.string.confirm));
            return true;
        });
    }


    /**
     * Builds the delete prompt in a custom layout; cancel only dismisses, and confirm removes the
     * file for privateMacros[deletePosition].
     */
    private void showConfirmDialog(String title, String desc, String cancel, String confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View mView = LayoutInflater.from(activity).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);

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

                // The path is rebuilt from the stored title with the pattern the save screen
                // writes (package name + "." + title + ".apex.macro"). The row leaves the list and
                // adapter only when that file existed; otherwise the dialog just closes.
                File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR +
                        activity.getPackageName() + "." + privateMacros.get(deletePosition).getTitle() + ".apex.macro");
                if (file.isFile() && file.exists()) {
                    file.delete();
                    privateMacros.remove(deletePosition);
                    privateAdapter.remove(deletePosition);
                    privateAdapter.notifyDataSetChanged();
                    ToastUtil.show(getString(R.string.delete_success));
                }

                if (finalDeleteDialog != null) {
                    finalDeleteDialog.dismiss();
                }
            }
        });
    }

    private void initEvent() {
        // The private tab slides the indicator back to 0dp from its current offset over 500 ms,
        // shows the create button and the private list, and swaps the tab text colours.
        privateTab.setOnClickListener(v -> {
            float startX = slideView.getTranslationX();
            actionWarnView.setText(R.string.make_macro_game_action_desc);
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    slideView, "translationX",
                    startX, SizeUtils.dp2px(0.0F));
            animator.setDuration(500).start();
            createMacroView.setVisibility(View.VISIBLE);
            privateRecycler.setVisibility(View.VISIBLE);
            publicRecycler.setVisibility(View.GONE);
            privateTab.setTextColor(getResources().getColor(R.color.pro_gray));
            publicTab.setTextColor(getResources().getColor(R.color.pro_text_10));
        });

        // The public tab slides the indicator to 180dp over 500 ms, hides the create button and
        // the private list, and swaps the tab text colours.
        publicTab.setOnClickListener(v -> {
            float endX = slideView.getTranslationX();
            actionWarnView.setText(R.string.make_macro_game_action_import_desc);
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    slideView, "translationX",
                    endX, SizeUtils.dp2px(180.0F));
            animator.setDuration(500).start();
            createMacroView.setVisibility(View.GONE);
            publicRecycler.setVisibility(View.VISIBLE);
            privateRecycler.setVisibility(View.GONE);
            publicTab.setTextColor(getResources().getColor(R.color.pro_gray));
            privateTab.setTextColor(getResources().getColor(R.color.pro_text_10));
        });

        createMacroView.setOnClickListener(v -> {
            openMacroDetail(keyId, null, null);
        });

        // Marks the guide as shown through ApexConfig, hides it, then clicks the create button, so
        // creation of a first macro starts at once with no name or list.
        firstCreateView.setOnClickListener(v -> {
            ApexConfig.setGuideShown(activity);
            guideLayout.setVisibility(View.GONE);
            //紧接着让创建按键
            createMacroView.performClick();
        });

        // Opens the help page through the "/web/main" route, passing the page address and title as
        // extras.
        helpIcon.setOnClickListener(v -> {
            ARouter.getInstance()
                    .build("/web/main")
                    .withString("web_url", "http://forum.example/read.php?id=685&hideTop=1")
                    .withString("web_title", getString(R.string.space_setting_led_help_title))
                    .navigation();
        });
    }

    /**
     * keyId
     * name 设置的时候代表创建，编辑的时候代表 title
     * ArrayList<SpaceMacroActionBean> 编辑传递过来的相应的Action宏列表
     */
    public void openMacroDetail(int keyID, String name, ArrayList<SpaceMacroActionBean> dataList) {
        // The name and list extras are added only when present; the create button passes null for
        // both, so the detail screen then receives only key_id. Request code 500 is the value
        // onActivityResult matches.
        Intent intent = new Intent(activity, SpaceHomeSettingMakeMacroDetailActivity.class);
        intent.putExtra("key_id", keyID);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("macro_name", name);
        }
        if (dataList != null) {
            intent.putExtra("list_macro", dataList);
        }
        startActivityForResult(intent, 500);
    }


    /**
     * 返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and a non-null intent are checked, not resultCode; a null data
        // intent leaves this page open.
        if (requestCode == 500) {
            if (data != null) {
                activity.setResult(100, data);
                finishPage();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the toolbar home item closes the page.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishPage();
        }
        return true;
    }

}
