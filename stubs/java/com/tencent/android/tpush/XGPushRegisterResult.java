package com.tencent.android.tpush;

/**
 * Stand-in for the Xinge push SDK's XGPushRegisterResult; the app's receiver only receives it.
 */
public class XGPushRegisterResult {
}
