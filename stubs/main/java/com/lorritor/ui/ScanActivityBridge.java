/*
 * TEMPORARY bridge, not a stand-in for outside code: the scan screen (src/main/java/com/lorritor/
 * ui/ScanActivity.java) does not compile yet in this branch, and BluetoothManualActivity names it
 * as the class of its next screen. This empty class only lets that reference compile here (the
 * file has another name, because the pom's exclude of ui/ScanActivity.java covers every source
 * folder); delete this file as soon as the real ScanActivity is in the build.
 */
package com.lorritor.ui;

import android.app.Activity;

class ScanActivity extends Activity {
}
