package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The status-effect art shared by all fighters, filled once by GameStateManager.loadResources:
 * the buff icons by effect id - 1, and the animation image and data of effects 6 to 8 by id - 6.
 */
public final class ImageTable {
    public static Image[] icons;

    /**
     * Indexed by effect id - 6, so effect 8 sits at index 2.
     */
    public static TextLabel[] descLabels;

    public static ProgressTrack[] nameLabels;
}
