/**
 * Class that holds sprite objects with animation support.
 */
public class AnimatedBody extends Body {

	// Public attributes
	public SpriteSheet sheet;
  public int frame;

  public int[] indices;

  /**
   * Set a new sprite sheet for this actor.
   * @param sheet Sprite sheet
   */
  public final void setSheet(SpriteSheet sheet) {
    this.sheet = sheet;
    if (sheet != null) {
      // A null sequence means identity order: indices 0..frameCount-1.
      setIndices(null);
      setFrame(0);
    } else {
      indices = null;
    }
  }

  /**
   * Set the animation sequence.
   * @param sequence An array of indicies to pass to the sprite sheet
   * when animating this actor
   */
  public final void setIndices(int[] sequence) {
    if (sequence == null) {
      indices = null;
      if (sheet != null) {
        indices = new int[sheet.getFrameCount()];
        for (int i = 0; i < indices.length; ++i) {
          indices[i] = i;
        }
      }
    } else {
      indices = sequence;
    }
  }

	/**
	 * Get the current sprite sheet frame.
	 * @return Sprite sheet frame
	 */
	public final int getCurrent() {
		// frame is a position in indices, not a sheet frame number.
		return indices[frame];
	}

  /**
   * Update the width and height from the {@code frame}-th associated sprite.
   * @param frame Sprite sheet frame
   */
  public final void updateFrame(int frame) {
    // Width and height follow the sheet frame shown, so collision boxes change with the animation.
    width = sheet.getWidth(indices[frame]);
    height = sheet.getHeight(indices[frame]);
  }

  /**
   * Change the current animation frame and update the actor's dimension
   * accordingly.
   * @param frame Sprite sheet frame
   */
  public final void setFrame(int frame) {
    this.frame = frame;
    updateFrame(this.frame);
  }

  /**
   * Constructor for the actor object.
   * @param sheet Sprite sheet
   */
  public AnimatedBody(SpriteSheet sheet) {
    setSheet(sheet);
  }
}
