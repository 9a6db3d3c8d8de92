/*
 * Children are stacked as in a FrameLayout and layout_constraint attributes have no effect, unlike
 * the real ConstraintLayout, which positions children by them.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.constraintlayout's ConstraintLayout. activity_compare only needs a root of
 * this type that stacks its child, which a FrameLayout does.
 */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
