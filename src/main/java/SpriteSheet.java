import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class can be used to load and store sprites.
 */
public final class SpriteSheet {

  // Public attributes
  public ImageFrame[] frames;

  /**
   * Parallel to frames: entry i is the size of frame i.
   */
  public int[] widths;
  public int[] heights;

  /**
   * Get the width of the specified frame.
   * @param frameIndex Frame index
   * @return Width of the specified frame
   */
  public final int getWidth(int frameIndex) {
    return widths[frameIndex];
  }

	/**
	 * Get the height of the specified frame.
	 * @param frameIndex Frame index
	 * @return Height of the specified frame
	 */
  public final int getHeight(int frameIndex) {
    return heights[frameIndex];
  }

	/**
	 * Get the total number of available frames.
	 * @return Number of available frames
	 */
  public final int getFrameCount() {
    return frames.length;
  }

	// Forwards to Graphics.drawRegion()
  public final void draw(Graphics g, int frameIndex, int x, int y) {
    // No transform and a top-left anchor, so x,y is the frame's top-left corner on screen.
    g.drawRegion(frames[frameIndex].image, frames[frameIndex].offsetX, frames[frameIndex].offsetY, widths[frameIndex], heights[frameIndex], 0, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Load a spritesheet.
   * @param imageName Image file name
   * @param frameCoords Width, height, x and y of every frame
   * @param listener A {@link LoadListener} object which is notified once
   * per frame. Pass <i>null</i> if you don't want to track progress.
   * @return the loaded sprite sheet
   * @throws IOException if the image could not be loaded
   */
  public static final SpriteSheet load(String imageName,
      short[][] frameCoords, LoadListener listener) throws IOException {

    // Create a new SpriteSheet instance
    SpriteSheet sheet = new SpriteSheet();
    // All frames share this one image and differ only in source rectangle.
    Image img = DataStore.loadImage(imageName);

    // Construct the spritesheet
    int numFrames = frameCoords.length;
    sheet.frames = new ImageFrame[numFrames];
    sheet.widths = new int[numFrames];
    sheet.heights = new int[numFrames];
    for (int i = 0; i < frameCoords.length; i++) {
      sheet.frames[i] = new ImageFrame();
      // Each frameCoords row is laid out as {width, height, x, y}.
      sheet.widths[i] = frameCoords[i][0];
      sheet.heights[i] = frameCoords[i][1];
      sheet.frames[i].offsetX = frameCoords[i][2];
      sheet.frames[i].offsetY = frameCoords[i][3];
      sheet.frames[i].image = img;
      if (listener != null) {
        // Called once per frame with the sheet itself, so a sheet of n frames counts n items.
        listener.onItemLoaded(sheet);
      }
    }
    return sheet; 
  }

  /**
   * Instances are created through {@link #load}.
   */
  private SpriteSheet() {
  }
}
