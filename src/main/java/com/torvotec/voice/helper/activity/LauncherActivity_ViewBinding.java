/*
 * Binds LauncherActivity's splash container: the constructor looks up R.id.splash_container in the
 * source view as a FrameLayout and stores it in mSplashContainer, and unbind does nothing.
 */
package com.torvotec.voice.helper.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvotec.voice.helper.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
