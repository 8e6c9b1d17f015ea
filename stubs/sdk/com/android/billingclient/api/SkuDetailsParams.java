/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private final List<String> mSkusList;
    private final String mSkuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        mSkusList = skusList;
        mSkuType = skuType;
    }

    /**
     * Package-private here, as is getSkuType; the real library makes both getters public.
     */
    List<String> getSkusList() {
        return mSkusList;
    }

    String getSkuType() {
        return mSkuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> mSkusList = new ArrayList<>();
        private String mSkuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        /** BillingClient.SkuType.INAPP or SUBS. */
        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mSkuType);
        }
    }
}
