// Stand-in for the comScore Analytics SDK (com.comscore): a publisher's id, secret and application name.
package com.comscore;

public class PublisherConfiguration extends ClientConfiguration {
    private final String mPublisherId;
    private final String mApplicationName;
    private final int mUsagePropertiesAutoUpdateMode;

    PublisherConfiguration(Builder builder) {
        mPublisherId = builder.mPublisherId;
        mApplicationName = builder.mApplicationName;
        mUsagePropertiesAutoUpdateMode = builder.mUsagePropertiesAutoUpdateMode;
    }

    @Override
    public String toString() {
        return "publisher " + mPublisherId + " app " + mApplicationName + " autoUpdate " + mUsagePropertiesAutoUpdateMode;
    }

    public static class Builder {
        String mPublisherId;
        String mPublisherSecret;
        String mApplicationName;
        int mUsagePropertiesAutoUpdateMode;

        public Builder publisherId(String publisherId) {
            mPublisherId = publisherId;
            return this;
        }

        /**
         * The secret stays in the builder here; comScore's built configuration carries it.
         */
        public Builder publisherSecret(String publisherSecret) {
            mPublisherSecret = publisherSecret;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            mUsagePropertiesAutoUpdateMode = mode;
            return this;
        }

        public Builder applicationName(String applicationName) {
            mApplicationName = applicationName;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
