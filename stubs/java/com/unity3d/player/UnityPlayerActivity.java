// Stand-in for Unity's UnityPlayerActivity: an empty Activity (no Unity scene).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
