/*
 * Callback receiving the name of the menu entry the user clicked.
 */
package jn.app.mp3allinonepro.interfaces;

public interface Menuclick {
    void clickOnmenu(String name);
}
