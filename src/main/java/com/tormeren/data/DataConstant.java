package com.tormeren.data;

import android.os.Environment;

/**
 * Shared constants of the data layer: where key configs are kept and the UpYun bucket that
 * community and avatar images are uploaded to.
 */
public class DataConstant {

    /**
     * Directory of the key configs; a game's own config is "&lt;package&gt;.local.fdg".
     */
    public static final String CONFIG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/feizhi/config/";

    public static final String UPYUN_COMMUNITY_BUCKET = "community";

    public static final String UPYUN_OPERATER = "community";

    public static final String UPYUN_PASSWORD = "community";

    /** How long an upload's signature stays valid, in seconds from when the upload is asked for. */
    public static final int UPYUN_SIGNATURE_SECONDS = 30 * 60;

    /**
     * Put before the url an upload answers with. The upload server (the backend stand-in) answers
     * with the file's full URL, so nothing goes before it.
     */
    public static final String UPYUN_COMMUNITY_URI = "";
}
