package com.app.integration.app.info;

/**
 * 앱 정보(AppInfoObject) 를 앱 전체에서 하나만 들고 있는 싱글톤. Null until the app info request
 * succeeds, and again after the app exits.
 */
public enum AppInfoEnum {
    INSTANCE;

    private AppInfoObject appInfoObject;

    public AppInfoObject getAppInfoObject() {
        return appInfoObject;
    }

    public void setAppInfoObject(AppInfoObject appInfoObject) {
        this.appInfoObject = appInfoObject;
    }

    /**
     * 저장된 앱 정보를 문자열로.
     */
    @Override
    public String toString() {
        return String.valueOf(appInfoObject);
    }
}
