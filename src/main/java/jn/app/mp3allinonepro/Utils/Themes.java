package jn.app.mp3allinonepro.Utils;

import android.graphics.Color;

/**
 * Colours of the app's single theme.
 */
public class Themes {

    /**
     * Background of raised list rows.
     */
    public static int getBackgroundElevated() {
        return Color.WHITE;
    }
}
