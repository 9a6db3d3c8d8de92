/*
 * Generated Android resource id class holding one view-tag id constant.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131296857;
}
