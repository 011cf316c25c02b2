import javax.microedition.lcdui.Graphics;

/**
 * A moving body whose position is kept in fixed point (8 fractional bits).
 */
public final class Actor extends AnimatedBody {

	// Private attributes
	private int insetLeft;
	private int insetTop;
	private int insetRight;
	private int insetBottom;

	// Public attributes
  public int kind;
  public int variant;

  /**
   * Codes 0 and 7 get extra drawing, and code 0 also moves differently in update.
   */
  public byte typeCode;
  
  public int lives;

  public int ticks;
  public int timer;
  public int speed;
  public int state;
  public int angle;

  private int startX;
  private int startY;

  public boolean active;
  public boolean alive;

  /**
   * Constructor for the actor object.
   * @param sheet Sprite sheet
   * @param typeCode Actor type
   * @param frame Animation frame
   */
  public Actor(SpriteSheet sheet, byte typeCode, int frame) {
    super(sheet);
    this.typeCode = typeCode;
    setFrame(frame);
    // Parks the actor at x -100, the same spot setAlive(false) uses.
    setPosition(-100, 0);
  }

  public final void draw(Graphics g) {
    if (sheet != null) {
      // Positions are world coordinates, and scrollY is subtracted to get screen y.
      sheet.draw(g, getCurrent(), GameResources.originX + getX(), GameResources.originY + getY() - PlayScreen.scrollY);
      if (typeCode == 7) {
        if (state == 6 && timer <= PlayScreen.scrollY) {
          GameResources.sprites[2].draw(g, 11, GameResources.originX + getX() - 4, GameResources.originY + getY() - PlayScreen.scrollY + 18);
          GameResources.sprites[2].draw(g, 10, GameResources.originX + getX() + 3, GameResources.originY + getY() - PlayScreen.scrollY + 36);
        }
      } else if (typeCode == 0 && (state == 20 || state == 19)) {
        GameResources.sprites[5].draw(g, PlayScreen.scrollY % 2 == 0 ? 21 : 22, GameResources.originX + getX(), GameResources.originY + getY() - PlayScreen.scrollY - 18);
      }
    }
  }

  public final void setPosition(int x, int y) {
		// Stored with 8 fractional bits, so x 3 becomes 768.
		fixedX = x << 8;
    fixedY = y << 8;
  }

  public final void move(int x, int y) {
    fixedX += x << 8;
    fixedY += y << 8;
  }

  public final int getX() {
    // The arithmetic shift floors, so fixedX -1 gives -1, not 0.
    return fixedX >> 8;
  }

  public final int getY() {
    return fixedY >> 8;
  }

  public final void setInsets(int left, int top, int right, int bottom) {
    insetLeft = left;
    insetTop = top;
    insetRight = right;
    insetBottom = bottom;
  }

	/**
	 * Test for an overlap between this and another actor.
	 * @param other The other actor
	 * @return Whether there is an overlap between this instance and
	 * {@code other}
	 */
  public final boolean overlaps(Actor other) {

		// <-- Generate bounds for this actor
    int aMinX = getX() - insetLeft;
    // Bounds are inclusive. Positive insets grow the box and negative ones shrink it.
    int aMaxX = getX() + width + insetRight - 1;
    int aMinY = getY() - insetTop;
    int aMaxY = getY() + height + insetBottom - 1;
		// -->

		// <-- Generate bounds for target actor
    int bMinX = other.getX() - other.insetLeft;
    int bMaxX = other.getX() + other.width + other.insetRight - 1;
    int bMinY = other.getY() - other.insetTop;
    int bMaxY = other.getY() + other.height + other.insetBottom - 1;
		// -->

		// If there's an overlap on all axis we'll return true
    return bMinX <= aMaxX && bMaxX >= aMinX
        && bMinY <= aMaxY && bMaxY >= aMinY;

  }

	/**
	 * Set the alive state of the actor. An actor that is no longer alive is
	 * moved offscreen.
	 * @param alive Whether the actor is alive
	 */
  public final void setAlive(boolean alive) {
    this.alive = alive;
    if (!this.alive) {
			setPosition(-100, 0);
		}
  }

	/**
	 * Test whether the actor is currently offscreen. Additional space can be
	 * reserved on the sides, the top and the bottom in which the actor still
	 * counts as onscreen.
	 * @param side Additional space on the left and right
	 * @param top Additional space on the top
	 * @param bottom Additional space on the bottom
	 * @return Whether the actor is offscreen
	 */
  public final boolean isOffscreen(int side, int top, int bottom) {
    // True when beyond the visible area by more than the given margins. x is measured against
    // -originX, y against the scrolled 240 px view.
    return getX() < -GameResources.originX - width - side
        || getX() > -GameResources.originX + GameEngine.getScreenWidth() + side
        || getY() - PlayScreen.scrollY < -height - top
        || getY() - PlayScreen.scrollY > 240 + bottom;

  }

  /**
   * Only stores the start point. The actor does not move until moveFromStart, setStart or update.
   */
  public final void reset(int x, int y, int frame, int dir) {
    startX = x << 8;
    startY = y << 8;
    setFrame(frame);
    kind = dir;
    alive = true;
  }

