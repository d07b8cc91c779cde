/*
 * Supplies a map of string keys to integer indices for fast scrolling.
 */
package jn.app.mp3allinonepro.interfaces;

import java.util.HashMap;

public interface FastScrollRecyclerViewInterface {
    public HashMap<String, Integer> getMapIndex() ;
}
