import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏基类
 */
public class GameEngine implements Runnable, CommandListener {
	/**
	 * 按键状态 当前持有的按键的MIDP键值
	 */
	public static volatile int keyCode = 0;

	/**
	 * 按键状态 当前持有的按键的逻辑操作码
	 */
	public static volatile int gameAction = 0;

	/**
	 * 上一帧的开始时间
	 */
	private static volatile long startTime;

	/**
	 * 默认字体
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** 显示设备 */
	public static Display display;

	/** 游戏类 */
	public static MIDlet midlet;

	/** 画布 */
	public static Canvas canvas;

	/** 屏幕宽度 */
	public static int screenWidth;

	/** 屏幕高度 */
	public static int screenHeight;

	/** 当前游戏场景 */
	public static GameEngine currentEngine;

	/** 空闲的游戏场景 */
	public static GameEngine idleScreen;

	/** 游戏状态 */
	public static volatile int state;

	/** 左命令对象 */
	public static Command leftCommand;

	/** 右命令对象 */
	public static Command rightCommand;
	
	/**
	 * 背景颜色, 为-1时不清除背景
	 */
	public int backgroundColor;

	// 游戏状态值定义
	/** 游戏已停止 */
	public static final int STATE_STOPPED = 0;

	/** 游戏正在运行 */
	public static final int STATE_RUNNING = 1;

	/** 游戏已暂停 */
	public static final int STATE_PAUSED = 2;

	private static Random random = new Random(System.currentTimeMillis());

	private static volatile boolean dialogDone;

	/**
	 * 设置当前按键的逻辑操作码, 以及按下的数字(若存在)
	 * 
	 * @param keyCode
	 *            按键值
	 * @param gameAction
	 *            游戏行为
	 */
	public void setKeyState(int keyCode, int gameAction) {
		GameEngine.keyCode = keyCode;
		GameEngine.gameAction = gameAction;
	}

	/**
	 * 设置颜色
	 */
	public static final void setRgbColor(Graphics g, int red, int green, int blue) {
		// Packs 0xRRGGBB with each part masked to 8 bits. For example, r 255, g 128, b 0 gives
		// 0xFF8000.
		g.setColor(((red << 16) & 0xff0000) | (((green << 8) & 0xff00)
				| (blue & 0xff)));
	}

	/**
	 * 设置颜色
	 */
	public static final void setColor(Graphics g, int color) {
		g.setColor(color);
	}

	/**
	 * 清除按键状态
	 */
	public final void clearKeys() {
		keyCode = 0;
		gameAction = 0;
	}

	/**
	 * 显示一个可显示对象，并等待它出现在屏幕上然后返回。
	 * 
	 * @param d
	 *            将要显示的对象
	 */
	public static final void showDisplayable(Displayable d) {
		display.setCurrent(d);

		// setCurrent() takes effect later, so this polls every 100 ms until the display reports d,
		// with no time limit.
		while (display.getCurrent() != d) {
			GameEngine.sleep(100);
		}
	}

