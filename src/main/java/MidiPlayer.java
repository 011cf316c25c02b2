/*
 * Plays MIDI resources through the MMAPI Player and keeps one shared current instance, so starting
 * a track stops the previous one. open reads the resource bytes once. play builds or rewinds this
 * instance's player, and the static methods stop or mute whatever is current. A loops value of 0
 * marks a track that playerUpdate restarts on end of media or error, and only such tracks resume
 * when muting is switched off.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements Runnable, PlayerListener
{
	public volatile Player player;
	public int loops;
	public String resourcePath;
	public ByteArrayInputStream midiStream;
	public static MidiPlayer current;
	public static boolean muted;
	public static boolean resumeAllowed = false;

	/**
	 * Any failure while reading is swallowed, so the returned instance may hold no stream.
	 */
	public final static MidiPlayer open(String resourcePath) throws IOException
	{
		MidiPlayer midi = new MidiPlayer();

		try
		{
			midi.resourcePath = resourcePath;

			midi.midiStream = DataStore.readResourceBytes(midi.resourcePath);
		}
		catch (Throwable t)
		{
		}

		return midi;
	}

	public final void play(int loops)
	{
		try
		{
			// While muted no player is touched, but the track and its loop count are still
			// recorded below so that unmuting can resume it.
			if (muted)
			{
				// Music is off
			}
			else
			{
				if (MidiPlayer.current != null && MidiPlayer.current.player != null)
				{
					if (MidiPlayer.current.player.getState() == Player.STARTED)
					{
						MidiPlayer.current.player.stop();
					}

					// Replaying the current track keeps its player and plays it again from the
					// start; a different track closes the old one.
					if (MidiPlayer.current != this)
					{
						MidiPlayer.current.player.close();
						MidiPlayer.current.player = null;
					}
				}

				if (this.player == null)
				{
					// ByteArrayInputStream.reset returns to the mark, which is the start unless a
					// mark was set, so a new player reads the whole track again.
					this.midiStream.reset();
					this.player = Manager.createPlayer(this.midiStream, "audio/midi");
					this.player.addPlayerListener(this);
				}
				else
				{
					this.player.setMediaTime(0);
				}

				if (this.player != null)
				{
					this.player.start();
				}
			}
		}
		catch (Throwable t)
		{
		}

		// Recorded even when playback failed or was skipped.
		MidiPlayer.current = this;
		this.loops = loops;
	}

	public static final void stopCurrent()
	{
		if (MidiPlayer.current != null)
		{
			try
			{
				if (MidiPlayer.current.player != null)
				{
					if (MidiPlayer.current.player.getState() == Player.STARTED)
					{
						MidiPlayer.current.player.stop();
					}
					MidiPlayer.current.player.close();
					MidiPlayer.current.player = null;
				}
			}
			catch (Throwable t)
			{
			}

			MidiPlayer.current = null;
		}
	}

	public static final void setMuted(boolean muted)
	{
		if (MidiPlayer.muted == muted)
		{
			return;
		}

		MidiPlayer.muted = muted;

		if (MidiPlayer.current != null)
		{
			// Muting closes the player but keeps current, so its loop count survives for the
			// resume check below.
			if (MidiPlayer.muted)
			{
				try
				{
					if (MidiPlayer.current.player != null)
					{
						MidiPlayer.current.player.getState();
						MidiPlayer.current.player.close();
						MidiPlayer.current.player = null;
					}

					return;
				}
				catch (Throwable t)
				{
					return;
				}
			}

			// Only looping tracks are resumed when unmuting
			if (MidiPlayer.current.loops == 0)
			{
				if (MidiPlayer.resumeAllowed)
				{
					MidiPlayer.current.play(MidiPlayer.current.loops);
				}
			}
		}
	}

	public final void run()
	{
		// Builds the player from a fresh read of the resource; notifyAll in finally wakes threads
		// waiting in playerUpdate even if creation failed.
		synchronized (this)
		{
			try
			{
				if (this.player == null)
				{
					this.player = Manager.createPlayer(MidiPlayer.open(this.resourcePath).midiStream, "audio/midi");
					this.player.addPlayerListener(this);
				}
			}
			catch (Throwable t)
			{
			}
			finally
			{
				this.notifyAll();
			}
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		// Looping tracks restart when they end or after an error
		if (this.loops == 0)
		{
			try
			{
				if (event == PlayerListener.END_OF_MEDIA)
				{
					this.player.stop();
					this.player.start();
				}
				else if (event == PlayerListener.ERROR)
				{
					// On error, waits in 200 ms steps until a player exists, then restarts the
					// track from the beginning.
					synchronized (this)
					{
						while (this.player == null)
						{
							this.wait(200);
						}
					}

					this.play(0);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Instances come only from open.
	 */
	private MidiPlayer()
	{
	}
}
