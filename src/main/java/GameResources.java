/*
 * Runs the startup screen and holds the static resources that other screens share. nextScreen
 * shows two splash images, then loads music, the 16 sprite sheets and the string set. Between
 * loads it calls advanceLoading, which drives the glowing rings and progress bar that paint draws.
 * It then reads the saved settings and returns the first stage-map screen. Static helpers draw the
 * frame borders and their open and close animation, panels, digit strings and outlined text. They
 * also save and load high scores and sound flags, and build per-level random tables and read level
 * grids and a 90-row trig table from the "lv" resource. Sprite indices used by the drawing helpers
 * follow the order of spriteNames.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameResources extends GameEngine {

    /**
     * Top-left corner of the centred 240×240 play area, set by nextScreen; every drawing helper
     * offsets from originX and originY.
     */
    public static int originX;  // 螢幕原點
    public static int originY;
    private Image splash;
    /**
     * Filled by loadSprite in spriteNames order, so sprites[1], sprites[7] and sprites[9] are the
     * tmf, tgo and tpf sheets used below.
     */
    public static SpriteSheet[] sprites;
    /**
     * Resource names passed to SpriteSheet.load; position i pairs with spriteRegions[i] and
     * sprites[i].
     */
    public static String[] spriteNames = {"tmc", "tmf", "tgp", "tge", "tge2", "tgb", "tgm", "tgo", "tgl", "tpf", "tgw", "tmb", "tma", "tgs", "tmi", "tl"};
    /**
     * First value of the saved record; a stored false makes persistSettings replace everything
     * read with defaults.
     */
    public static boolean hasSave;
    /**
     * musicOn also picks the argument of the StageMapScreen that nextScreen returns, and sfxOn is
     * passed to MusicPlayer as the vibration switch.
     */
    public static boolean musicOn, sfxOn;
    /**
     * Five entries, one per scoreRecords row; each is saved right after that row's three bytes.
     */
    public static int[] highScores = new int[5];
    /**
     * The outer order must match spriteNames, because loadSprite pairs the two by index. A frame
     * number passed to draw is a row position, so inserting a row shifts every later frame.
     */
    public static final short[][][] spriteRegions = {
        // 存放精靈檔從零開始的影像區域
        // 格式是每個數組元素為：寬度、高度、影像 x 座標、y 座標
        {{264, 252, 0, 0}}, // tmc
        {// tmf
            {264, 24, 0, 0},
            {264, 24, 0, 24},
            {228, 24, 0, 48},
            {72, 24, 228, 48},
            {12, 12, 264, 0}, {12, 12, 276, 0}, {12, 12, 288, 0}, {12, 12, 264, 12}, {12, 12, 276, 12}, {12, 12, 288, 12},
            {12, 12, 264, 24}, {12, 12, 276, 24}, {12, 12, 288, 24}, {12, 12, 264, 36}, {12, 12, 276, 36}, {12, 12, 288, 36}
        },
        {// tgp
            {30, 40, 0, 0},
            {28, 40, 30, 0},
            {24, 39, 60, 0},
            {28, 40, 84, 0},
            {24, 39, 114, 0},
            {12, 18, 150, 0},
            {10, 20, 150, 18},
            {24, 18, 0, 42},
            {24, 18, 24, 42},
            {22, 21, 186, 24},
            {4, 15, 126, 42},
            {18, 18, 108, 42},
            {10, 39, 138, 0},
            {18, 18, 48, 42},
            {18, 18, 66, 42},
            {20, 22, 186, 0},
            {12, 18, 84, 42},
            {12, 18, 96, 42},
            {10, 9, 132, 48},
            {10, 10, 144, 48},
            {10, 10, 156, 48},
            {8, 12, 168, 48},
            {10, 10, 180, 48},
            {10, 9, 192, 48},
            {24, 24, 162, 0},
            {24, 24, 162, 24},
            {12, 18, 210, 0}
        },
        {// tge
            {24, 24, 144, 0},
            {48, 24, 96, 0},
            {24, 24, 96, 24},
            {24, 24, 120, 24},
            {24, 24, 144, 24},
            {24, 36, 84, 48},
            {24, 36, 108, 48},
            {24, 24, 132, 72},
            {24, 24, 132, 48},
            {96, 48, 0, 0},
            {84, 48, 0, 48}
        },
        {// tge2
            {12, 48, 192, 0},
            {12, 36, 192, 48},
            {12, 54, 156, 72},
            {12, 54, 132, 72},
            {12, 54, 144, 72},
            {12, 54, 168, 72},
            {12, 36, 204, 48},
            {12, 48, 204, 0},
            {18, 30, 180, 84},
            {12, 18, 132, 126},
            {12, 18, 144, 126},
            {12, 18, 168, 126},
            {12, 18, 156, 126},
            {18, 30, 180, 114},
            {12, 12, 180, 72},
            {192, 72, 0, 0},
            {132, 72, 0, 72}
        },
        {// tgb
            {12, 84, 0, 0},
            {12, 12, 12, 12},
            {12, 12, 12, 0},
            {24, 24, 24, 0},
            {24, 24, 48, 0},
            {24, 24, 12, 24},
            {12, 12, 72, 0},
            {12, 12, 72, 12},
            {12, 12, 72, 24},
            {12, 12, 72, 36},
            {6, 12, 36, 24},
            {8, 8, 48, 24},
            {4, 12, 42, 24},
            {8, 8, 60, 24},
            {12, 12, 36, 36},
            {8, 8, 48, 36},
            {8, 8, 60, 36},
            {24, 36, 12, 48},
            {48, 36, 36, 48},
            {6, 30, 84, 0},
            {6, 18, 84, 30},
            {6, 18, 84, 48},
            {6, 18, 84, 66}
        },
        {// tgm
            {264, 78, 0, 0},
            {264, 78, 0, 78},
            {264, 78, 0, 156},
            {168, 78, 0, 234},
            {168, 78, 0, 312},
            {168, 78, 0, 390},
            {78, 78, 168, 234},
            {78, 78, 168, 312},
            {78, 78, 168, 390},
            {78, 78, 246, 234},
            {78, 78, 246, 312},
            {78, 78, 246, 390},
            {66, 78, 264, 0},
            {66, 78, 264, 78},
            {66, 78, 264, 156}
        },
        {// tgo
            {12, 12, 108, 24},
            {12, 12, 0, 24},
            {12, 12, 12, 24},
            {12, 12, 24, 24},
            {12, 12, 36, 24},
            {12, 12, 48, 24},
            {12, 12, 60, 24},
            {12, 12, 72, 24},
            {12, 12, 84, 24},
            {12, 12, 96, 24},
            {24, 24, 0, 0},
            {24, 24, 48, 0},
            {24, 24, 96, 0},
            {24, 24, 120, 0},
            {24, 24, 72, 0},
            {24, 24, 24, 0},
            {24, 24, 144, 0},
            {24, 24, 168, 0},
            {12, 12, 120, 24},
            {12, 12, 132, 24},
            {24, 12, 144, 24},},
        {// tgl
            {72, 84, 0, 0},
            {12, 12, 0, 84},
            {12, 12, 12, 84},
            {12, 12, 24, 84},
            {24, 12, 36, 84},
            {12, 12, 60, 84}
        },
        {// tpf
            {60, 240, 0, 0},
            {60, 240, 60, 0},
            {120, 60, 0, 240},
            {108, 60, 0, 300},
            {12, 12, 108, 300},
            {12, 12, 108, 312},
            {12, 12, 108, 324},
            {12, 12, 108, 336},
            {12, 12, 108, 348}
        },
        {// tgw
            {180, 24, 0, 0},
            {120, 24, 0, 24},
            {180, 24, 0, 48},
            {180, 24, 0, 72},
            {120, 24, 0, 96},
            {180, 24, 0, 120},
            {24, 24, 120, 24},
            {24, 24, 144, 24},
            {24, 24, 120, 96},
            {24, 24, 144, 96}
        },
        {// tmb
            {264, 240, 0, 0}
        },
        {// tma
            {48, 48, 0, 0},
            {60, 60, 0, 48},
            {60, 60, 0, 108}
        },
        {// tgs
            {18, 18, 36, 168},
            {36, 18, 0, 150},
            {18, 18, 36, 150},
            {18, 18, 0, 168},
            {18, 18, 18, 168},
            {18, 24, 96, 150},
            {18, 30, 78, 150},
            {18, 18, 36, 168},
            {18, 18, 36, 168},
            {72, 30, 66, 54},
            {66, 36, 0, 54},
            {138, 54, 0, 0},
            {108, 60, 0, 90},
            {24, 30, 54, 150},
            {12, 30, 114, 150},
            {12, 48, 108, 90},
            {12, 42, 120, 90}
        },
        {// tmi
            {96, 24, 0, 0},
            {96, 24, 0, 24},
            {96, 24, 0, 48},
            {96, 24, 0, 72},
            {96, 24, 0, 96},
            {96, 24, 96, 0},
            {96, 24, 96, 24},
            {96, 24, 96, 48},
            {96, 24, 96, 72},
            {96, 24, 96, 96},
            {96, 24, 0, 120},
            {96, 24, 96, 120},
            {144, 24, 0, 144}
        },
        {// tl
            {18, 18, 0, 0},
            {18, 18, 18, 0},
            {18, 18, 36, 0},
            {18, 18, 54, 0},
            {18, 18, 72, 0},
            {18, 18, 90, 0},
            {18, 18, 108, 0},
            {18, 18, 126, 0},
            {18, 18, 144, 0},
            {18, 18, 0, 18},
            {18, 18, 18, 18},
            {18, 18, 36, 18},
            {18, 18, 54, 18},
            {18, 18, 72, 18},
            {18, 18, 90, 18},
            {18, 18, 108, 18},
            {18, 18, 126, 18},
            {18, 18, 144, 18},
            {18, 18, 0, 36},
            {18, 18, 18, 36},
            {18, 18, 36, 36},
            {18, 18, 54, 36},
            {18, 18, 72, 36},
            {18, 18, 90, 36},
            {18, 18, 108, 36},
            {18, 18, 126, 36},
            {48, 24, 0, 54},
            {48, 24, 48, 54},
            {48, 24, 96, 54}
        }
    };
    // 載入畫面的遊戲標誌、進度條外框與進度條
    public static final short[][] loadingRegions = {{168, 36, 0, 0}, {168, 24, 0, 36}, {6, 12, 168, 0}};
    public static short[][] levelSettings = {// 關卡設定
        {0, 0, 0},
        {1, 500, 4, 50},
        {1, 500, 4, 50},
        {1, 500, 4, 50},
        {2, 100, 6, 10},
        {2, 100, 6, 10},
        {2, 100, 6, 10},
        {2, 100, 6, 10},
        {3, 100, 4, 10},
        {3, 100, 4, 10},
        {3, 100, 4, 10},
        {4, 100, 5, 10},
        {4, 100, 5, 10},
        {4, 100, 5, 10},
        {4, 100, 5, 10},
        {5, 200, 5, 20},
        {5, 200, 5, 20},
        {6, 100, 5, 10},
        {6, 100, 5, 10},
        {6, 100, 5, 10},
        {0, 300, 0, 30},
        {0, 300, 0, 30},
        {9, 15000, 5, 3000},
        {10, 20000, 5, 4000},
        {15, 20000, 4, 6000},
        {16, 25000, 4, 8000}
    }; // end of levelSettings

    public static final void resetSettings() {
        // 預設得分記錄
        hasSave = true;
        scoreRecords = new byte[][]{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};

        // 系統設定
        highScores = new int[]{10000, 8000, 6000, 4000, 2000};
        musicOn = true;
        sfxOn = true;
    }

    /**
     * save true writes record 0 and false reads it. The record is 38 bytes: one flag, then five
     * groups of three score bytes plus a 4-byte int, then the music and effects flags; the read
     * order must match the write order byte for byte.
     */
    public static final void persistSettings(boolean save) {
        // 保存最高分和系統設定等參數
        if (!save) { // 讀取資料
            DataInputStream in = null;
            try {
                in = DataStore.openReader(0);
                hasSave = in.readBoolean();
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 3; j++) {
                        scoreRecords[i][j] = in.readByte();
                    }
                    highScores[i] = in.readInt();
                }
                musicOn = in.readBoolean();
                sfxOn = in.readBoolean();
                // The values just read are discarded in favour of defaults when the stored flag is
                // false.
                if (!hasSave) { // 如果資料不存在，則初始化得分和系統設定
                    resetSettings();
                }
            } catch (Exception ex) {
                // Any read failure, such as a short record, calls resetSettings, which sets every
                // field, so no half-read values survive.
                resetSettings(); // 例外時，預設值
            } finally { // 關閉資料流
                try {
                    // If openReader threw, in is still null and the NullPointerException from
                    // close is swallowed here.
                    in.close();
                } catch (Exception ex) {
                }
            }

        } else { // 寫入資料（save==true）
            DataOutputStream out = null;
            try {
                out = DataStore.openWriter(0);
                // Always true on write, so the next read keeps the stored values instead of
                // resetting.
                out.writeBoolean(true); // 已經有資料記錄
                // 寫入得分記錄
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 3; j++) {
                        out.writeByte(scoreRecords[i][j]);
                    }
                    out.writeInt(highScores[i]);
                }
                // 寫入設定
                out.writeBoolean(musicOn);
                out.writeBoolean(sfxOn);

            } catch (Exception ex) {
                // A write failure only shows strings[7], so strings must be loaded before any
                // save.
                GameEngine.showMessage(strings[7]);
            } finally { // 關閉資料流
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        } // end of writing data
    }

    /**
     * Each call raises the target by one eighteenth of 81; nextScreen calls this 18 times (music,
     * 16 sprites, strings), so the last call targets exactly 81, a full bar. Example: the first
     * call gives 81/18 = 4, the second 162/18 = 9.
     */
    private void advanceLoading() {
        targetProgress = (++tickCount * 81) / 18;
        // Steps about every 15 ms until progress catches up. Progress can only advance while it is
        // at most elapsed*81/500, so the bar cannot pass its time-based limit however fast loading
        // is.
        while (progress < targetProgress) {
            // 更新漸變背景特效的經過時間
            if (++elapsed > 500) {
                elapsed = 500;
            }
            // Example: at elapsed 7, 567/500 = 1, so progress may move from 1 to 2; when elapsed
            // hits its cap of 500, progress jumps straight to 81.
            if ((elapsed * 81) / 500 >= progress) {
                progress = (elapsed == 500 ? 81 : progress + 1);
            }
            // pulse steps every fourth iteration; once elapsed is capped at 500, 500 % 4 is 0, so
            // it then steps every iteration.
            if (elapsed % 4 == 0) {
                if (++pulse == 50) {
                    pulse = 0;
                    // ready latches after the first full 50-step pulse cycle and is never cleared,
                    // so paint draws all three rings from then on.
                    if (!ready) {
                        ready = true;
                    }
                }
            }
            GameEngine.waitFrame(15);
        }
    }

    /**
     * Three states: the ring and bar animation while loadingSprite is set, a centred splash image
     * that ends painting early, and an initialising message until loaded is set. Each bar segment
     * sits 2 pixels further right per progress step, from originX+39 at progress 1 to originX+199
     * at 81.
     */
    public final void paint(Graphics g) {
        if (loadingSprite != null) {
            // 在進度為零時，清除整個畫面
            if (progress == 0) {
                GameEngine.setClipToScreen(g);
                GameEngine.setColor(g, 0x000000);
                g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            }
            // 用漸變特效清除畫面
            GameEngine.setClipToScreen(g);
            GameEngine.setColor(g, 0x000000);
            // Clears only down to originY+126, where the bar starts, so the bar frame drawn once
            // at progress 0 and earlier bar segments stay on screen and add up to the fill.
            g.fillRect(0, 0, GameEngine.screenWidth, originY + 126);
            // Each ring fades and grows with pulse/50: every colour channel falls linearly toward
            // black and the circle's diameter grows from 10 by up to ringWidths[i]. Example: ring
            // 0 at pulse 25 has red 14 - 25*14/50 = 7 and diameter 10 + 25*78/50 = 49.
            for (int i = 0; i < ringColors.length; i++) {
                // 1.
                GameEngine.setRgbColor(g, ringColors[i][0] - (pulse * ringColors[i][0]) / 50, ringColors[i][1] - (pulse * ringColors[i][1]) / 50, ringColors[i][2] - (pulse * ringColors[i][2]) / 50);
                // x moves left by half the growth, keeping the circle centred on
                // originX+baseOffsetX+5; ringHeights only lifts it, since width and height both
                // use ringWidths.
                g.drawArc(originX + baseOffsetX - (pulse * ringWidths[i]) / 50 / 2, originY + baseOffsetY - (pulse * ringHeights[i]) / 50, 10 + (pulse * ringWidths[i]) / 50, 10 + (pulse * ringWidths[i]) / 50, 0, 360);
                // The second ring lags the first by 16 steps and the third by 32, wrapping mod 50.
                // Before ready, each appears only after pulse passes its lag, so it never starts
                // mid-cycle. Example: pulse 20 gives pulse2 = 4 and no third ring yet.
                if (ready || pulse > 16) {
                    // 2.
                    int pulse2 = (pulse - 16 + 50) % 50;
                    GameEngine.setRgbColor(g, ringColors[i][0] - (pulse2 * ringColors[i][0]) / 50, ringColors[i][1] - (pulse2 * ringColors[i][1]) / 50, ringColors[i][2] - (pulse2 * ringColors[i][2]) / 50);
                    g.drawArc(originX + baseOffsetX - (pulse2 * ringWidths[i]) / 50 / 2, originY + baseOffsetY - (pulse2 * ringHeights[i]) / 50, 10 + (pulse2 * ringWidths[i]) / 50, 10 + (pulse2 * ringWidths[i]) / 50, 0, 360);
                    if (ready || pulse > 33) {
                        // 3.
                        int pulse3 = (pulse2 - 16 + 50) % 50;
                        GameEngine.setRgbColor(g, ringColors[i][0] - (pulse3 * ringColors[i][0]) / 50, ringColors[i][1] - (pulse3 * ringColors[i][1]) / 50, ringColors[i][2] - (pulse3 * ringColors[i][2]) / 50);
                        g.drawArc(originX + baseOffsetX - (pulse3 * ringWidths[i]) / 50 / 2, originY + baseOffsetY - (pulse3 * ringHeights[i]) / 50, 10 + (pulse3 * ringWidths[i]) / 50, 10 + (pulse3 * ringWidths[i]) / 50, 0, 360);
                    }
                }
            }
            // 遊戲標誌
            loadingSprite.draw(g, 0, originX + 36, originY + 90);

            // 進度條
            if (progress == 0) {
                // 進度條的外框一開始畫一次
                loadingSprite.draw(g, 1, originX + 36, originY + 126);
            }
            // 在目前進度的位置畫出進度條
            loadingSprite.draw(g, 2, originX + 36 + 3 + (progress - 1) * 2, originY + 126 + 1);
        }

        // 顯示啟動畫面
        if (splash != null) {
            GameEngine.drawImage(g, splash, (GameEngine.screenWidth - splash.getWidth()) / 2, (GameEngine.screenHeight - splash.getHeight()) / 2);
            // Returning here keeps the initialising text off the splash image.
            return;
        }

        // 畫面顯示「初始化中...」的文字訊息
        if (!loaded) {
            GameEngine.setColor(g, 0x000000);
            GameEngine.drawString(g, "遊戲初始化...", (GameEngine.screenWidth - GameEngine.stringWidth(GameEngine.getSmallFont(), "遊戲初始化...")) / 2, (GameEngine.screenHeight - GameEngine.getSmallFont().getHeight()) / 2);
        }
    }

    /**
     * Runs the whole startup sequence once. It returns null when the store is not ready after
     * opening; otherwise it returns a StageMapScreen with argument 3 when music is on and 0 when
     * it is off.
     */
    public final GameEngine nextScreen() throws Exception {
        // 畫面置中位置，須使用実際畫面 size
        originX = (GameEngine.screenWidth - 240) / 2;
        // Example: a 240×320 screen gives originX 0 and originY 40.
        originY = (GameEngine.screenHeight - 240) / 2;

        // backgroundColor is white only while the two splash images show, and is set to -1 once
        // they are cleared.
        backgroundColor = 0x00FFFFFF;

        // 啟動畫面
        splash = DataStore.loadImage("lc");
        // Each splash is painted at once and held for 1500 ms; while splash is non-null, paint
        // draws nothing else after it.
        GameEngine.repaintNow();
        GameEngine.sleep(1500);

        splash = DataStore.loadImage("ld");
        GameEngine.repaintNow();
        GameEngine.sleep(1500);
        splash = null;

        backgroundColor = -1;

        // 記載遊戲標誌和進度條
        loadingSprite = SpriteSheet.load("lg", loadingRegions, null);
        // Stops paint from drawing the initialising text from here on.
        loaded = true;
        GameEngine.repaintNow();

        // 開啟記錄存儲區
        int storageBlocks = 150;
        DataStore.openStore(storageBlocks, null, null);
        if (!GameEngine.isReady()) {
            return null;
        }

        // 載入音樂
        tracks = DataStore.loadMusic("mid", null);
        // First of 18 advanceLoading calls; changing the number of calls changes where the bar
        // ends.
        advanceLoading();

        // 載入精靈
        sprites = new SpriteSheet[16];
        // Loads the 16 sheets, one per spriteNames entry, in index order.
        for (int i = 0; i < sprites.length; i++) {
            loadSprite(i);
            advanceLoading();
        }

        // 讀取字串集資料
        strings = DataStore.readStrings("str", null);
        advanceLoading();

        // 从内存释放logo sprite
        loadingSprite = null;

        // 读取最高分数和用户设置等参数
        persistSettings(false);
        // Settings are read only now, after the strings, and sfxOn is applied to vibration before
        // the first screen starts.
        MusicPlayer.setVibrateEnabled(sfxOn);
        return (musicOn ? new StageMapScreen(3) : new StageMapScreen(0));
    } // end of nextScreen()

    /**
     * currentMusic -1 means nothing to restart; otherwise tracks[currentMusic] is started again
     * after the mute state is flipped.
     */
    public static final void toggleMusic(int currentMusic) {
        // 切換音樂開啟狀態
        musicOn = !musicOn;
        MusicPlayer.setMuted(!musicOn);
        // 重新播放目前的音樂
        if (currentMusic != -1) {
            tracks[currentMusic].play(0);
        }
    } // end of toggleMusic()

    public static String[] strings;
    public static boolean bordersMoving; // 邊框動畫是否進行中
    public static boolean bordersOpening; // 邊框動畫的方向
    public static MusicPlayer[] tracks;
    public static int borderStep = 0; // 邊框動畫的進度
    /**
     * Five records of three bytes each, saved and loaded together with highScores.
     */
    public static byte[][] scoreRecords = new byte[5][3];

    /**
     * Makes up to three attempts, each preceded by a garbage collection. A Throwable from
     * SpriteSheet.load, including memory errors, is swallowed on the first two attempts; the third
     * failure passes it to the caller.
     */
    public static final void loadSprite(int idx) throws Exception {
        // 最多嘗試三次載入
        for (int attempt = 0; attempt < 3; attempt++) {
            System.gc();
            // An index that already loaded is kept, so repeat calls cost only a garbage
            // collection.
            if (sprites[idx] != null) {
                return;
            }
            try {
                sprites[idx] = SpriteSheet.load(spriteNames[idx], spriteRegions[idx], null);
            } catch (Throwable t) {
                if (attempt == 2) {
                    throw t;
                }
            }
        }
    }

    /**
     * Paints black outside the frame, which runs from originX-12 to originX+252 across and
     * originY-24 to originY+264 down. It then draws frames 0 and 1 of sprites[1], the 264×24 top
     * and bottom bars. Example: a 264×312 screen gives originX 12 and originY 36, so the top strip
     * is 12 high and the side strips have width 0.
     */
    public static final void drawBorders(Graphics g) {
        // 畫出遊戲的邊框，黑色背景之上的方框
        GameEngine.setClipToScreen(g);
        GameEngine.setColor(g, 0x000000);
        g.fillRect(0, 0, GameEngine.screenWidth, originY - 24);
        // Bottom and right strips reuse the top and left sizes, which matches only because the
        // area is centred.
        g.fillRect(0, originY + 240 + 24, GameEngine.screenWidth, originY - 24);
        g.fillRect(0, 0, originX - 12, GameEngine.screenHeight);
        g.fillRect(originX - 12 + 264, 0, originX - 12, GameEngine.screenHeight);

        sprites[1].draw(g, 0, originX - 12, originY - 24);
        sprites[1].draw(g, 1, originX - 12, originY + 240);
        if (bordersMoving) {
            // borderStep runs 3, 6, 9, 12, and the animation ends on exactly 12. This relies on
            // startBorderMove resetting it to 0.
            if ((borderStep += 3) == 12) {
                bordersMoving = false;
            }
            // Opening draws 9, 6, 3 and then 0 extra bar pairs as borderStep goes 3, 6, 9, 12;
            // closing draws 2, 5, 8 and then 11 on the final frame. Each pair sits 12 pixels
            // further inward, so 11 pairs meet at originY+120, the middle of the area.
            for (int i = 0; i < (bordersOpening ? 12 - borderStep : borderStep < 12 ? borderStep - 1 : 11); i++) {
                sprites[1].draw(g, 0, originX - 12, originY - 24 + i * 12);
                sprites[1].draw(g, 1, originX - 12, originY + 240 - i * 12);
            }
        }
    } // end of drawBorders()

    public static final void startBorderMove(boolean opening) {
        bordersOpening = opening;
        bordersMoving = true;
        borderStep = 0;
    }

    public static final boolean areBordersMoving() {
        return bordersMoving;
    }

    /**
     * Same as transitionWithSound with the closing sound enabled.
     */
    public static final void transition(boolean on) {
        transitionWithSound(on, true);
    }

    // 邊框開合動畫，等待動畫結束
    public static final void transitionWithSound(boolean on, boolean music) {
        // Does nothing when the requested direction matches the last one. Since bordersOpening
        // starts false, a first call with false is a no-op.
        if (on != bordersOpening) {
            startBorderMove(on);
            // Only drawBorders clears bordersMoving, so this loop waits on repaints that call it.
            while (areBordersMoving()) {
                GameEngine.waitFrame(50);
            }
            // Only closing (on false) plays tracks[5] and waits 400 ms afterwards; opening returns
            // as soon as the animation ends.
            if (!on) {
                if (music) {
                    tracks[5].play(1);
                }
                GameEngine.sleep(400);
            }
        }
    }

    /**
     * Draws from sprites[9]. Side pieces come first; unless gameMode is 3, the two boxes and the
     * animated arrows follow. With a non-zero gameMode the arrows sit at the right edge, top and
     * bottom; with 0 they sit at the left and right of a middle row at y 115.
     */
    public static final void drawPanel(Graphics g, int gameMode, int frame, boolean drawBackArrow, boolean drawNextArrow, boolean drawStoneBoxes, boolean drawBases) {
        if (drawBases) {
            // 畫出兩個底座
            sprites[9].draw(g, 0, originX - 12, originY + 0);
            sprites[9].draw(g, 1, originX + 192, originY + 0);
        }
        if (gameMode == 3) {
            return;
        }

        if (drawStoneBoxes) {
            sprites[9].draw(g, 2, originX + 6, originY + (gameMode != 0 ? 18 : 102));
            sprites[9].draw(g, 3, originX + 126, originY + (gameMode != 0 ? 18 : 102));
        }
        if (drawBackArrow) {
            // Both arrows use frames 4 to 8 of sprites[9], picked by cycling frameIndices with the
            // caller's frame counter. Example: frame 13 gives 13 % 8 = 5, entry 3, sprite frame 7.
            sprites[9].draw(g, 4 + frameIndices[frame % frameIndices.length], originX + (gameMode != 0 ? 228 : 20), originY + (gameMode != 0 ? 6 : 115));
        }
        if (drawNextArrow) {
            sprites[9].draw(g, 4 + frameIndices[frame % frameIndices.length], originX + (gameMode != 0 ? 228 : 210), originY + (gameMode != 0 ? 222 : 115));
        }
    } // end of drawPanel()
    // drawPanel index
    public static byte[] frameIndices = {0, 1, 0, 1, 2, 3, 4, 4};

    /**
     * Expects the toDigits layout: digits[0] is the count and units come first, so units land at x
     * and each higher place 12 pixels further left. Each digit value is used directly as a frame
     * of sprites[7].
     */
    public static final void drawDigits(Graphics g, byte[] digits, int x, int y) {
        for (int i = 0; i < digits[0]; i++) {
            sprites[7].draw(g, digits[i + 1], originX + x - i * 12, originY + y);
        }
    }

    // 第一個元素是位數，其後從個位數起存放各位數字
    public static final byte[] toDigits(int n, int digits) {
        // The array must hold the count plus every digit. Example: toDigits(305, 4) gives {3, 5,
        // 0, 3}; a smaller size throws ArrayIndexOutOfBoundsException.
        byte[] byteDigits = new byte[digits];
        int digs = 0;
        // A do-while, so 0 still yields one digit: {1, 0, ...}.
        do {
            byteDigits[++digs] = (byte) (n % 10);
        } while ((n /= 10) != 0);
        byteDigits[0] = (byte) digs;
        return byteDigits;
    }

    /**
     * Draws the text in outlineColor at offsets around (x, y), then in textColor on top, leaving a
     * one-pixel fringe.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        GameEngine.setColor(g, outlineColor);
        // i from 0 to 8 maps to the 3×3 grid of offsets i%3-1 and i/3-1; i = 4 is the centre, left
        // for the final text.
        for (int i = 0; i < 9; i++) {
            if (i != 4) {
                GameEngine.drawString(g, text, x - 1 + i % 3, y - 1 + i / 3);
            }
        }
        for (int ox = -1; ox < 2; ox++) {
            for (int oy = -1; oy < 2; oy++) {
                if (ox == 0 && oy == 0) {
                    continue;
                }
                GameEngine.drawString(g, text, x + ox, y + ox);
            }
        }
        GameEngine.setColor(g, textColor);
        GameEngine.drawString(g, text, x, y);
    }

    // 隨機資料表
    public static byte[][] randomTiles;
    public static byte[][] sequences;

    /**
     * Redraws until the value differs from previousVal; the range used must contain some other
     * value, or the loop never ends.
     */
    public static final byte nextDifferentByte(byte previousVal, boolean forColor) {
        byte newVal = (byte) GameEngine.randomInt(forColor ? 0 : 3, forColor ? 3 : 6);
        while (newVal == previousVal) {
            newVal = (byte) GameEngine.randomInt(forColor ? 0 : 3, forColor ? 3 : 6);
        }
        return newVal;
    } // end of nextDifferentByte()

    public static final void initRandomTables() {
        // 24 rows of four. Only rows whose index divides by 3 (eight rows: 0, 3, ..., 21) get
        // values in columns 2 and 3; the others keep 0 in both.
        randomTiles = new byte[24][4];
        sequences = new byte[][]{new byte[48], new byte[14]};
        for (int i = 0; i < randomTiles.length; i++) {
            randomTiles[i][0] = (byte) GameEngine.randomInt(6, 9);
            randomTiles[i][1] = (byte) GameEngine.randomInt(9, 12);
            if (i % 3 == 0) {
                randomTiles[i][2] = (byte) GameEngine.randomInt(12, 14);
                randomTiles[i][3] = (byte) GameEngine.randomInt(0, 2);
            } else {
                randomTiles[i][2] = 0;
            }
        }
        // 相鄰兩個元素不相同
        for (int i = 0; i < sequences[0].length; i++) {
            // Seeds are 3 here and 0 below, so the first element also differs from its seed, and
            // no neighbours repeat.
            sequences[0][i] = nextDifferentByte(i == 0 ? 3 : sequences[0][i - 1], false);
        }

        for (int i = 0; i < sequences[1].length; i++) {
            sequences[1][i] = nextDifferentByte(i == 0 ? 0 : sequences[1][i - 1], true);
        }
    }

    public static final void clearTables() throws Exception {
        randomTiles = null;
        sequences = null;
        // Also drops trigTable, so readLevelData, which calls this first, re-reads the trig bytes
        // every time.
        trigTable = null;
    }
    public static byte[][] trigTable = null; //[90][2]

    // 由第一象限的表算出其他象限的值
    public static final int trigValue(int angle, int type) {
        // angle must be 0 to 359, or an index falls below 0 or past 89. Each later quadrant
        // rotates the first-quadrant pair (t0, t1): 90–179 gives (-t1, t0), 180–269 gives (-t0,
        // -t1), 270–359 gives (t1, -t0). Example: angle 120, type 0 returns -trigTable[30][1].
        if (angle < 90) {
            return trigTable[angle][type];
        }
        if (angle < 180) {
            return (type == 0) ? -trigTable[angle - 90][1] : trigTable[angle - 90][0];
        }
        if (angle < 270) {
            return -trigTable[angle - 180][type];
        }
        return (type == 0) ? trigTable[angle - 270][1] : -trigTable[angle - 270][0];
    } // end of trigValue()

    /**
     * Resource layout: 90×2 trig bytes, then grids, each a row count, a column count and
     * rows×columns shorts in row order. stageType 1 returns the first grid; any other value reads
     * both and returns the second.
     */
    public static final short[][] readLevelData(int stageType) throws Exception {
        // 從给定關卡讀取對局資料
        clearTables();
        initRandomTables();

        short[][] level = null;
        DataInputStream in = DataStore.openResource("lv");
        // 更新三角函數表
        if (trigTable == null) {
            // Always runs, since clearTables just nulled trigTable; these 180 bytes must be
            // consumed before the grids.
            trigTable = new byte[90][2]; // index 0~89
            for (int i = 0; i < trigTable.length; i++) {
                for (int j = 0; j < trigTable[0].length; j++) {
                    trigTable[i][j] = in.readByte();
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            // Dimension expressions are evaluated left to right, so the first short is the row
            // count.
            level = new short[in.readShort()][in.readShort()];
            for (int j = 0; j < level.length; j++) {
                for (int k = 0; k < level[0].length; k++) {
                    level[j][k] = in.readShort();
                }
            }
            if (stageType == 1) {
                break;
            }
        }
        // 輸入檔結束
        try {
            in.close();
        } catch (Exception ex) {
        }

        return level;
    }
    private SpriteSheet loadingSprite;
    private boolean loaded = false;

    /**
     * Counts advanceLoading calls; each call adds one eighteenth of 81 to targetProgress.
     */
    public int tickCount;
    /**
     * Loading clock, raised once per advanceLoading iteration and capped at 500.
     */
    public int elapsed;
    /**
     * Bar position from 0 to 81; at 0, paint also clears the whole screen and draws the bar frame.
     */
    public int progress;
    public int targetProgress;
    /**
     * Ring phase from 0 to 49, shared by all three rings with fixed lags.
     */
    public int pulse;
    public boolean ready;
    /**
     * Six rings, matched by index with ringWidths and ringHeights.
     */
    private static final short[][] ringColors = {
        // 載入畫面光環的顏色（RGB 顏色值）
        {14, 114, 211}, {18, 49, 87}, {18, 49, 87},
        {32, 86, 153}, {32, 86, 153}, {45, 121, 215}
    };
    private static final byte[] ringWidths = {78, 84, 68, 80, 76, 72};
    private static final byte[] ringHeights = {66, 72, 66, 70, 68, 66};

    // the centerX and centerY of oval
    private static final int baseOffsetX = originX + 36 + 48 - 1;
    /**
     * Both offsets are set once at class initialisation, while originX and originY still hold 0,
     * so they are the constants 83 and 88 and paint adds the live origin itself.
     */
    private static final int baseOffsetY = originY + 90 - 2;
} // end of GameResources
