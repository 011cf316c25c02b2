/*
 * Models a moving game object whose x and y, inherited from Entity, are kept in 24.8 fixed point,
 * plus a separate start point for movement measured from where it was launched. update advances it
 * each frame by speed along the angle in facing, which aimAt and angleTo set from a target point.
 * collidesWith and isOffScreen test its pixel box. paint draws it shifted up by
 * EndingScreen.scroll and adds overlay frames for two kinds in certain states.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite extends Entity
{
	public int steps;
	public int speed;
	public int timer;
	public int health;
	public int state;
	public int facing;
	public int team;
	public int frame;
	public byte kind;
	public boolean active;
	public boolean flagged;

	private int boxLeft;
	private int boxTop;
	private int boxRight;
	private int boxBottom;

	private int startX;
	private int startY;

	/**
	 * Starts parked at pixel (-100, 0), the same place setActive(false) moves it to.
	 */
	public Sprite( Stage map, byte type, int interval )
	{
		super( map );
		kind = type;
		setDelay( interval );
		setPosition( -100, 0 );
	}

	@Override
	public final void paint( Graphics g )
	{
		if( sprite != null )
		{
			sprite.drawFrame( g, getFrame(), Assets.originX + getX(), Assets.originY + getY() - EndingScreen.scroll );
			// Kind 7 in state 6 adds two frames of sheet 2 below it once scroll has reached timer;
			// kind 0 in states 19 and 20 adds a frame 12 px above it that alternates between 21
			// and 22 with scroll parity.
			if( kind == 7 )
			{
				if( state == 6 && timer <= EndingScreen.scroll )
				{
					Assets.sprites[ 2 ].drawFrame( g, 11, Assets.originX + getX() - 3, Assets.originY + getY() - EndingScreen.scroll + 12 );
					Assets.sprites[ 2 ].drawFrame( g, 10, Assets.originX + getX() + 2, Assets.originY + getY() - EndingScreen.scroll + 24 );
				}
			}
			else if( kind == 0 && ( state == 20 || state == 19 ) )
			{
				Assets.sprites[ 5 ].drawFrame( g, EndingScreen.scroll % 2 == 0 ? 21 : 22, Assets.originX + getX(), Assets.originY + getY() - EndingScreen.scroll - 12 );
			}
		}
	}

	// Sets the position in pixels; coordinates are stored as 24.8 fixed point
	public final void setPosition( int atX, int atY )
	{
		x = atX << 8;
		y = atY << 8;
	}

	// Move by a difference
	public final void moveBy( int dx, int dy )
	{
		x += dx << 8;
		y += dy << 8;
	}

	/**
	 * The arithmetic shift floors, so -25600 gives pixel -100 and a raw -1 gives -1.
	 */
	public final int getX()
	{
		return x >> 8;
	}

	public final int getY()
	{
		return y >> 8;
	}

	public final void setHitbox( int left, int top, int right, int bottom )
	{
		boxLeft = left;
		boxTop = top;
		boxRight = right;
		boxBottom = bottom;
	}

	/**
	 * Each box grows by its own margins and edges are inclusive: with zero margins, a sprite at x
	 * 10 with width 8 spans 10..17, so another at x 17 overlaps and one at x 18 does not.
	 */
	public final boolean collidesWith( Sprite other )
	{
		final int x1 = getX() - boxLeft;
		final int x2 = getX() + width + boxRight - 1;
		final int y1 = getY() - boxTop;
		final int y2 = getY() + height + boxBottom - 1;
		final int bx1 = other.getX() - other.boxLeft;
		final int bx2 = other.getX() + other.width + other.boxRight - 1;
		final int by1 = other.getY() - other.boxTop;
		final int by2 = other.getY() + other.height + other.boxBottom - 1;

		return bx1 <= x2 && bx2 >= x1 && by1 <= y2 && by2 >= y1;
	}

	public final void setActive( boolean yes )
	{
		active = yes;
		if( !active )
		{
			setPosition( -100, 0 );
		}
	}

	/**
	 * The left limit is -originX and the visible height is 160; extraBelow widens the top limit
	 * and extraAbove widens the bottom limit.
	 */
	public final boolean isOffScreen( int margin, int extraBelow, int extraAbove )
	{
		// True when the sprite lies entirely outside the visible area widened by the given margins
		return getX() < -Assets.originX - width - margin || getX() > -Assets.originX + Screen.getWidth() + margin || getY() - EndingScreen.scroll < -height - extraBelow || getY() - EndingScreen.scroll > 160 + extraAbove;
	}

	/**
	 * Sets only the start point; x and y stay where they were until moveFromStart, placeAt or
	 * update moves the sprite.
	 */
	public final void spawn( int atX, int atY, int spriteStepTime, int team2 )
	{
		startX = atX << 8;
		startY = atY << 8;
		setDelay( spriteStepTime );
		team = team2;
		active = true;
	}

	public final void moveFromStart( int xShift, int yShift )
	{
		x = startX + ( xShift << 8 );
		y = startY + ( yShift << 8 );
	}

	/**
	 * Resets steps so a kind-0 path starts again from here.
	 */
	public final void placeAt( int atX, int atY )
	{
		x = startX = atX << 8;
		y = startY = atY << 8;

		steps = 0;
	}

	public final void shiftStart( int xShift, int yShift )
	{
		startX += xShift << 8;
		startY += yShift << 8;
	}

	public final void update()
	{
		// Kind 0 follows a line from the start point, whose y grows by one pixel (256) each
		// update, at a distance of speed * steps pixels; speed 2, steps 3 and a trig value of 100
		// give 512 * 3 * 100 / 100 = 1536, which is six pixels.
		if( kind == 0 )
		{
			steps++;

			startY += 256;
			x = startX + ( ( speed << 8 ) * steps * Assets.trig( facing, 0 ) / 100 );
			y = startY - ( ( speed << 8 ) * steps * Assets.trig( facing, 1 ) / 100 );

			return;
		}

		// Other kinds move speed pixels along facing on each update; the second component is
		// subtracted, so positive values move up the screen.
		x += ( speed << 8 ) * Assets.trig( facing, 0 ) / 100;
		y -= ( speed << 8 ) * Assets.trig( facing, 1 ) / 100;
	}

	public final void aimAt( int atX, int atY )
	{
		facing = angleTo( atX, atY );
	}

	/**
	 * Measures from the sprite's centre to the target; dx and dy are centre minus target, so a
	 * negative dx means the target lies to the right. An axis within 3 px is ignored. Results are
	 * 0 for right, 90 up, 180 left and 270 down, with 30, 45 and 60 degree steps between them
	 * chosen by 100 * |dx| / |dy|: dx -10 and dy -20 give 50, which returns 300.
	 */
	public final int angleTo( int atX, int atY )
	{
		int ratio;
		final int dx = getX() + width / 2 - atX;
		final int dy = getY() + height / 2 - atY;

		if( dx < -3 )
		{
			if( dy < -3 )
			{
				if( ( ratio = dx * 100 / dy ) < 24 )
				{
					return 270;
				}
				else if( ratio < 65 )
				{
					return 300;
				}
				else if( ratio < 130 )
				{
					return 315;
				}
				else if( ratio < 220 )
				{
					return 330;
				}
				else
				{
					return 0;
				}
			}
			else if( dy > 3 )
			{
				if( ( ratio = -dx * 100 / dy ) < 20 )
				{
					return 90;
				}
				else if( ratio < 65 )
				{
					return 60;
				}
				else if( ratio < 130 )
				{
					return 45;
				}
				else if( ratio < 220 )
				{
					return 30;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				return 0;
			}
		}
		else if( dx > 3 )
		{
			if( dy < -3 )
			{
				if( ( ratio = -dx * 100 / dy ) < 20 )
				{
					return 270;
				}
				else if( ratio < 65 )
				{
					return 240;
				}
				else if( ratio < 130 )
				{
					return 225;
				}
				else if( ratio < 220 )
				{
					return 210;
				}
				else
				{
					return 180;
				}
			}
			else if( dy > 3 )
			{
				if( ( ratio = dx * 100 / dy ) < 24 )
				{
					return 90;
				}
				else if( ratio < 65 )
				{
					return 120;
				}
				else if( ratio < 130 )
				{
					return 135;
				}
				else if( ratio < 220 )
				{
					return 150;
				}
				else
				{
					return 180;
				}
			}
			else
			{
				return 180;
			}
		}
		else
		{
			// When dx is within 3 px, only up or down is chosen, comparing the sprite's top edge
			// rather than its centre with the target y.
			if( getY() > atY )
			{
				return 90;
			}
			return 270;
		}
	}
}
