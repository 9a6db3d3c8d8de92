package com.google.android.material.appbar;

import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards key events that no view handled to the captured behavior, along with the target view
 * fixed at construction.
 */
public final class AppBarLayout$BaseBehavior$$ExternalSyntheticLambda1 implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.BaseBehavior f$0;
    public final View f$1;

    public AppBarLayout$BaseBehavior$$ExternalSyntheticLambda1(AppBarLayout.BaseBehavior behavior, View targetView, AppBarLayout appBarLayout) {
        this.f$0 = behavior;
        this.f$1 = targetView;
    }

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        // Returning true tells the framework the event was consumed, which stops further dispatch.
        return AppBarLayout.BaseBehavior.$r8$lambda$P17ZCkfiOANM4HydZd1qk_2Fx4g(this.f$0, this.f$1, null, view, keyEvent);
    }
}
