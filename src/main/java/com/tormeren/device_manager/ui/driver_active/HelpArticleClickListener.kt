/*
 * Opens a fixed help article in the app's web route at "/web/main", passing its address as the
 * "web_url" string extra.
 */
package com.tormeren.device_manager.ui.driver_active

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

internal object HelpArticleClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ARouter.getInstance().build("/web/main")
            .withString(
                "web_url",
                "https://bbs.vendor.example/detail/6566&hideTop=1"
            )
            .navigation()
    }
}
