/*
 * A scrolling text page: the constructor picks a string by page type and wraps it into lines that
 * fit 180 pixels. nextScreen then runs a frame loop paced by GameEngine.waitFrame(200), handling
 * keys and moving topLine by whole pages. The drawPending and showChrome flags link the loop to
 * paint: the loop clears them after each frame, and paging sets them again, so text and
 * decorations are drawn only on the frame after a change, while the panel animation repaints every
 * frame. The story-end page instead closes on its own after a short time or on any key.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 文字说明的游戏场景
 */
public final class TextScreen extends GameEngine {
	/** 每行高度, 包括行间距 */
	public final int lineHeight = GameEngine.smallFont.getHeight() + 2;

	/** 每页行数 */
	public final int linesPerPage = 180 / lineHeight;

	/** 字串列表 */
	private String[] lines;

	/** 当前页的首行 */
	public int topLine;

	/** 要在首页绘制的图标 */
	private int iconIndex = -1;

	/** 渲染标志 */
	private boolean ready = false;

	/** 翻页类型 */
	private int pageType;

	/** 对齐方式 */
	private int align;

	/** 动画帧 */
	private int animFrame = 0;

	/** 等待绘制 */
	private boolean drawPending;

	/** 绘制页面修饰物 */
	private boolean showChrome = true;

	/** 滚动结束标记 */
	private volatile int done;

	/** 对齐方式：左对齐 */
	private static final int ALIGN_LEFT = 0;

	/** 对齐方式：居中 */
	private static final int ALIGN_CENTER = 1;

	/** 翻页类型：故事开始 */
	public static final int PAGE_TYPE_STORY_START = 0;

	/** 翻页类型：故事延续 */
	public static final int PAGE_TYPE_STORY_CONTINUE = 1;

	/** 翻页类型：故事结束 */
	public static final int PAGE_TYPE_STORY_STOP = 2;

	/** 翻页类型：游戏说明 */
	public static final int PAGE_TYPE_GAME_RULE = 3;

	/** 翻页类型：关于信息 */
	public static final int PAGE_TYPE_ABOUT = 4;

	/** 翻页类型：制作组信息 */
	public static final int PAGE_TYPE_CREDITS = 5;

	/**
	 * 构造函数
	 * 
	 * @param pageType
	 *            翻页类型
	 */
	public TextScreen(int pageType) {
		this.pageType = pageType;
		// 文字表中的索引
		int stringIndex = 0;

		// Page types 0 to 5 map to string indexes 1 to 6. The two story continuation and ending
		// pages are centred, and the others are left aligned.
		switch (this.pageType) {
		case PAGE_TYPE_STORY_START:
			stringIndex = 1;
			align = ALIGN_LEFT;
			iconIndex = 2;
			break;
		case PAGE_TYPE_STORY_CONTINUE:
			stringIndex = 2;
			align = ALIGN_CENTER;
			iconIndex = 5;
			break;
		case PAGE_TYPE_STORY_STOP:
			stringIndex = 3;
			align = ALIGN_CENTER;
			break;
		case PAGE_TYPE_GAME_RULE:
			stringIndex = 4;
			align = ALIGN_LEFT;
			break;
		case PAGE_TYPE_ABOUT:
			stringIndex = 5;
			align = ALIGN_LEFT;
			break;
		case PAGE_TYPE_CREDITS:
			stringIndex = 6;
			align = ALIGN_LEFT;
			break;
		default:
			break;
		}

		// An unknown pageType leaves stringIndex at 0 and uses strings[0].
		lines = wrapText(GameResources.strings[stringIndex]);
	}

	/**
	 * 绘制页面
	 */
	public final void paint(Graphics g) {
		// ready is set only in nextScreen, so paint requests before the page starts draw nothing.
		if (!ready)
			return;

		if (showChrome) {
			GameResources.sprites[11]
					.draw(g, 0, GameResources.originX - 12,
							GameResources.originY + 0);
		}

		// The first flag is true once topLine is at least one page down. The second is true while
		// topLine + linesPerPage < lines.length.
		GameResources
				.drawPanel(g,
						(pageType == PAGE_TYPE_STORY_STOP ? 3
								: 1), animFrame,
						(topLine >= linesPerPage),
						(topLine + linesPerPage < lines.length),
						(iconIndex != -1), showChrome);

		// Only the story start (frame 2) and story continuation (frame 5) pages set an icon.
		if (showChrome && iconIndex != -1) {
			GameResources.sprites[14].draw(
					g, iconIndex, GameResources.originX + 72,
					GameResources.originY + 24);
		}

		// Text is drawn only on frames where drawPending is set, which are the first frame and the
		// frame after paging.
		if (drawPending) {
			drawLines(g, lines);
		}

		if (showChrome) {
			GameResources.drawBorders(g);
		}
	}

