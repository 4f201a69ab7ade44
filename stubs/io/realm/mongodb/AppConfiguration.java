// Stand-in for Realm's AppConfiguration: the base URL of the server the app syncs with (the app id must be given
// but names no app here).
package io.realm.mongodb;

public class AppConfiguration {

    private final String baseUrl;

    private AppConfiguration(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static class Builder {
        private String baseUrl;

        public Builder(String appId) {
            if (appId == null || appId.isEmpty()) {
                throw new IllegalArgumentException("Non-empty 'appId' required.");
            }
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
            return new AppConfiguration(baseUrl);
        }
    }
}
