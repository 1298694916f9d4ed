/*
 * Builds the community home feed. For page 1 it zips three requests (section categories, the
 * newest user config article and the page of all articles) into one list led by a device help item
 * and a category item. Later pages are just the mapped articles. Each result or error reaches the
 * view with a refresh flag, and the selected device feeds the device help item on the next page-1
 * load.
 */
package com.tormeren.community.ui.main;

import android.text.TextUtils;

import com.tormeren.DeviceCodes;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.ui.main.item.ArticleWithConfigItem;
import com.tormeren.community.ui.main.item.CategoryItem;
import com.tormeren.community.ui.main.item.DeviceHelpVideoItem;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.CommunityGameCatList;
import com.tormeren.data.bean.DeviceBean;

import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区首页: 第 1 页前面是 3 个固定项 (设备帮助、版块、最新配置帖), 之后是按页的文章
 */
public class CommunityMainPresenter {

    /** 所有文章: 类型 0, 版块 0, 标签 0 */
    private static final int ALL = 0;

    private final CommunityTopicContract.View view;
    private final List<DeviceBean> devices;
    private DeviceBean selectedDevice;

    public CommunityMainPresenter(CommunityTopicContract.View view, List<DeviceBean> devices) {
        this.view = view;
        this.devices = devices;
        // An empty device list leaves no selection, and the device help item is then built with
        // null.
        this.selectedDevice = devices.isEmpty() ? null : devices.get(0);
    }

    /**
     * @param pullRefresh 用户下拉刷新 (第一次加载为 false)
     */
    public void loadArticles(int page, int size, boolean pullRefresh) {
        FavoriteArticleApi api = ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class);
        Observable<List<ArticleBean>> articles = api.getArticles(ALL, ALL, ALL, page, size)
                .compose(NetSchedulers.extractData());
        boolean refresh = page == 1;
        Observable<List<IFlexible>> items;
        if (refresh) {
            // zip emits only when all three requests have emitted, and an error in any one fails
            // the whole refresh. The config request asks for page 1 with size 1, so at most one
            // config article is used.
            items = Observable.zip(api.getGameCats().compose(NetSchedulers.extractData()),
                    api.getArticles(ArticleBean.TYPE_USER_CONFIG, ALL, ALL, 1, 1).compose(NetSchedulers.extractData()),
                    articles, this::firstPage);
        } else {
            items = articles.map(ArticleItems::of);
        }
        items.compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(list -> view.onDataLoaded(refresh, list), e -> view.onLoadError(refresh, e));
    }

    private List<IFlexible> firstPage(CommunityGameCatList cats, List<ArticleBean> configs, List<ArticleBean> articles) {
        List<IFlexible> items = new ArrayList<>();
        items.add(new DeviceHelpVideoItem(selectedDevice));
        items.add(new CategoryItem(cats));
        // The config item is left out when no config article comes back.
        if (!configs.isEmpty()) {
            items.add(new ArticleWithConfigItem(configs.get(0)));
        }
        items.addAll(ArticleItems.of(articles));
        return items;
    }

    public void selectDevice(DeviceBean device) {
        // Takes effect on the next page-1 load, which builds the device help item from it.
        selectedDevice = device;
    }

    /** 按设备代号或名称找; 找不到时为第一个 */
    public DeviceBean findDevice(String deviceName) {
        for (DeviceBean device : devices) {
            // Matches when the device code equals the upgrade code DeviceCodes gives for the name,
            // or when the short name equals the name itself; the first match wins.
            if (TextUtils.equals(device.getDeviceCode(), DeviceCodes.getUpgradeDeviceCode(deviceName)) || TextUtils.equals(device.getDeviceShortName(), deviceName)) {
                return device;
            }
        }
        // With no match the first device is returned; an empty list throws here.
        return devices.get(0);
    }
}
