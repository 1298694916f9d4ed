/*
 * Hosts a device test fragment full screen, choosing StingerTestFragment for codes "yc" and "fc"
 * and KeyMappingTestFragment for any other code. The window feature, flags and cutout mode are set
 * before super.onCreate, and the device code is injected by ARouter before the choice is made. The
 * fragment is looked up by class first so that recreation does not add a second copy. onResume
 * reapplies the immersive flags every time the activity comes back.
 */
package com.tormeren.device_manager.ui.mapping_test

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.FragmentUtils
import com.tormeren.base.common.FZActivity
import com.tormeren.device_manager.R

class StingerTestActivity : FZActivity() {

    @JvmField
    @Autowired(name = "key_device_code")
    var deviceCode: String = "all"


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // On API 28 and above, content may extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and before deviceCode is read; the injector asserts
        // the extra only when it is there; without it the code stays "all".
        ARouter.getInstance().inject(this)
        val fragmentClass : Class<out Fragment> = when(deviceCode){
            "yc", "fc" ->  StingerTestFragment::class.java
            else -> KeyMappingTestFragment::class.java

        }

        // After recreation the fragment manager restores the earlier fragment, and finding it here
        // skips the add.
        val fragment: Fragment? = FragmentUtils.findFragment(supportFragmentManager, fragmentClass)

        if (fragment == null) {
            val newFragmentInstance : Fragment = when(deviceCode){
                "yc", "fc" ->  StingerTestFragment.newInstance()
                else -> KeyMappingTestFragment.newInstance()

            }

            FragmentUtils.add(this.supportFragmentManager,
                    newFragmentInstance,
                    R.id.fl_container)
        }
    }

    /**
     * Immersive flags can be cleared while the activity is away, so they are set again on each
     * resume.
     */
    override fun onResume() {
        super.onResume()
        this.requestFullScreen()
    }

    private fun requestFullScreen() { //隐藏虚拟导航栏
        val decorView = window.decorView
        // With IMMERSIVE_STICKY the hidden bars reappear only briefly after a swipe from the edge
        // and then hide again.
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fragment
    }
}
