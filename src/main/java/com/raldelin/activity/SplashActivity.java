/*
 * Subclasses BaseSplashActivity without adding or overriding any members.
 */
package com.raldelin.activity;

import com.base.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

}
