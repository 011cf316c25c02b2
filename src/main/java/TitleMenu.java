/*
 * Runs a menu screen in one of several modes: mode 0 is the animated title with six options, mode
 * 2 a five-option menu on a panel, and mode 3 a single sound on/off prompt. nextScreen loops at a
 * fixed frame delay, advancing frame and handing keys to handleInput, which moves cursor and sets
 * finished. The chosen entry of options then decides whether to open a sub-screen and come back to
 * this menu, toggle music, or return the next screen. paint draws the background for the mode and
 * only the option under the cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TitleMenu extends GameEngine
{
	/**
	 * Start delay of each intro item in frames: item i is drawn only while frame + startDelays[i]
	 * lies in 0..12, so later items enter later.
	 */
	private final static byte[] startDelays = { 0, -7, -12, -12, -14, -17, -19 };
	/**
	 * x, y pairs giving each intro item's start; an item moves 8 px left and 8 px down per step of
	 * its own count up to 9, then holds 72 px from its start.
	 */
	private final static short[] positions = { 168, -24, 152, -16, 112, -48, 144, -40, 168, -8, 176, 16, 152, -40 };
	/**
	 * x, y pairs of four blinking 2x2 dots on the title art.
	 */
	private final static short[] dotPositions = { 36, 52, 106, 52, 36, 80, 106, 80 };
	private boolean active = false;
	/**
	 * Set to 1 on confirm, which ends the frame loop.
	 */
	private int finished;
	private int mode;
	private int cursor;
	private byte[] options;
	private int optionCount;
	private int baseY;
	/**
	 * Animation counter cycling 0..31, so the title intro repeats every 32 frames.
	 */
	private int frame;
	/**
	 * Mode 3 choice, flipped between 0 and 1 on each cursor move; a non-zero value means the music
	 * setting is toggled.
	 */
	private int toggle = 0;

	private int shade;
	private int offset;
	private int bump;

	public TitleMenu( int mode ) throws Exception
	{
		this.mode = mode;
		cursor = 0;

		GameResources.loadSprite( 14 );
		GameResources.loadSprite( 11 );
		GameResources.loadSprite( 1 );

		baseY = 112;

		switch( mode )
		{
			case 0:

				GameResources.loadSprite( 0 );
				GameResources.loadSprite( 12 );
				options = new byte[] { 0, 1, 2, 3, 4, 5 };
				break;
			case 2:

				GameResources.loadSprite( 9 );
				options = new byte[] { 7, 2, 3, 8, 6 };
				baseY = 72;
				break;
			case 3:

				options = new byte[] { 3 };
				break;
			default:

				break;
		}

		optionCount = options.length;
	}

	public final void paint( Graphics g )
	{
		if( !active )
		{
			return;
		}

		int shiftY = 0;

		GameResources.sprites[ 11 ].draw( g, 0, GameResources.originX - 8, GameResources.originY + 0 );

		switch( mode )
		{
			case 2:

				GameResources.drawPanel( g, 0, frame, true, true, true, true );
				break;
			case 3:

				GameEngine.setClipToScreen( g );
				GameResources.drawOutlinedText( g, GameResources.strings[ 12 ], GameResources.originX + ( 160 - GameEngine.stringWidth( GameEngine.getSmallFont(), GameResources.strings[ 12 ] ) ) / 2, GameResources.originY + 88 - ( GameEngine.smallFont.getHeight() - 1 ), 0x313156, 0x6CAFFF );
				GameResources.drawOutlinedText( g, GameResources.strings[ 13 ], GameResources.originX + ( 160 - GameEngine.stringWidth( GameEngine.getSmallFont(), GameResources.strings[ 13 ] ) ) / 2, GameResources.originY + 88, 0x313156, 0x6CAFFF );
				break;

			case 0:

				for( int i = 0; i < 7; i++ )
				{
					int f;
					// With frame 10, item 1 (delay -7) has f 3 and offset 24, so it is drawn at
					// 152 - 24 = 128, -16 + 24 = 8.
					if( ( f = frame + startDelays[ i ] ) < 0 || f >= 13 )
					{
						continue;
					}

					offset = 8 * ( f < 10 ? f : 9 );
					bump = 0;
					// Shade is 0 up to f 7, 1 at f 8 and 9, and 2 at f 10 to 12; at f 11 the item
					// is nudged 2 px right and up, and at f 12 2 px left and down.
					switch( f )
					{
						case 8:
						case 9:
							shade = 1;
							break;
						case 10:
						case 11:
						case 12:
							if( f != 10 )
							{
								bump = 2;
							}
							shade = 2;
							break;
						default:
							shade = 0;
							break;
					}

					GameResources.sprites[ 12 ].draw( g, shade, GameResources.originX + positions[ i * 2 ] - offset + ( ( f == 11 ) ? bump : -bump ), GameResources.originY + positions[ i * 2 + 1 ] + offset + ( ( f == 11 ) ? -bump : bump ) );
				}

				// The title bobs one pixel on alternate frames, and shiftY is added to every later
				// drawing, including the option.
				shiftY = frame % 2;
				GameResources.sprites[ 0 ].draw( g, 0, GameResources.originX - 8, GameResources.originY - 8 + shiftY );

				GameEngine.setClipToScreen( g );
				for( int i = 0; i < 4; i++ )
				{
					// All four dots go dark on every fourth frame.
					GameEngine.setColor( g, ( frame % 4 == 0 ) ? 0x1B6067 : 0x3198A4 );
					g.fillRect( GameResources.originX + dotPositions[ i * 2 ], GameResources.originY + dotPositions[ i * 2 + 1 ] + shiftY, 2, 2 );
					GameEngine.setColor( g, ( frame % 4 == 0 ) ? 0x1B6067 : 0x64DDEA );
					g.drawLine( GameResources.originX + dotPositions[ i * 2 ], GameResources.originY + dotPositions[ i * 2 + 1 ] + shiftY, GameResources.originX + dotPositions[ i * 2 ], GameResources.originY + dotPositions[ i * 2 + 1 ] + shiftY );
				}
				// A 5x5 pattern at (49, 92): odd cells off the middle row and column, and even
				// cells on the middle cross, swap colours every four frames.
				for( int i = 0; i < 5; i++ )
				{
					for( int j = 0; j < 5; j++ )
					{
						if( ( i + j ) % 2 == 1 && i != 2 && j != 2 )
						{
							GameEngine.setColor( g, ( frame % 8 < 4 ) ? 0x3198A4 : 0x64DDEA );
							g.drawLine( GameResources.originX + 49 + i, GameResources.originY + 92 + j + shiftY, GameResources.originX + 49 + i, GameResources.originY + 92 + j + shiftY );
						}
						if( ( i + j ) % 2 == 0 && ( i == 2 || j == 2 ) )
						{
							GameEngine.setColor( g, ( frame % 8 < 4 ) ? 0x64DDEA : 0x3198A4 );
							g.drawLine( GameResources.originX + 49 + i, GameResources.originY + 92 + j + shiftY, GameResources.originX + 49 + i, GameResources.originY + 92 + j + shiftY );
						}
					}
				}
				GameEngine.setColor( g, 0x11727D );
				g.drawLine( GameResources.originX + 41, GameResources.originY + 55 + shiftY, GameResources.originX + 41, GameResources.originY + 77 + shiftY );
				int len, gap;
				// Eleven lines, two pixels apart from y 55, get random lengths and a random number
				// of single-pixel dots after them, so they flicker on each paint.
				for( int i = 0; i < 11; i++ )
				{
					GameEngine.setColor( g, 0x3198A4 );

					len = GameEngine.randomInt( 5, 16 );
					gap = GameEngine.randomInt( 0, 3 );

					g.drawLine( GameResources.originX + 41, GameResources.originY + 55 + i * 2 + shiftY, GameResources.originX + 41 + len, GameResources.originY + 55 + i * 2 + shiftY );
					GameEngine.setColor( g, 0x64DDEA );
					for( int offset = 0; offset < gap; offset++ )
					{
						g.drawLine( GameResources.originX + 41 + len + 2 * offset, GameResources.originY + 55 + i * 2 + shiftY, GameResources.originX + 41 + len + 2 * offset, GameResources.originY + 55 + i * 2 + shiftY );
					}
				}

				drawOption( g, 12, 32, 144 + shiftY );
				break;
		}

		switch( options[ cursor ] )
		{
			case 0:
				drawOption( g, 0, 48, baseY + shiftY );
				break;
			case 1:
				drawOption( g, 1, 48, baseY + shiftY );
				break;
			case 2:
				drawOption( g, 2, 48, baseY + shiftY );
				break;
			// Outside mode 3 the test below reduces to music being off, which draws frame 4 and
			// otherwise frame 3; in mode 3 it reduces to toggle being non-zero.
			case 3:
				// The sound option shows its current on/off state
				if( ( mode == 3 || !GameResources.musicOn ) && ( mode != 3 || toggle != 0 ) )
				{
					drawOption( g, 4, 48, baseY + shiftY );
				}
				else
				{
					drawOption( g, 3, 48, baseY + shiftY );
				}

				break;
			case 4:
				drawOption( g, 5, 48, baseY + shiftY );
				break;
			case 5:
				drawOption( g, 6, 48, baseY + shiftY );
				break;
			case 6:
				drawOption( g, 9, 48, baseY + shiftY );
				break;
			case 7:
				drawOption( g, 7, 48, baseY + shiftY );
				break;
			case 8:
				drawOption( g, 8, 48, baseY + shiftY );
				break;
		}

		GameResources.drawBorders( g );
	}

	private void drawOption( Graphics g, int itemIndex, int x, int y )
	{
		GameResources.sprites[ 14 ].draw( g, itemIndex, GameResources.originX + x, GameResources.originY + y );
	}

	public final int getCurrentOption()
	{
		// Returns the value stored in options, not the cursor index.
		return options[ cursor ];
	}

	private void handleInput()
	{
		if( GameEngine.keyCode == -22 )
		{
			// Key code -22 ends the loop the same way FIRE does.
			finished = 1;
		}
		else
		{
			switch( GameEngine.gameAction )
			{
				case Canvas.UP:
				case Canvas.LEFT:
					// Adding optionCount before the modulo keeps the cursor non-negative: from 0
					// with six options, (-1 + 6) % 6 = 5. UP and LEFT step back, RIGHT and DOWN step
					// forward.
					cursor = ( --cursor + optionCount ) % optionCount;
					if( mode == 3 )
					{
						// Mode 3 has one option, so the cursor stays at 0 and only toggle changes.
						toggle = ++toggle % 2;
					}

					break;

				case Canvas.RIGHT:
				case Canvas.DOWN:
					cursor = ++cursor % optionCount;
					if( mode == 3 )
					{
						toggle = ++toggle % 2;
					}

					break;

				case Canvas.FIRE:
					finished = 1;
					break;
			}
		}

		repaintNow();
	}

	@Override
	public final GameEngine nextScreen() throws Exception
	{
		setPrompt( GameResources.strings[ 10 ], "" );
		// The mute state follows the saved music setting before any track plays.
		MusicPlayer.setMuted( !GameResources.musicOn );
		active = true;
		repaintNow();
		// Each pass shows the menu; options that open a sub-screen come back here through continue
		// and replay the transition in.
		while( true )
		{
			GameResources.loadSprite( 11 );
			GameResources.transition( true );

			if( mode == 0 )
			{
				GameResources.tracks[ 0 ].play( 0 );
			}

			finished = 0;

			while( finished != 1 )
			{
				frame = ++frame % 32;
				waitFrame( mode == 0 ? 100 : 200 );

				// handleInput runs only on frames with a non-zero action or key code.
				if( GameEngine.gameAction != 0 || GameEngine.keyCode != 0 )
				{
					handleInput();
				}
			}

			// The closing transition is skipped for options 3 and 9 outside mode 3, so the menu
			// stays up while music is toggled; in mode 3 its second argument is false.
			if( options[ cursor ] != 3 && options[ cursor ] != 9 || mode == 3 )
			{
				GameResources.transitionWithSound( false, mode != 3 );
			}

			switch( options[ cursor ] )
			{
				case 0:
					return new PlayScreen();
				case 1:
					// A zero score shows the table; HighScoreScreen inserts it only if it beats
					// the fifth stored score.
					GameEngine.enterScreen( new HighScoreScreen( 0 ) );
					continue;
				case 2:
					GameEngine.enterScreen( new TextScreen( TextScreen.PAGE_TYPE_STORY_START ) );
					continue;
				case 3:
					// Mode 3 changes the setting only when toggle is non-zero and then always
					// returns a new mode-0 title menu; other modes toggle and stay on this menu.
					if( mode != 3 || toggle != 0 )
					{
						if( mode == 0 )
						{
							GameResources.toggleMusic( 0 );
						}
						else
						{
							GameResources.toggleMusic( -1 );
						}

						GameResources.persistSettings( true );
					}

					if( mode == 3 )
					{
						return new TitleMenu( 0 );
					}

					continue;
				case 4:
					GameEngine.enterScreen( new TextScreen( TextScreen.PAGE_TYPE_STORY_CONTINUE ) );
					continue;
				case 5:
					GameEngine.enterScreen( new TextScreen( TextScreen.PAGE_TYPE_STORY_STOP ) );
					// Unlike the pages for options 2 and 4, the stop page is followed by returning
					// null instead of showing the menu again.
					return null;
				case 6:
				case 7:
				case 8:
					return null;
				default:
					continue;
			}
		}
	}
}
