package com.mivenex.swiftcloud;

import android.app.Activity;

/** A screen outside this code that the files only navigate to; it stands here empty. */
public class Basket extends Activity {
}
