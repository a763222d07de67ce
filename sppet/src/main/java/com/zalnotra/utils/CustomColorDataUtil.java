/*
 * Holds one static list of custom pen colours shared by all callers; each entry keeps a colour
 * value and a check flag.
 */
package com.zalnotra.utils;

import java.util.ArrayList;
import java.util.List;

/** The colours the user picked for the pens (newest first), and which is chosen. */
public class CustomColorDataUtil {
    public static List<CustomColor> coustomColorList = new ArrayList<>();

    public static class CustomColor {
        private final int color;
        /**
         * Set only by the constructor, so changing which colour is checked means replacing the
         * entry.
         */
        private boolean check;

        public CustomColor(int color, boolean check) {
            this.color = color;
            this.check = check;
        }

        public int getColor() {
            return color;
        }

        public boolean isCheck() {
            return check;
        }
    }
}
