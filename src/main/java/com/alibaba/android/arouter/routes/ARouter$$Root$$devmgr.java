package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The "/device" group's table (checked in, see ARouter$$Group$$device).
 */
public class ARouter$$Root$$devmgr implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("device", ARouter$$Group$$device.class);
    }
}
