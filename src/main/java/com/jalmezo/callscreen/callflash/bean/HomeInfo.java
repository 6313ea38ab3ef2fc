package com.jalmezo.callscreen.callflash.bean;

import java.io.Serializable;

/**
 * A theme. Types: 1 custom ("marquee"), 2 gif/image, 3 video, 4 DIY tile, 5 video / 6 image in the
 * animation store, 1011 permission banner row, 2022 ad row.
 */
public class HomeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int type;
    private String path;
    private int iconid;
    private String dataIconUrl;
    private String dataUrl;
    private String dataId;
    private String name;
    private boolean downloaded;
    private boolean isselect;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    public String getDataIconUrl() {
        return dataIconUrl;
    }

    public void setDataIconUrl(String dataIconUrl) {
        this.dataIconUrl = dataIconUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
