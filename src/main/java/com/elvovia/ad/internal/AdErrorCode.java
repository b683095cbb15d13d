package com.elvovia.ad.internal;

// The codes of AdError; the files in the build name none of them (the ones that do are left out, see README).
public enum AdErrorCode {
}
