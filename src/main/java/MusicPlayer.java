/*
 * Plays MIDI data held in memory through one MMAPI Player per instance, which is created when
 * needed and closed when another instance starts or on stop or mute. The static current field
 * tracks the instance played last. stop, setMuted and GameEngine.waitFrame act on that instance. A
 * loopCount of 0 means loop forever, and it is kept so that playback can resume after a pause or
 * unmute.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 音乐播放器
 */
public final class MusicPlayer implements Runnable,
		PlayerListener {
	/**
	 * 码流
	 */
	public ByteArrayInputStream midiData;
	
	/**
	 * MIDI文件名
	 */
	public String resourceName;
	
	/**
	 * 当前播放的音乐资源
	 */
	public static MusicPlayer current;

	/**
	 * 通过关闭播放器来静音
	 */
	public static boolean muted;

	/**
	 * 是否允许震动
	 */
	public static boolean vibrateEnabled = true;

	/**
	 * 解除静音模式的同时是否重新开始播放背景音乐
	 */
	public static boolean restartPending = false;

	/**
	 * 播放器
	 */
	public volatile Player player;

	/**
	 * 当前播放的声音循环次数
	 */
	public int loopCount;

	private MusicPlayer() {
	}

	/**
	 * 加载一个声音资源
	 * 
	 * @param resName
	 *            声音资源名称
	 * 
	 * @return 装载后的声音资源
	 * 
	 * @exception 当声音文件不存在或出错时返回空, "哑"声音资源
	 */
	public static final MusicPlayer load(String resName)
			throws IOException {
		MusicPlayer sm = new MusicPlayer();

		try {
			sm.resourceName = resName;
			// If the resource cannot be read, midiData stays null and the object is still
			// returned. Playing it then fails inside play's catch, and no sound results.
			sm.midiData = DataStore.readResourceBytes(resName);
		} catch (Throwable e) {
		}

		return sm;
	}

	/**
	 * 播放MIDI
	 * @param loopCount
	 */
	public final void play(int loopCount) {
		try {
			if (!muted) {
				// 停止其他播放源
				if (current != null && current.player != null) {
					if (current.player.getState() == Player.STARTED) {
						current.player.stop();
					}

					// Only a different instance has its player closed, so replaying the same
					// instance reuses its player.
					if (current != this) {
						current.player.close();
						current.player = null;
					}
				}

				if (player == null) {
					//重新创建播放器
					midiData.reset();
					player = Manager.createPlayer(midiData, "audio/midi");
				}

				if (player != null) {
					if (player.getState() < Player.PREFETCHED) {
						player.prefetch();
					}

					player.setMediaTime(0);
					// 0 becomes -1, which MMAPI treats as endless looping. Any other count is
					// passed through unchanged.
					player.setLoopCount(loopCount == 0 ? -1 : loopCount);
					player.start();
				}
			}
		} catch (Throwable e) {
		}

		// current and loopCount are set even when muted or after a failure, so an unmute or an
		// unpause can find this instance later.
		current = this;
		this.loopCount = loopCount;
	}

	/**
	 * 停止播放所有MIDI
	 */
	public static final void stop() {
		if (current != null) {
			try {
				if (current.player != null) {
					if (current.player.getState() == Player.STARTED) {
						current.player.stop();
					}
					current.player.close();
					current.player = null;
				}
			} catch (Throwable e) {
			}
			// Clearing current means a later setMuted finds nothing to restart.
			current = null;
		}
	}

	/**
	 * 静音
	 */
	public static final void setMuted(boolean m) {
		// Does nothing when the flag is unchanged.
		if (muted != m) {
			muted = m;

			try {
				if (current != null) {
					if (muted) {
						if (current.player.getState() == Player.STARTED) {
							current.player.stop();
						}
						current.player.close();
						current.player = null;
					} else {
						if (current.player != null) {
							if (current.player.getState() < Player.PREFETCHED) {
								current.player.prefetch();
							}
							current.player
									.setLoopCount(current.loopCount == 0 ? -1
											: current.loopCount);
							current.player.start();
						} else {
							// With no player left, music is restarted only if it loops endlessly
							// and restartPending is set.
							if (current.loopCount == 0 && restartPending) {
								// 重新开始背景音乐
								current.play(current.loopCount);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置是否允许震动
	 */
	public static final void setVibrateEnabled(boolean v) {
		vibrateEnabled = v;
	}

	/**
	 * 震动一下
	 */
	public static final void vibrate(int duration) {
		if (vibrateEnabled) {
			GameEngine.display.vibrate(duration);
		}
	}

	/**
	 * 用于装入MIDI的线程
	 */
	public final void run() {
		// The lock plus notifyAll in finally wakes waiting threads even when loading or player
		// creation fails.
		synchronized (this) {
			try {
				if (player == null) {
					MusicPlayer mp = load(resourceName);
					player = Manager.createPlayer(mp.midiData, "audio/midi");
				}
			} catch (Throwable err) {
				// intentionally left blank
			} finally {
				// 通知等待的线程
				notifyAll();
			}
		}
	}

	/**
	 * 来自Player的事件通知
	 */
	public void playerUpdate(Player p, String event, Object eventData) {
	}
}