  public final void moveFromStart(int x, int y) {
    fixedX = startX + (x << 8);
    fixedY = startY + (y << 8);
  }

  public final void setStart(int x, int y) {
    startX = x << 8;
    startY = y << 8;
    fixedX = startX;
    fixedY = startY;
    ticks = 0;
  }

  public final void shiftStart(int x, int y) {
    startX += x << 8;
    startY += y << 8;
  }

  public final void update() {
    if (typeCode == 0) {
      ++ticks;
      // Code 0 moves along a straight line from a start point that sinks 1 px (256) per tick. trig
      // returns hundredths. For example, speed 2, 3 ticks and trig 100 gives 1536, which is 6 px.
      startY += 256;
      fixedX = startX + (speed << 8) * ticks * GameResources.trigValue(angle, 0) / 100;
      // Subtracted because screen y grows downward, so angle 90 points up.
      fixedY = startY - (speed << 8) * ticks * GameResources.trigValue(angle, 1) / 100;
    } else {
      // Other codes add one step of speed per call instead of recomputing from the start.
      fixedX += (speed << 8) * GameResources.trigValue(angle, 0) / 100;
      fixedY -= (speed << 8) * GameResources.trigValue(angle, 1) / 100;
    }
  }

  public final void aimAt(int x, int y) {
    angle = findAngle(x, y);
  }

  public final int findAngle(int x, int y) {
    return findAngle(x, y, 0);
  }

  /**
   * Searches whole degrees for a slope that matches the target within j px. Right-hand targets try
   * 271..89 and left-hand ones 91..269, so 90 and 270 are never the divisor angle. After j reaches
   * 3 it falls back to quadrantAngle.
   */
  private int findAngle(int targetX, int targetY, int j) {
    if (j == 3) {
      return quadrantAngle(targetX, targetY);
    }
    int ccX = getX() + (width / 2);
    int ccY = getY() + (height / 2);
    // Same column: 90 if the target is above the centre, 270 otherwise.
    if (ccX == targetX) {
      if (ccY > targetY) {
        return 90;
      }
      return 270;
    }
    int start = targetX - ccX > 0 ? 271 : 91;
    for (int i = start;
        i < start + 179; ++i) {
      if ((targetX - ccX)
          * GameResources.trigValue(i % 360, 1) / GameResources.trigValue(i % 360, 0) == ccY
          - targetY + j || (targetX - ccX)
          * GameResources.trigValue(i % 360, 1) / GameResources.trigValue(i % 360, 0) == ccY
          - targetY - j) {
        return i % 360;
      }
    }
    ++j;
    return findAngle(targetX, targetY, j);
  }

  /**
   * Snaps to 30, 45 or 60 degree steps from the ratio diffX*100/diffY, with a 3 px dead zone on
   * each axis. For example, a target 10 px right and 10 px below gives 100, which is 315.
   */
  public final int quadrantAngle(int x, int y) {
    int dangle = 0;
    int diffX = getX() + width / 2 - x;
    int diffY = getY() + height / 2 - y;
    if (diffX < -3) {
      if (diffY < -3) {
        if ((diffX * 100 / diffY) < 24) {
          dangle = 270;
        } else if ((diffX * 100 / diffY) < 65) {
          dangle = 300;
        } else if ((diffX * 100 / diffY) < 130) {
          dangle = 315;
        } else if ((diffX * 100 / diffY) < 220) {
          dangle = 330;
        } else {
          dangle = 0;
        }
      } else if (diffY > 3) {
        if ((-diffX * 100 / diffY) < 20) {
          dangle = 90;
        } else if ((-diffX * 100 / diffY) < 65) {
          dangle = 60;
        } else if ((-diffX * 100 / diffY) < 130) {
          dangle = 45;
        } else if ((-diffX * 100 / diffY) < 220) {
          dangle = 30;
        } else {
          dangle = 0;
        }
      } else {
        dangle = 0;
      }
    } else if (diffX > 3) {
      if (diffY < -3) {
        if ((-diffX * 100 / diffY) < 20) {
          dangle = 270;
        } else if ((-diffX * 100 / diffY) < 65) {
          dangle = 240;
        } else if ((-diffX * 100 / diffY) < 130) {
          dangle = 225;
        } else if ((-diffX * 100 / diffY) < 220) {
          dangle = 210;
        } else {
          dangle = 180;
        }
      } else if (diffY > 3) {
        if ((diffX * 100 / diffY) < 24) {
          dangle = 90;
        } else if ((diffX * 100 / diffY) < 65) {
          dangle = 120;
        } else if ((diffX * 100 / diffY) < 130) {
          dangle = 135;
        } else if ((diffX * 100 / diffY) < 220) {
          dangle = 150;
        } else {
          dangle = 180;
        }
      } else {
        dangle = 180;
      }
    } else if (getY() > y) {
      dangle = 90;
    } else {
      dangle = 270;
    }
    return dangle;
  }
}
