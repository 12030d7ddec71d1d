package jp.obtarel.sakasho.standin;

import android.app.Activity;

/** Stand-in for the engine's player activity, the game's launcher activity. */
public class EngineActivity extends Activity {
}
