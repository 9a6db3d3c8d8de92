package com.google.android.material.appbar;

import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards key events sent to the view it is set on, with their key code, to the captured behavior
 * and target view.
 */
public final class AppBarLayout$BaseBehavior$$ExternalSyntheticLambda2 implements View.OnKeyListener {
    public final AppBarLayout.BaseBehavior f$0;
    public final View f$1;

    public AppBarLayout$BaseBehavior$$ExternalSyntheticLambda2(AppBarLayout.BaseBehavior behavior, View targetView, AppBarLayout appBarLayout) {
        this.f$0 = behavior;
        this.f$1 = targetView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning true marks the key as handled, so the view's own key handling does not run.
        return AppBarLayout.BaseBehavior.$r8$lambda$wy3AlrepVtbZiNnnE3hy4qWv3z0(this.f$0, this.f$1, null, view, keyCode, keyEvent);
    }
}
