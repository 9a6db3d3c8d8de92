/*
 * Names four colour channels with indices 0 to 3; fromChar maps 'R', 'G' and 'B' to their
 * constants and any other character to W.
 */
package com.sec.adl.secburninprofiler.common;

public enum ColorIndex
{
    R(0),
    G(1),
    B(2),
    W(3);

    private final int value;
    ColorIndex(int value) { this.value = value; }
    public static ColorIndex fromChar(char c)
    {
        switch (c)
        {
            case 'R':
                return R;
            case 'G':
                return G;
            case 'B':
                return B;
        }
        return W;
    }
    public int getValue() { return value; }
    public ColorIndex getPrev()
    {
        // values() follows declaration order, which matches value, so adding 3 mod 4 steps back
        // one place: G (1) gives R, and R (0) wraps to W.
        return values()[(value+3)%4];
    }
}
