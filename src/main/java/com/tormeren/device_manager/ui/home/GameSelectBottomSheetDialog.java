/*
 * Shows a bottom sheet with a four-column grid of local games, read from the list that newInstance
 * stores in the arguments. Tapping a game opens a confirmation dialog. Confirming dismisses the
 * dialog and the sheet, asks the provider at the "/float/provider" route to show its add-game
 * adjustment for that package, and launches the game. The sheet must be created through
 * newInstance, because onCreateDialog builds the grid from those arguments.
 */
package com.tormeren.device_manager.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.home.adapter.LocalGameSquareAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * @Description 本地游戏选择
 */
public class GameSelectBottomSheetDialog extends BottomSheetDialogFragment {
    private static final String BUNDLE_KEY_GAME_LIST = "key_games";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments there is no game list, so the sheet dismisses itself at creation.
        if (getArguments() == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.device_fragment_game_select, null);
        dialog.setContentView(contentView);
        //底部弹窗容器背景设为透明
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ImageView btnClose = contentView.findViewById(R.id.btn_close);
        RecyclerView rvContent = contentView.findViewById(R.id.rv_content);
        btnClose.setOnClickListener(this::onCloseClicked);
        ArrayList<LocalGameBean> items = getArguments().getParcelableArrayList(BUNDLE_KEY_GAME_LIST);
        final LocalGameSquareAdapter adapter = new LocalGameSquareAdapter(items);
        rvContent.setHasFixedSize(true);
        rvContent.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvContent.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onGameItemClick);
        return dialog;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onGameItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The listener receives the raw adapter type, so the item is cast back to LocalGameBean.
        LocalGameBean bean = (LocalGameBean) adapter.getData().get(position);
        showAddGameDialog(bean);
    }

    private void showAddGameDialog(LocalGameBean bean) {
        // Shown on the parent fragment manager rather than this sheet's child manager. The confirm
        // callback receives the dialog itself so it can dismiss it.
        new FZDialog.Builder()
                .setTitle(getString(R.string.add_custom_game))
                .setContent(String.format(getString(R.string.sure_add_), bean.name))
                .setNegativeText(getString(R.string.cancel))
                .setPositiveText(getString(R.string.confirm))
                .setCancelable(true)
                .setPositiveListener(fragment -> onAddGameConfirmed(bean, fragment))
                .setNegativeListener(DialogFragment::dismiss)
                .show(getParentFragmentManager(), "add");
    }


    /**
     * 确定添加
     */
    private void onAddGameConfirmed(LocalGameBean bean, DialogFragment fragment) {
        // The sheet and then the confirmation dialog are dismissed before launching, so neither
        // stays over the game.
        dismiss();
        fragment.dismiss();
        // getActivity() is null once the fragment is detached, and then nothing is launched. The
        // application context outlives the dismissed sheet.
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            Context context = getActivity().getApplicationContext();
            launchAdjustConfig(bean, context);
        }
    }

    /**
     * 启动游戏微调
     */
    private void launchAdjustConfig(LocalGameBean bean, Context context) {
        if (context != null) {
            try {
                // Any exception, such as a null provider from an unresolved route, is caught and
                // printed. The game is launched only if sendAction returned without throwing.
                IRemoteProvider service = (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
                service.sendAction(context, "float_window_action_show_add_game_adjust_config", "package_name", bean.packageName);
                AppUtils.launchApp(bean.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the list under the key onCreateDialog reads, so it is still there when the fragment
     * is recreated.
     */
    public static GameSelectBottomSheetDialog newInstance(ArrayList<LocalGameBean> games) {
        GameSelectBottomSheetDialog dialog = new GameSelectBottomSheetDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_KEY_GAME_LIST, games);
        dialog.setArguments(args);
        return dialog;
    }
}
