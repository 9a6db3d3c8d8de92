/*
 * Generated Android attribute class exposing one style attribute id constant.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static int recyclerViewStyle = 2130969480;
}