	/**
	 * 显示信息
	 * 
	 * @param info
	 *            要显示的信息
	 */
	public static final void showMessage(String info) {
		showDialog("讯息", info, "OK", null);
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 *            对话框的标题
	 * @param message
	 *            次级内容
	 * @param okLabel
	 *            "确定"的文本
	 * @param yesNoHandler
	 *            对话的处理, 如果为空则显示只有"确定"的对话框并等待用户选择
	 */
	public static final void showDialog(String title, String message,
			String okLabel, final Runnable yesNoHandler) {
		// 暂停当前游戏场景
		Displayable oldDisplay = display.getCurrent();

		// 停一会, 等待如音乐播放关闭等事情做完
		sleep(200);

		Form form = new Form(title);

		form.append(message);
		if (yesNoHandler == null) {
			form.addCommand(new Command(okLabel, Command.OK, 1));
			// idleScreen's commandAction() sets dialogDone when any command is chosen.
			form.setCommandListener(idleScreen);

			// 等待用户按下按键.
			dialogDone = false;
			showDisplayable(form);
			// This blocks the caller, polling every 200 ms, until a command arrives.
			while (!dialogDone) {
				sleep(200);
			}
		} else {
			showDisplayable(form);
			// The handler runs on the calling thread. The old display comes back as soon as run()
			// returns.
			yesNoHandler.run();
		}

		// 恢复原先的场景
		showDisplayable(oldDisplay);
	}

	/**
	 * 初始化引擎.
	 * 
	 * @param midlet
	 *            游戏类
	 */
	public static final void init(MIDlet midlet) {
		display = Display.getDisplay(midlet);
		GameEngine.midlet = midlet;
		canvas = new GameCanvas();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// idleScreen is also the first currentEngine. enterScreen() compares the two to detect its
		// first call.
		currentEngine = idleScreen = new GameEngine();
	}

	/**
	 * 和canvas.getWidth一样
	 */
	public static final int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 获取当前游戏状态.
	 */
	public static final int getState() {
		return state;
	}

	/**
	 * 设置当前游戏状态.
	 */
	public static final void setState(int s) {
		state = s;
		// onStateChange() is called on every call, even when the state does not change.
		currentEngine.onStateChange();
	}

	/**
	 * 暂停游戏
	 */
	public static final void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// intentionally left blank
		}
	}

	/**
	 * 处理帧数问题
	 */
	public static final boolean waitFrame(long interval) {
		if (state == STATE_STOPPED) {
			return false;
		} else if (state == STATE_PAUSED) {
			// The paused screen gets the key state once through onKeyReleased(), then it is
			// cleared.
			currentEngine.onKeyReleased(keyCode, gameAction);
			currentEngine.clearKeys();

			// 记录当前音乐, 暂停期间停止播放
			// mp is captured before stop() clears current. With no music, oldLoopCount is 1, so
			// nothing resumes.
			MusicPlayer mp = MusicPlayer.current;
			int oldLoopCount = (mp == null) ? 1 : mp.loopCount;

			MusicPlayer.stop();

			// This blocks the game thread, polling every 150 ms, until some other thread changes
			// state.
			while (state == STATE_PAUSED) {
				sleep(150);
			}

			// 恢复循环播放的背景音乐
			if (mp != null && oldLoopCount == 0) {
				try {
					mp.play(0);
				} catch (Exception ex) {
					// 一般不会在这里发生...也不用理它 :)
				}
			}
		}

		repaintNow();
		Thread.yield();
		// Frame pacing. With interval 200 and 70 ms spent since startTime, it sleeps 130 ms. An
		// overrun frame does not sleep.
		long toWait = interval - (System.currentTimeMillis() - startTime);
		if (toWait > 0) {
			sleep(toWait);
		}

		// 获取开始时间
		startTime = System.currentTimeMillis();

		return true;
	}

	/**
	 * 以当前坐标为基点, 将clip设置为整个画布.
	 */
	public static final void setClipToScreen(Graphics g) {
		// The negative translation puts the clip origin at the canvas top-left in translated
		// coordinates.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth,
				canvas.getHeight());
	}

	/**
	 * 立即执行重绘
	 */
	public static final void repaintNow() {
		canvas.repaint();
		// serviceRepaints() blocks until the pending paint has finished.
		canvas.serviceRepaints();
	}

	/**
	 * 返回从min(含)到max(不含)之间的随机数
	 */
	public static final int randomInt(int min, int max) {
		int rand = random.nextInt();
		if (rand < 0) {
			rand = -(rand + 1);
		}
		// max - min must be positive. For example, min 3 and max 7 gives 3..6.
		return min + (rand % (max - min));
	}

	/**
	 * 计算指定字符串的像素宽度。
	 * 
	 * @param font
	 *            字符串的字体
	 * @param str
	 *            待计算的字符串
	 * 
	 * @return 字符串的像素宽度
	 */
	public static final int stringWidth(Font font, String str) {
		if (font == null) {
			return 0;
		}

		if (str == null || str.length() == 0) {
			return 0;
		}

		return font.stringWidth(str);
	}

	/**
	 * 获取游戏画布.
	 * 
	 * @return 唯一的一个游戏画布Canvas对象
	 */
	public final Displayable getDisplayable() {
		return canvas;
	}

	/**
	 * 显示这个游戏场景.
	 */
	public final void show() {
		clearKeys();
		if (display.getCurrent() != canvas) {
			showDisplayable(canvas);
		}
	}

	/**
	 * 按键松开时调用; 游戏暂停时也以当前的按键状态调用一次.
	 * 
	 * @param key
	 *            按键值
	 * @param gameAction
	 *            游戏行为
	 */
	public void onKeyReleased(int key, int gameAction) {
	}

	/**
	 * 游戏状态改变时调用.
	 */
	public void onStateChange() {
		// default empty.
	}

	/**
	 * 绘制游戏场景.
	 */
	public void paint(Graphics g) {
		// default empty.
	}

	/**
	 * 运行这个游戏场景.
	 * 
	 * @return 下一个游戏场景, 为空则结束
	 */
	public GameEngine nextScreen() throws Exception {
		return null;
	}

	/**
	 * 进入指定的游戏场景.
	 * 
	 * @param nextScreen
	 *            下一个游戏场景
	 * 
	 */
	public static final void enterScreen(GameEngine nextScreen) throws Exception {
		// On the first call this only hands the screen to a new game thread and returns at once.
		// Later calls run the screens on the caller's thread and then return to the previous
		// screen.
		if (currentEngine == idleScreen) {
			// 首次进入, 在游戏线程中运行
			currentEngine = nextScreen;
			new Thread(idleScreen).start();

			return;
		}

		GameEngine oldEngine = currentEngine;

		do {
			nextScreen.show();
			currentEngine = nextScreen;
			// nextScreen() runs the screen's loop and blocks until it returns the following
			// screen.
			nextScreen = nextScreen.nextScreen();
		} while (state != STATE_STOPPED && nextScreen != null);

		// 恢复旧的游戏场景, 继续执行游戏.
		oldEngine.show();
		currentEngine = oldEngine;
	}

	/**
	 * 游戏引擎.
	 */
	public final void run() {
		state = STATE_RUNNING;

		try {
			GameEngine screen = currentEngine;

			do {
				screen.show();
				currentEngine = screen;
				screen = screen.nextScreen();
			} while (state != STATE_STOPPED && screen != null);

			currentEngine = idleScreen;
		}

		// 内存不足错误
		catch (Throwable ex) {
			// Any Throwable ends here, not only out-of-memory errors, and the program then exits.
			showMessage("内存不足, 无法继续执行程序");
		}

		exit();
	}

	/**
	 * 是否就绪, 总是返回true.
	 */
	public static final boolean isReady() throws Exception {
		return true;
	}

	/**
	 * 处理命令.
	 */
	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == leftCommand) {
			// The soft-key commands are mapped to key codes -6 and -7. Any command also ends a
			// waiting dialog.
			setKeyState(-6, 0);
		} else if (cmd == rightCommand) {
			setKeyState(-7, 0);
		}

		dialogDone = true;
	}

	/**
	 * 设置左右软键的提示, 空字串表示没有该软键
	 * 
	 * @param left
	 *            左软键的文本
	 * @param right
	 *            右软键的文本
	 */
	public static final void setPrompt(String left, String right) {
		if (leftCommand != null) {
			canvas.removeCommand(leftCommand);
		}
		if (rightCommand != null) {
			canvas.removeCommand(rightCommand);
		}
		leftCommand = (left.length() == 0 ? null : new Command(left,
				Command.SCREEN, 1));
		rightCommand = (right.length() == 0 ? null : new Command(right,
				Command.BACK, 1));
		if (leftCommand != null) {
			canvas.addCommand(leftCommand);
		}
		if (rightCommand != null) {
			canvas.addCommand(rightCommand);
		}
		canvas.setCommandListener(idleScreen);
	}

	/**
	 * 获取小字体
	 */
	public static final Font getSmallFont() {
		return smallFont;
	}

	/**
	 * 退出程序
	 */
	public static final void exit() {
		state = STATE_STOPPED;
		MusicPlayer.stop();
		midlet.notifyDestroyed();
	}

	/**
	 * 打印图片
	 */
	public static final void drawImage(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 打印字符串
	 */
	public static final void drawString(Graphics g, String str, int x, int y) {
		g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
