/*
 * Each constant resolves its host once, when the enum class is first initialized, by asking
 * AppstoreAppConfig with a config key and a literal host string. Because enum constants are built
 * at class initialization, config changes made afterwards are not seen by these values. ApiServers
 * reads them to create its endpoints.
 */
package com.nhn.android.appstore.common.api.define;

import com.nhn.android.nstore.appcore.AppstoreAppConfig;

public enum PhaseValue {

    HOST_APPSTORE_API(AppstoreAppConfig.getInstance().getValue("appstore-api", "api-gateway.example")),
            HOST_OUTSIDE_API(AppstoreAppConfig.getInstance().getValue("outside-api-host", "api-gateway.example")),
            HOST_D_APPSTORE_API(AppstoreAppConfig.getInstance().getValue("dev-appstore-api", "dev.api-gateway.example")),
            HOST_DEVCENTER_API(AppstoreAppConfig.getInstance().getValue("appstore_devcenter-api", "api.store.example")),
            HOST_P_ORIGINAL_APPSTORE_API(AppstoreAppConfig.getInstance().getValue("project-dev-appstore-api", "p-dev.api.store.example")),

    HOST_ORIGINAL_NSTORE_API(AppstoreAppConfig.getInstance().getValue("dev-nstore-api", "dev4.api.store-backend.example")),

    HOST_LIKE_API(AppstoreAppConfig.getInstance().getValue("naver-like-api","api.like.example")),

    HOST_DEV_NO_GATEWAY_API(AppstoreAppConfig.getInstance().getValue("dev-no-gate-way","dev.api.store-backend.example"));

    String phaseValue;

    PhaseValue(String phaseValue) {
        this.phaseValue = phaseValue;
    }

    /**
     * Returns the host string captured at enum initialization.
     */
    public String getValue() {
        return phaseValue;
    }
}
