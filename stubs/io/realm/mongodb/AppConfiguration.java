// Stand-in for Realm's AppConfiguration: the app id and the base URL of the server the app syncs with.
package io.realm.mongodb;

public class AppConfiguration {

    private final String appId;
    private final String baseUrl;

    private AppConfiguration(String appId, String baseUrl) {
        this.appId = appId;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static class Builder {
        private final String appId;
        private String baseUrl;

        public Builder(String appId) {
            if (appId == null || appId.isEmpty()) {
                throw new IllegalArgumentException("Non-empty 'appId' required.");
            }
            this.appId = appId;
        }

        public Builder baseUrl(String url) {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("Non-empty 'baseUrl' required.");
            }
            this.baseUrl = url;
            return this;
        }

        public AppConfiguration build() {
            if (baseUrl == null) {
                throw new IllegalStateException("baseUrl is required: there is no default server.");
            }
            return new AppConfiguration(appId, baseUrl);
        }
    }
}
