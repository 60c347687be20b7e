package com.talvifen.mPaaSDemo.launcher.bean;

import java.io.Serializable;

/**
 * One attachment shown by PreviewPictureActivity; it travels in the "photos" extra, so it is
 * Serializable.
 */
public class AttachmentBean implements Serializable {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
