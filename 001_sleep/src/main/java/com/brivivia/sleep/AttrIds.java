/*
 * Index constants into the two styleable attribute arrays below. Each *_name value is a position
 * in its array, e.g. Label_textSize 2 selects Label[2].
 */
package com.brivivia.sleep;

public final class AttrIds {
    public static final int Label_text = 0x00000000;
    public static final int Label_textColor = 0x00000001;
    public static final int Label_textSize = 0x00000002;
    public static final int MaterialButton_exampleColor = 0x00000002;
    public static final int MaterialButton_exampleDimension = 0x00000001;
    public static final int MaterialButton_exampleDrawable = 0x00000003;
    public static final int MaterialButton_exampleString = 0x00000000;
    public static final int[] Label = { 0x7F010000, 0x7F010001, 0x7F010002 };
    public static final int[] MaterialButton = { 0x7F010003, 0x7F010004, 0x7F010005, 0x7F010006 };
}
