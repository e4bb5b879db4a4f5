// Stand-in for the Kakao link SDK's link (no registry serves the SDK): the web URL and the
// parameters the app's own link carries.
package com.kakao.message.template;

public class LinkObject {

    private final String mobileWebUrl;
    private final String androidExecutionParams;

    LinkObject(Builder builder) {
        this.mobileWebUrl = builder.mobileWebUrl;
        this.androidExecutionParams = builder.androidExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMobileWebUrl() {
        return mobileWebUrl;
    }

    /** Query parameters for the app's link on Android, e.g. "pid=12". */
    public String getAndroidExecutionParams() {
        return androidExecutionParams;
    }

    public static class Builder {
        private String mobileWebUrl;
        private String androidExecutionParams;

        public Builder setMobileWebUrl(String mobileWebUrl) {
            this.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String params) {
            this.androidExecutionParams = params;
            return this;
        }

        /** Kept for the caller; this stand-in shares to Android only. */
        public Builder setIosExecutionParams(String params) {
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
