package com.leanbitlab.leantype.gif;

import com.leanbitlab.leantype.gif.ProviderInfo;

/** The GIF plugin's engine, as the app binds it. */
interface IGifEngine {
    /** The version of this contract the plugin implements. */
    int getContractVersion();

    List<ProviderInfo> listProviders();

    /** The stored value of a provider's credential field, or null. */
    String getCredential(String providerId, String field);

    void setCredential(String providerId, String field, String value);
}
