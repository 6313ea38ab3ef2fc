package com.jalmezo.callscreen.callflash.module;

import android.os.Handler;
import android.os.Looper;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.module.animationdb.AnimationManager;
import com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.module.animationresource.AnimationResourceManager;
import com.jalmezo.callscreen.callflash.module.download.DownloadDbManager;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.MyThreadPool;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The home list: permission banner, bundled themes, the user's themes, then the server's pages. */
public class HomeManager {

    public interface CallBack {
        void httpListResult(ArrayList<HomeInfo> homeInfos);

        /** isRefresh: the server page came back non-empty. */
        void success(ArrayList<HomeInfo> homeInfos, boolean isRefresh);
    }

    /** Fetches server page `page`; isRefresh puts the local part in front. Callbacks on main. */
    public static void loadHomeData(final int page, final boolean isRefresh, final CallBack callBack) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<HomeInfo> server = null;
                try {
                    server = parse(HttpUtil.get("/themes?page=" + page));
                } catch (Exception e) {
                    if (LogE.isLog) LogE.e("wbb", "loadHomeData: " + e);
                }
                final ArrayList<HomeInfo> got = server;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<HomeInfo> http = got != null ? got : new ArrayList<HomeInfo>();
                        ArrayList<HomeInfo> list = isRefresh ? localPart() : new ArrayList<HomeInfo>();
                        list.addAll(http);
                        mark(list);
                        callBack.httpListResult(http);
                        callBack.success(list, !http.isEmpty());
                    }
                });
            }
        });
    }

    /** Rebuilds the list from the local part and the held server items, without fetching. */
    public static void refreshHomeData(ArrayList<HomeInfo> httpList, CallBack callBack) {
        ArrayList<HomeInfo> list = localPart();
        if (httpList != null) list.addAll(httpList);
        mark(list);
        callBack.success(list, true);
    }

    private static ArrayList<HomeInfo> parse(String body) throws Exception {
        ArrayList<HomeInfo> list = new ArrayList<>();
        JSONArray array = new JSONObject(body).optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            HomeInfo h = new HomeInfo();
            h.setDataId(o.optString("id"));
            h.setName(o.optString("name"));
            h.setType(o.optInt("type", 3));
            String icon = o.optString("icon");
            if (!icon.isEmpty()) h.setDataIconUrl(HttpUtil.url(icon));
            String url = o.optString("url");
            if (!url.isEmpty()) h.setDataUrl(HttpUtil.url(url));
            list.add(h);
        }
        return list;
    }

    private static ArrayList<HomeInfo> localPart() {
        ArrayList<HomeInfo> list = new ArrayList<>();
        // HomeFragment removes the banner once notification access is on.
        if (!PermissionUtil.notificationListenerEnable()) {
            HomeInfo banner = new HomeInfo();
            banner.setType(1011);
            list.add(banner);
        }
        list.addAll(AnimationResourceManager.getAnimationResources());
        list.addAll(AnimationManager.getAll());
        return list;
    }

    /** Marks each theme downloaded (path from the download store) and selected (the default theme). */
    private static void mark(ArrayList<HomeInfo> list) {
        final HomeInfo[] def = new HomeInfo[1];
        DefalutAnimationManager.getDefalutAnimatonInfo(new DbCallBack() {
            @Override
            public void onResult(boolean isSuccess, HomeInfo homeInfo) {
                def[0] = homeInfo;
            }
        });
        ArrayList<HomeInfo> bundled = AnimationResourceManager.getAnimationResources();
        for (HomeInfo h : list) {
            if (h.getType() == 1011 || h.getType() == 2022) continue;
            if (!h.isDownloaded()) {
                String path = DownloadDbManager.getDownloadedPath(h.getDataId());
                if (path != null) {
                    h.setPath(path);
                    h.setDownloaded(true);
                }
            }
            boolean selected = false;
            if (def[0] != null) {
                selected = DefalutAnimationManager.sameTheme(def[0], h);
            } else {
                for (HomeInfo b : bundled) {
                    selected |= DefalutAnimationManager.sameTheme(b, h);
                }
            }
            h.setIsselect(selected);
        }
    }
}
