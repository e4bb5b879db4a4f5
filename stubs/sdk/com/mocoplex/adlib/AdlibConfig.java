// Stand-in for the Mocoplex Adlib ad SDK's configuration (no registry serves the SDK): ad platforms
// are accepted and never loaded.
package com.mocoplex.adlib;

public class AdlibConfig {

    private static final AdlibConfig INSTANCE = new AdlibConfig();

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(String platform, String adViewClassName) {
    }
}
