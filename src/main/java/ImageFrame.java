/*
 * Pairs an image with x and y offsets; plain data, no behaviour.
 */
import javax.microedition.lcdui.Image;

public final class ImageFrame {

    public Image image;
    public int offsetX;
    public int offsetY;
}