	/**
	 * 文字换行
	 */
	public final String[] wrapText(String text) {
		String[] result = null;
		int startPos = 0;
		String tmp = null;

		if (text != null) {
			StringBuffer sb = new StringBuffer();
			Vector v = new Vector();
			int lastPos = text.length() - 1;
			int curWidth = 0;

			// A segment ends at the last character, at any character at or above 0x0100, at '*',
			// at a space or at the listed punctuation. Each CJK character is therefore its own
			// segment, and a line may break between any two of them.
			for (int pos = 0; pos <= lastPos; pos++) {
				char c = text.charAt(pos);

				// unicode中文范围
				if (//
				pos == lastPos || //
						c >= 0x0100 || // 末尾或中文
								c == '*' || // 换行
								c == ' ' || // 断词
								c == '-' || //
								c == ',' || //
								c == '.' || //
								c == '?' || //
								c == '!' || //
								c == ':' || //
								c == ';' //
				) {
					// The segment runs from startPos up to pos. It includes the ending character,
					// except a '*' or a space, which are handled below.
					tmp = text.substring(startPos,
							(pos + ((c == '*' || c == ' ') ? 0 : 1)));

					// 宽度
					int w = GameEngine.stringWidth(
							GameEngine.getSmallFont(), tmp);
					curWidth += w;

					// When adding the segment passes 180 pixels, the line so far is flushed first.
					// A single segment wider than 180 still ends up alone on its own line.
					if (curWidth > 180) {
						curWidth = w;
						v.addElement(sb.toString());
						sb.setLength(0);
					}

					sb.append(tmp);

					if (c == ' ') {
						tmp = " ";
						curWidth += GameEngine.smallFont.charWidth(' ');
						sb.append(tmp);
					}

					// '*' forces a line break and is itself dropped, so "a*b" gives the lines "a"
					// and "b".
					if (c == '*') {
						curWidth = 0;
						v.addElement(sb.toString());
						sb.setLength(0);
					}

					startPos = pos + 1;
				}
			}

			// The last line is always added, so an empty text gives one empty line. Null text
			// returns null.
			v.addElement(sb.toString());
			sb.setLength(0);

			int len = v.size();
			result = new String[len];
			for (int i = 0; i < len; i++) {
				result[i] = (String) v.elementAt(i);
			}
		}

		return result;
	}

	/**
	 * 绘制当前页的文字行.
	 */
	public final void drawLines(Graphics g, String[] lines) {
		GameEngine.setClipToScreen(g);
		int y = GameResources.originY + 60;

		for (int i = 0; i < linesPerPage; i++) {
			if (topLine + i < lines.length) {
				// Centred lines use (screenWidth - textWidth) / 2. For example, a 176-pixel screen
				// and a 100-pixel line give x = 38.
				int xPos = align == ALIGN_LEFT ? GameResources.originX + 30
						: (GameEngine.getScreenWidth() - GameEngine
								.stringWidth(GameEngine.getSmallFont(),
										lines[topLine + i])) / 2;

				GameResources.drawOutlinedText(g, lines[topLine + i], xPos, y, 0x313156,
						0x6cafff);

				y += lineHeight;
			}
		}
	}

	/**
	 * 响应按键
	 */
	private void handleKey() {
		// -7 is the key code commandAction sets for the right soft command, and it ends the page
		// like FIRE does.
		if (GameEngine.keyCode == -7) {
			// 右软键
			done = 1;
		} else {
			switch (GameEngine.gameAction) {
			case Canvas.UP:
			case Canvas.LEFT:
				// Moves back one page, clamping at 0. With 12 lines per page, topLine 24 becomes
				// 12, and topLine 12 becomes 0.
				topLine = topLine > linesPerPage ? topLine - linesPerPage : 0;
				drawPending = true;
				showChrome = true;
				break;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				// Moves forward only when another page exists. With 30 lines and 12 per page,
				// topLine 24 stays 24.
				topLine = (topLine + linesPerPage < lines.length) ? topLine
						+ linesPerPage : topLine;
				drawPending = true;
				showChrome = true;
				break;
			case Canvas.FIRE:
				done = 1;
				break;
			default:
				break;
			}
		}

		// Clearing the keys keeps the same press from being handled again on the next frame.
		clearKeys();
	}

	/**
	 * 显示文字页面, 直到用户退出
	 */
	public final GameEngine nextScreen() throws Exception {
		// 重置变量
		GameResources.loadSprite(9);
		ready = true;
		topLine = 0;
		GameResources.transition(true);
		backgroundColor = -1;
		drawPending = true;
		done = 0;

		for (;;) {
			if (done == 1) {
				break;
			}

			// animFrame cycles through 0..95 and also drives the panel animation.
			animFrame = (++animFrame) % 96;

			GameEngine.waitFrame(200);

			// After the frame is painted, the following frames skip the text and decorations until
			// a key sets the flags again.
			drawPending = false;
			showChrome = false;

			if (pageType != PAGE_TYPE_STORY_STOP) {
				if (GameEngine.gameAction != 0 || GameEngine.keyCode != 0) {
					handleKey();
				} else {
					continue;
				}
			} else {
				// 故事结束页: 超时或有按键时退出
				if (animFrame > 15) {
					break;
				}

				if (GameEngine.gameAction != 0 || GameEngine.keyCode != 0) {
					break;
				}
			}
		}

		// From here on, paint draws the decorations but not the text lines.
		showChrome = true;
		drawPending = false;
		GameResources.transition(false);

		return null;
	}
}
