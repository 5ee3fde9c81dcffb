/*
 * Routes process lifecycle events to AppOpenManager: an ON_START event outside the on-any pass
 * calls onStart, once any supplied logger approves the call.
 */
package com.dranotro.video_app.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager owner;

  AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
    this.owner = owner;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // AppOpenManager has no on-any handler, so that pass does nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        this.owner.onStart();
      }
    }
  }
}
