// Stand-in for the PatternLockView library's utilities (com.andrognito.patternlockview), which no registry serves.
// Written from the app's callers: patternToString turns a drawn pattern into the text the app stores and compares.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * The ids of the dots in drawing order, one digit each: id = row * dotCount + column
     * (on the 3x3 grid, 0 is top-left, 2 top-right, 8 bottom-right). An empty or null pattern gives "".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        int dotCount = patternLockView.getDotCount();
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * dotCount + dot.getColumn());
        }
        return builder.toString();
    }
}
