package com.jalmezo.callscreen.callflash.bean;

/** A downloaded theme file: the theme's dataId and where its file is. */
public class DownloadInfo {
    private String dataId;
    private String name;
    private String dataUrl;
    private String dataIconUrl;
    private String path;
    private int type;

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

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataIconUrl() {
        return dataIconUrl;
    }

    public void setDataIconUrl(String dataIconUrl) {
        this.dataIconUrl = dataIconUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
