/*
 * Response type extending KsfcBaseResult whose datas payload describes one app version: an id, a
 * version string, a separate versionNum string and an install file URL. setInstallFileUrl can
 * replace that URL after parsing.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class VersionResult extends KsfcBaseResult {
    private Version datas;

    public Version getDatas() {
        return datas;
    }

    public static class Version {
        private String id;
        private String version;
        private String versionNum;
        private String installFileUrl;

        public String getId() {
            return id;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionNum() {
            return versionNum;
        }

        public String getInstallFileUrl() {
            return installFileUrl;
        }

        public void setInstallFileUrl(String installFileUrl) {
            this.installFileUrl = installFileUrl;
        }
    }
}
