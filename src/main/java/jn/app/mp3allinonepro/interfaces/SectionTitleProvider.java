/*
 * Supplies the section title text to show for a given list position.
 */
package jn.app.mp3allinonepro.interfaces;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
