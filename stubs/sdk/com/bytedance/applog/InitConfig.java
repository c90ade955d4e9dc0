// Stand-in for ByteDance AppLog's settings (an ad service, not served).
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }
}
