/*
 * Holds the app's bundled themes in a static list that is built lazily on first use. It hands out
 * fresh HomeInfo copies, so callers can change them without touching the shared list. Both methods
 * synchronize on the class, so building and copying cannot interleave across threads.
 */
package com.jalmezo.callscreen.callflash.module.animationresource;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;

import java.util.ArrayList;

/** The themes bundled in the app. */
public class AnimationResourceManager {
    private static final ArrayList<HomeInfo> RESOURCES = new ArrayList<>();

    /** Builds the bundled theme list once. */
    public static synchronized void initAnimationResource() {
        // A non-empty list means it is already built, so repeated calls add no duplicates.
        if (!RESOURCES.isEmpty()) return;
        HomeInfo love = new HomeInfo();
        love.setType(3);
        love.setName("Love");
        love.setDataId("loveing");
        love.setIconid(R.drawable.ic_theme_loveing);
        // An android.resource URI pointing at the raw resource in this package, so the theme plays
        // from the APK without a download.
        love.setPath("android.resource://" + FlashApplication.getInstance().getPackageName() + "/" + R.raw.loveing);
        love.setDownloaded(true);
        RESOURCES.add(love);
    }

    /** Copies of the bundled themes (built first if needed). */
    public static synchronized ArrayList<HomeInfo> getAnimationResources() {
        initAnimationResource();
        ArrayList<HomeInfo> list = new ArrayList<>();
        for (HomeInfo h : RESOURCES) {
            // Field-by-field copy: a caller editing the result, for example with setDownloaded,
            // leaves RESOURCES unchanged.
            HomeInfo c = new HomeInfo();
            c.setType(h.getType());
            c.setName(h.getName());
            c.setDataId(h.getDataId());
            c.setIconid(h.getIconid());
            c.setPath(h.getPath());
            c.setDataUrl(h.getDataUrl());
            c.setDataIconUrl(h.getDataIconUrl());
            c.setDownloaded(h.isDownloaded());
            list.add(c);
        }
        return list;
    }
}
