/*
 * Shows the result screen after a firmware upgrade: a message with the new version, a note chosen
 * by device code, and the device's image with rounded corners. newInstance stores the code and
 * version in the arguments, and onCreate copies them into fields before onViewCreated builds the
 * view. Leaving by the OK button, back or the home arrow always calls finishAffinity; only OK then
 * routes to "/device/detail" with auto-connect on.
 */
package com.tormeren.device_manager.ui.firmware_update

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.tormeren.DeviceCodes
import com.tormeren.base.common.FZFragment
import com.tormeren.device_manager.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class FirmwareUpgradeSuccessFragment : FZFragment(){

    /**
     * Set in onCreate, so it is ready for any use from onViewCreated on.
     */
    lateinit var version : String

    /**
     * The "all" default does not survive onCreate, which overwrites it.
     */
    var deviceCode: String = "all"

    override fun getLayoutId(): Int {
        return R.layout.device_fragment_firmware_upgrade
    }

    companion object{

        @JvmStatic
        fun newInstance(deviceCode : String, version: String):FirmwareUpgradeSuccessFragment{
            return FirmwareUpgradeSuccessFragment().apply {
                arguments = Bundle().apply {
                    putString("key_device_code", deviceCode)
                    putString("firmware_version", version)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no version argument the text falls back to the string resource for the latest
        // version.
        version = arguments?.getString("firmware_version") ?: getString(R.string.device_latest_version)
        // A missing code becomes an empty string, which selects the common message below and is
        // passed as is to DeviceCodes and the route.
        deviceCode = arguments?.getString("key_device_code")?:""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        titleView.setText(R.string.bluetooth_firmware_update)
        requireView().findViewById<TextView>(R.id.tv_dfu_success_message)!!.text =
                getString(R.string.device_dfu_upgrade_success_message, version)
        // For example, "q1" gives the q1 message, while "x9" or "" gives the common one.
        val message = when(deviceCode){
            "q1" -> R.string.device_upgrade_success_q1
            "d1" -> R.string.device_upgrade_success_d1
            else -> R.string.device_upgrade_success_common
        }

        // The device's message follows the versioned one on a line of its own.
        requireView().findViewById<TextView>(R.id.tv_dfu_success_message)!!.append("\n" + getString(message))

        // The image resource comes from deviceCode; it is center-cropped first and then rounded on
        // all corners with a 13 dp radius converted to pixels and a margin of 0.
        Glide.with(this)
                .load(DeviceCodes.getDeviceImageRes(deviceCode))
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),
                        RoundedCornersTransformation(SizeUtils.dp2px(13f), 0, RoundedCornersTransformation.CornerType.ALL))))
                .into(requireView().findViewById<ImageView>(R.id.iv_dfu)!!)

        // Debouncing drops rapid repeat taps, so the stack is not cleared and the route not opened
        // twice.
        ClickUtils.applySingleDebouncing(requireView().findViewById<Button>(R.id.btn_ok
        )){

            // This activity and those below it in the same task are finished before the detail
            // screen is opened, so the upgrade screens are not left behind it.
            activity?.finishAffinity()

            ARouter.getInstance()
                    .build("/device/detail")
                    .withInt("key_device_type", 1)
                    .withString("key_device_code", deviceCode)
                    .withBoolean("key_auto_connect", true)
                    .navigation()
        }
    }

    /**
     * Back clears the task the same way as the home arrow and returns true whatever the state.
     */
    override fun onBackPressed(): Boolean {
        activity?.finishAffinity()
        return true
    }

    /**
     * Returns true for every item, including items other than home, which do nothing here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            activity?.finishAffinity()
        }
        return true
    }
}
