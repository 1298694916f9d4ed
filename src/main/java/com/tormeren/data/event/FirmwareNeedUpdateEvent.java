/*
 * An event wrapping a FirmwareInfoBean passed at construction; the reference is stored as given,
 * not copied.
 */
package com.tormeren.data.event;

import com.tormeren.data.bean.FirmwareInfoBean;

public class FirmwareNeedUpdateEvent {
    public FirmwareInfoBean mFirmwareInfoBean;

    public FirmwareNeedUpdateEvent(FirmwareInfoBean mFirmwareInfoBean) {
        this.mFirmwareInfoBean = mFirmwareInfoBean;
    }
}
