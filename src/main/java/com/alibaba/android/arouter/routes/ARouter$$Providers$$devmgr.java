package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.tormeren.device.DeviceManagerProvider;

import java.util.Map;

/**
 * The "/device" group's providers by interface (checked in, see ARouter$$Group$$device).
 */
public class ARouter$$Providers$$devmgr implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        providers.put("com.tormeren.baseProvider.IDeviceManagerProvider", RouteMeta.build(RouteType.PROVIDER, DeviceManagerProvider.class, "/device/provider", "device", null, -1, -2147483648));
    }
}
