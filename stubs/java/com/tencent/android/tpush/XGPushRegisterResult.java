// Stand-in for the Tencent XG push SDK's XGPushRegisterResult (only passed to onRegisterResult).
package com.tencent.android.tpush;

/**
 * Empty in this stub; the SDK class offers getters such as getToken.
 */
public class XGPushRegisterResult {
}
