package com.talvifen.mPaaSDemo.launcher.http.model;

/**
 * Reply of the version check: {"data":{"versionId","version","downloadPath","versionDesc"}}. An
 * empty versionId means there is no newer version. It does not extend BaseModel, whose own "data"
 * field would clash with this one in Gson.
 */
public class VersionModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        private String versionId;
        private String version;
        private String downloadPath;
        private String versionDesc;

        public String getVersionId() {
            return versionId;
        }

        public String getVersion() {
            return version;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        @Override
        public String toString() {
            return "versionId=" + versionId + ", version=" + version + ", downloadPath=" + downloadPath
                    + ", versionDesc=" + versionDesc;
        }
    }
}
