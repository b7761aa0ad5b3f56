// Stand-in for the payment SDK's web payment screen: a plain Activity (no payment is made).
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
