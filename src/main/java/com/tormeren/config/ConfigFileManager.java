/*
 * Downloads files to the cache and reads and writes a game's local config list. Callers load the
 * list, change it in memory with saveConfig and remove, then write it back with saveMapping;
 * nothing reaches disk between those calls. listOf picks which of the three lists a config type
 * uses.
 */
package com.tormeren.config;

import com.blankj.utilcode.util.Utils;
import com.tormeren.base.net.ApiClient;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 配置与固件文件：下载文件；一个游戏的本地按键配置列表保存在 DataConstant.CONFIG_PATH 下的
 * "&lt;包名&gt;.local.fdg"（JSON），按配置类型分列（1 手柄，2 键鼠，3 半柄）。
 */
public class ConfigFileManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** 下载 url 的文件到缓存目录，返回该文件（在工作线程调用） */
    public static File download(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Try-with-resources closes the response, and with it the body, on every path.
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status or a missing body becomes an IOException carrying the status code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("下载失败: " + response.code());
            }
            File dir = new File(Utils.getApp().getCacheDir(), "download");
            dir.mkdirs();
            // The file is named after the last URL path segment, so a path /a/b.cfg gives b.cfg,
            // while a URL ending in a slash has an empty last segment and falls back to
            // "download". A later download with the same name overwrites the earlier file.
            String name = request.url().pathSegments().get(request.url().pathSize() - 1);
            File file = new File(dir, name.isEmpty() ? "download" : name);
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return file;
        }
    }

    private static File listFile(String pkg) {
        return new File(DataConstant.CONFIG_PATH, pkg + ".local.fdg");
    }

    /** 游戏的本地配置列表，没有时为 null */
    public static CFGEntityList loadConfigList(String pkg) throws IOException {
        File file = listFile(pkg);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return ApiClient.getInstance().getGson().fromJson(reader, CFGEntityList.class);
        }
    }

    /** 读取一个配置文件 */
    public static CFGEntity parse(File file, boolean local) throws IOException {
        try (Reader reader = new FileReader(file)) {
            CFGEntity entity = ApiClient.getInstance().getGson().fromJson(reader, CFGEntity.class);
            // Gson yields null for an empty file, which is turned into an IOException here.
            if (entity == null) {
                throw new IOException("配置文件为空");
            }
            return entity;
        }
    }

    /** 该类型的配置列 */
    public static ArrayList<CFGEntity> listOf(CFGEntityList list, int version) {
        // Type 2 uses keydMosList and 3 uses v1List, while any other value, such as 1 or even 0,
        // falls to gamepadList. The live list is returned, so changes to it change the
        // CFGEntityList.
        return version == 2 ? list.keydMosList : version == 3 ? list.v1List : list.gamepadList;
    }

    /** 以 title 把配置放进列表；replace 时替换同名配置 */
    public static void saveConfig(CFGEntityList list, int version, String title, CFGEntity entity, boolean replace)
            throws IOException {
        // The title is written onto the entity itself, before any duplicate check.
        entity.title = title;
        ArrayList<CFGEntity> configs = listOf(list, version);
        // With replace, every config of that title is removed first; without it, a second config
        // of that title is simply added.
        if (replace) {
            remove(configs, title);
        }
        configs.add(entity);
    }

    /** 从列表删除该名称的配置 */
    public static void remove(ArrayList<CFGEntity> configs, String title) {
        for (Iterator<CFGEntity> it = configs.iterator(); it.hasNext(); ) {
            // The comparison starts from the given title, so it must not be null; entries with a
            // null title never match.
            if (title.equals(it.next().title)) {
                it.remove();
            }
        }
    }

    /** 写入游戏的本地配置列表 */
    public static void saveMapping(CFGEntityList list, String pkg) throws IOException {
        File file = listFile(pkg);
        // Creates the config folder if needed; FileWriter then truncates and rewrites the whole
        // file.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            ApiClient.getInstance().getGson().toJson(list, writer);
        }
    }
}
