/*
 * Shows the device mode choices and passes the user's pick to the host activity through
 * ModeSelectListener. Traditional mode is forwarded only while the last Bluetooth connection event
 * reported connected; otherwise a toast is shown. The connection flag comes from a sticky EventBus
 * subscription that is registered in onViewCreated and removed in onDestroyView.
 */
package com.tormeren.device_manager.ui.driver_active;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.device.DeviceManager;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwitchDeviceModeFragment extends FZFragment {
    private LinearLayout flashPlayLayout;
    private TextView traditionModeText;
    private TextView activeComputerText;
    private TextView chooseAdviseText;

    private ModeSelectListener listener;

    public static SwitchDeviceModeFragment newInstance() {
        return new SwitchDeviceModeFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_swithc_device_mode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ModeSelectListener; any other host makes this cast throw
        // ClassCastException.
        listener = (ModeSelectListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerEventBus();
        flashPlayLayout = findView(R.id.ll_flash_play);
        traditionModeText = findView(R.id.tv_tradition_mode);
        activeComputerText = findView(R.id.tv_active_computer);
        chooseAdviseText = findView(R.id.tv_choose_advise);
        flashPlayLayout.setOnClickListener(this::onFlashPlayClick);
        traditionModeText.setOnClickListener(this::onTraditionModeClick);
        activeComputerText.setOnClickListener(this::onActiveComputerClick);
        chooseAdviseText.setOnClickListener(this::onChooseAdviseClick);

        //根据配置修改字符
        if (DeviceManager.getInstance().getDeviceType() == 2) {
            // Device type 2 gets a different flash-play description; every other type keeps the
            // text from the layout.
            TextView flashPlayDesc = findView(R.id.tv_flash_play_desc);
            flashPlayDesc.setText(getString(R.string.flash_play_desc_for_wasp));
        }
    }

    private void onFlashPlayClick(View v) {
        listener.onFlashPlaySelected();
    }

    private void onTraditionModeClick(View v) {
        // deviceConnected starts false, so until a BluetoothConnectStateEvent arrives every tap
        // shows the disconnected toast.
        if (deviceConnected) {
            listener.onTraditionModeSelected();
        } else {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
        }
    }

    private void onActiveComputerClick(View v) {
        DriverActivePages.openActiveComputer(getContext());
    }

    private void onChooseAdviseClick(View v) {
        DriverActivePages.openChooseAdvise(getContext());
    }

    public interface ModeSelectListener {
        void onFlashPlaySelected();
        void onTraditionModeSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }

    /**
     * Written only by onEvent on the main thread and read by the click handler on the same thread.
     */
    private boolean deviceConnected = false;

    /**
     * Sticky subscription, so the last connection state is delivered right after
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        // Because the subscription is sticky, the last posted state sets this flag right after
        // onViewCreated registers.
        if (event != null) {
            deviceConnected = event.isConnected();
        }
    }


}
