package com.sollario.readersdk.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the reader's activities: a FragmentActivity, so subclasses get both the framework
 * action bar and the support fragment manager.
 */
public class BaseActivity extends FragmentActivity {
}
