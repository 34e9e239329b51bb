// Stand-in for the Tencent XG push SDK's XGPushClickedResult (only passed to onNotifactionClickedResult).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
