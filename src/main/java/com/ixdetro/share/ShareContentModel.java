/*
 * Carries one share's title, description, local file path, target URL and optional Weibo media
 * from the caller to Share and the per-platform helpers. The title, description and URL getters
 * turn null into an empty string, so helpers can test them with isEmpty. The file path starts as
 * an empty string but is returned as stored.
 */
package com.ixdetro.share;

public class ShareContentModel {

    private String title;//分享出去的title
    private String desc;//分享出去的desc
    private String filePath = "";//分享出去的文件
    private String showTartgUrl;//分享出去的目标地址

    public String model;
    public String id;

    private SinaWeiboMediaModel sinaWeiboMediaModel;

    public ShareContentModel() {
    }

    public ShareContentModel(String title, String desc, String showTartgUrl) {
        this.title = title;
        this.desc = desc;
        this.showTartgUrl = showTartgUrl;
    }

    public ShareContentModel(String localFile) {
        filePath = localFile;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The value is stored as the file path: ShareToOther wraps it in a File, and QQ and QZone send
     * it as an image location.
     */
    public void setImgFile(String url) {
        filePath = url;
    }

    public String getShowTartgUrl() {
        return showTartgUrl == null ? "" : showTartgUrl;
    }

    public void setShowTartgUrl(String showTartgUrl) {
        this.showTartgUrl = showTartgUrl;
    }

    public SinaWeiboMediaModel getSinaWeiboMediaModel() {
        return sinaWeiboMediaModel;
    }

    public void setSinaWeiboMediaModel(SinaWeiboMediaModel sinaWeiboMediaModel) {
        this.sinaWeiboMediaModel = sinaWeiboMediaModel;
    }
}
