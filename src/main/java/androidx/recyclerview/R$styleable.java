/*
 * Generated styleable table: each int array lists the attribute ids one view or resource type
 * reads, and each RecyclerView_ constant gives the position of one attribute within the
 * RecyclerView array, for indexing a TypedArray obtained with that array.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968621, 2130969178};
    public static int[] FontFamily = {2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083};
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969075, 2130969084, 2130969085, 2130969086, 2130969768};
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};
    /**
     * Indexes follow array order, so RecyclerView_android_clipToPadding = 1 names the second
     * entry; reordering the array without renumbering these constants would make reads fetch the
     * wrong attribute.
     */
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_android_orientation = 0;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
    /**
     * Its twelve entries match the index constants 0 through 11 above.
     */
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969187, 2130969486, 2130969543, 2130969554};
}
