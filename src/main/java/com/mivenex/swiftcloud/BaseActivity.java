package com.mivenex.swiftcloud;

import android.app.Activity;

/**
 * Base of the signed-in screens. Each screen sets its own content view and then, with a valid
 * session, binds its views in initialize().
 */
public abstract class BaseActivity extends Activity {

	protected abstract void initialize();
}
