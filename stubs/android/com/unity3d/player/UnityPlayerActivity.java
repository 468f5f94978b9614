package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity: a plain Activity. The real one hosts the game's view.
 */
public class UnityPlayerActivity extends Activity {
}
