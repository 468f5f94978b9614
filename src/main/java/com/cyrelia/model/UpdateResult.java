/*
 * Update and announcement reply: two booleans, announcementStatus and newVersion, each paired with
 * a URL string, plus updateContent and updateType. Only setters exist here; the booleans read
 * false and the strings null until set.
 */
package com.cyrelia.model;

/**
 * 客户端更新信息
 */
public class UpdateResult extends BaseResult {

    private boolean announcementStatus;
    private String announcementUrl;
    private String updateContent;
    private boolean newVersion;
    private String versionUrl;
    private String updateType;

    public void setAnnouncementStatus(boolean announcementStatus) {
        this.announcementStatus = announcementStatus;
    }

    public void setAnnouncementUrl(String announcementUrl) {
        this.announcementUrl = announcementUrl;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
