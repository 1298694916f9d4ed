// Stand-in for Umeng analytics (com.umeng.analytics), which no registry here serves: an analytics
// service, so this plain stand-in records nothing and lets the calling code run on.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}
