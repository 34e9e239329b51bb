// Stand-in for the Tencent XG push SDK's XGPushShowedResult (only passed to onNotifactionShowedResult).
package com.tencent.android.tpush;

/**
 * Empty in this stub; the SDK class offers getters such as getTitle.
 */
public class XGPushShowedResult {
}
