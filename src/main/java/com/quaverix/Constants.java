package com.quaverix;

/**
 * Shared tag string; com.quaverix.LlamaMap.Constants defines its own separate TAG.
 */
public class Constants {
    public static final String TAG = "KebabShared";
}
