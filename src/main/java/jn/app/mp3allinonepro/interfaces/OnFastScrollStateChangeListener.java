/*
 * Callbacks fired when a fast-scroll drag begins and when it ends.
 */
package jn.app.mp3allinonepro.interfaces;

public interface OnFastScrollStateChangeListener {

    void onFastScrollStart();

    void onFastScrollStop();
}
