package com.tencent.android.tpush;

/**
 * Stand-in for the Xinge push SDK's XGPushShowedResult; the app's receiver only receives it.
 */
public class XGPushShowedResult {
}
