package com.tormeren.data.bean;

import java.io.File;
import java.io.Serializable;

/**
 * One firmware release of a device (newest first in the server's list); file is the local copy
 * once downloaded.
 */
public class FirmwareInfoBean implements Serializable {

    public String title;
    public String version;
    public String url;
    public String date;
    public String desc;
    public File file;
}
