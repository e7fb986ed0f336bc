/*
 * Maps an index to one of the drawables img_1 through img_27, falling back to img_1 for any index
 * outside that range.
 */
package com.ty.kobelco2.utils.view;

import com.ty.kobelco2.R;

public class ShowImage {

    /**
     * Returns the resource id for index i, for example showImage(5) gives R.drawable.img_5 and
     * showImage(12) gives R.drawable.img_12.
     */
    public static int showImage(int i) {
        // This default is what values with no case return, so 0, negative numbers and anything
        // above 27 all give the same image as index 1.
        int id = R.drawable.img_1;
        switch (i) {
            case 1:
                id = R.drawable.img_1;

                break;
            case 2:
                id = R.drawable.img_2;
                break;
            case 3:
                id = R.drawable.img_3;
                break;
            case 4:
                id = R.drawable.img_4;
                break;
            case 5:
                id = R.drawable.img_5;
                break;
            case 6:
                id = R.drawable.img_6;
                break;
            case 7:
                id = R.drawable.img_7;
                break;
            case 8:
                id = R.drawable.img_8;
                break;
            case 9:
                id = R.drawable.img_9;
                break;
            case 10:
                id = R.drawable.img_10;
                break;
            case 11:
                id = R.drawable.img_11;
                break;
            case 12:
                id = R.drawable.img_12;
                break;
            case 13:
                id = R.drawable.img_13;
                break;
            case 14:
                id = R.drawable.img_14;
                break;
            case 15:
                id = R.drawable.img_15;
                break;
            case 16:
                id = R.drawable.img_16;
                break;
            case 17:
                id = R.drawable.img_17;
                break;
            case 18:
                id = R.drawable.img_18;
                break;
            case 19:
                id = R.drawable.img_19;
                break;
            case 20:
                id = R.drawable.img_20;
                break;
            case 21:
                id = R.drawable.img_21;
                break;
            case 22:
                id = R.drawable.img_22;
                break;
            case 23:
                id = R.drawable.img_23;
                break;
            case 24:
                id = R.drawable.img_24;
                break;
            case 25:
                id = R.drawable.img_25;
                break;
            case 26:
                id = R.drawable.img_26;
                break;
            case 27:
                id = R.drawable.img_27;
                break;
        }
        // Each case only assigns the id, so the result is a single resource id with no lookup or
        // loading done here.
        return id;
    }
}
