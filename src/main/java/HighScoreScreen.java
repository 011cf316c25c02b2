/*
 * Shows the five-row high-score table and, when the score given to the constructor beats the fifth
 * entry, inserts it and lets the player edit its three initials before the table is saved.
 * nextScreen loads sprites, inserts the score, converts each stored score to digits and plays a
 * track. It then runs a frame loop that feeds keys to handleInput in phase 0 and waits for a
 * confirm key in phase 1. paint reads the same phase, rank, cursor, tick and elapsed fields to
 * blink the edited letter and slide the rows in.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends GameEngine
{
	/**
	 * Horizontal offsets in pixels for a row on successive frames after it appears, so it slides
	 * in from the left, overshoots by one and settles; after the last offset it uses 0.
	 */
	private final static short[] wobble = { -104, -40, -8, 1, -1 };
	private boolean visible = false;
	private boolean entering;
	private int score;
	private byte[] initials = { 0, 0, 0 };
	/**
	 * Per row, element 0 is used as the digit count and the digits follow, with element 1 drawn
	 * rightmost.
	 */
	private byte[][] rowDigits;
	/**
	 * Row that received the new score, 0..4, or 5 when it earned no row.
	 */
	private int rank;
	private int elapsed;
	/**
	 * 0 while initials are being edited, 1 otherwise.
	 */
	private int phase;
	/**
	 * Frame counter cycling 0..19 that drives the cursor blink.
	 */
	private int tick;
	private int cursorColumn;

	public HighScoreScreen( final int score )
	{
		this.score = score;
		tick = 0;
	}

	private void drawEntry( final Graphics g, final int index, final int slide )
	{
		int x;

		// Each piece is skipped while its x is 8 or less, so a sliding row appears piece by piece.
		if( ( x = 24 + slide ) > 8 )
		{
			GameResources.sprites[ 7 ].draw( g, index + 1, GameResources.originX + x, GameResources.originY + 62 + 14 * index );
		}

		int i;
		for( i = 0; i < 3; i++ )
		{
			// The letter under the cursor blinks while initials are being entered
			if( ( x = 48 + 12 * i + slide ) > 8 && ( phase != 0 || index != rank || i != cursorColumn || tick % 3 != 1 ) )
			{
				GameResources.sprites[ 15 ].draw( g, GameResources.scoreRecords[ index ][ i ], GameResources.originX + x, GameResources.originY + 62 + 14 * index );
			}
		}

		// Each digit is drawn 8 px left of the one before it, the first at x 140, so numbers line
		// up on the right.
		for( i = 0; i < rowDigits[ index ][ 0 ]; i++ )
		{
			if( ( x = 148 - 8 * ( i + 1 ) + slide ) > 8 )
			{
				GameResources.sprites[ 7 ].draw( g, rowDigits[ index ][ i + 1 ], GameResources.originX + x, GameResources.originY + 62 + 14 * index + 2 );
			}
		}
	}

	@Override
	public final void paint( final Graphics g )
	{
		if( !visible )
		{
			return;
		}

		GameResources.sprites[ 11 ].draw( g, 0, GameResources.originX - 8, GameResources.originY + 0 );
		GameResources.drawPanel( g, 2, 0, false, false, true, true );
		GameResources.sprites[ 14 ].draw( g, 1, GameResources.originX + 48, GameResources.originY + 16 );
		GameResources.sprites[ 15 ].draw( g, 26, GameResources.originX + 12, GameResources.originY + 40 );
		GameResources.sprites[ 15 ].draw( g, 27, GameResources.originX + 52, GameResources.originY + 40 );
		GameResources.sprites[ 15 ].draw( g, 28, GameResources.originX + 112, GameResources.originY + 40 );

		if( !GameResources.areBordersMoving() )
		{
			int slide;
			for( int i = 0; i < 5; i++ )
			{
				if( !entering || i < elapsed )
				{
					// Row i appears once elapsed exceeds i and takes wobble[elapsed - i - 1]; at
					// elapsed 3, row 0 uses -8, row 1 uses -40 and row 2 uses -104, while rows 3
					// and 4 are not drawn yet.
					slide = !entering || elapsed - i - 1 >= wobble.length ? 0 : wobble[ elapsed - i - 1 ];
					drawEntry( g, i, slide );
				}
			}
		}

		GameResources.drawBorders( g );
	}

	private void insertScore()
	{
		rank = 4;
		// Walks up from the last row while the score is strictly greater, then steps back one;
		// with 500, 400, 300, 200, 100 and a score of 250 it stops at 2, giving rank 3, and a tie
		// stays below the existing entry.
		while( rank >= 0 && score > GameResources.highScores[ rank ] )
		{
			rank--;
		}

		rank++;

		// A score that does not beat the fifth entry changes nothing and leaves the phase as it
		// was.
		if( rank == 5 )
		{
			return;
		}

		// Moves rows rank..3 down one, dropping the old fifth entry.
		for( int i = 4; i > rank; i-- )
		{
			for( int j = 0; j < 3; j++ )
			{
				GameResources.scoreRecords[ i ][ j ] = GameResources.scoreRecords[ i - 1 ][ j ];
			}

			GameResources.highScores[ i ] = GameResources.highScores[ i - 1 ];
		}

		for( int i = 0; i < 3; i++ )
		{
			GameResources.scoreRecords[ rank ][ i ] = initials[ i ];
		}

		GameResources.highScores[ rank ] = score;

		// Entering phase 0 clears entering, so the table shows at once during editing; confirming
		// later restarts the slide-in.
		setPhase( 0 );
	}

	private void setPhase( final int phase )
	{
		// Settings are persisted on leaving phase 0, which also happens on the first call from
		// nextScreen because the field starts at 0.
		if( this.phase == 0 )
		{
			GameResources.persistSettings( true );
		}

		this.phase = phase;
		if( this.phase == 0 )
		{
			setPrompt( GameResources.strings[ 11 ], "" );
			entering = false;
		}
		else
		{
			setPrompt( "", GameResources.strings[ 8 ] );
			elapsed = 0;
			entering = true;
		}
	}

	private void handleInput()
	{
		if( GameEngine.keyCode == -22 )
		{
			setPhase( 1 );
		}
		else
		{
			switch( GameEngine.gameAction )
			{
				case Canvas.UP:
					// Letters wrap within 0..25: UP from 0 gives (-1 + 26) % 26 = 25, and DOWN
					// from 25 gives 0. The edits go straight into the stored record.
					GameResources.scoreRecords[ rank ][ cursorColumn ] = (byte)( ( --GameResources.scoreRecords[ rank ][ cursorColumn ] + 26 ) % 26 );
					break;

				case Canvas.LEFT:
					cursorColumn -= cursorColumn == 0 ? 0 : 1;
					break;

				case Canvas.RIGHT:
					cursorColumn += cursorColumn == 2 ? 0 : 1;
					break;

				case Canvas.DOWN:
					GameResources.scoreRecords[ rank ][ cursorColumn ] = (byte)( ++GameResources.scoreRecords[ rank ][ cursorColumn ] % 26 );
					break;

				case Canvas.FIRE:
					setPhase( 1 );
					break;
			}
		}

		repaintNow();
	}

	@Override
	public final GameEngine nextScreen() throws Exception
	{
		GameResources.loadSprite( 11 );
		GameResources.loadSprite( 14 );
		GameResources.loadSprite( 7 );
		GameResources.loadSprite( 15 );
		GameResources.loadSprite( 9 );

		visible = true;
		tick = 0;

		// Phase 1 must be set first; insertScore switches to phase 0 only when the score earns a
		// row.
		setPhase( 1 );
		insertScore();

		// Digits are built after insertion so the table includes the new score.
		rowDigits = new byte[ 5 ][ 6 ];
		for( int i = 0; i < 5; i++ )
		{
			rowDigits[ i ] = GameResources.toDigits( GameResources.highScores[ i ], 6 );
		}

		repaintNow();
		GameResources.transition( true );

		if( score != 0 )
		{
			GameResources.tracks[ 1 ].play( 0 );
		}
		else
		{
			GameResources.tracks[ 0 ].play( 0 );
		}

		while( true )
		{
			// handleInput runs every frame in phase 0; in phase 1, key -21 or FIRE leaves the
			// screen.
			if( phase == 0 )
			{
				handleInput();
			}
			else if( GameEngine.keyCode == -21 || GameEngine.gameAction == Canvas.FIRE )
			{
				break;
			}

			waitFrame( entering ? 100 : 200 );
			tick = ++tick % 20;

			// The slide ends when elapsed reaches 10, the frame on which row 4 moves past its last
			// wobble offset.
			if( entering && ++elapsed == 5 + wobble.length )
			{
				entering = false;
			}
		}

		GameResources.transition( false );

		return null;
	}
}
