package com.leanbitlab.leantype.gif;

parcelable ProviderInfo;
