/*
 * Keeps the game's save data in the record store "jms" and loads resources from the JAR. The save
 * has two records: a 22-byte header (record 1, mirrored in storedData and the time, sound and
 * level fields) and a body whose length the caller chooses (record 2, mirrored in bodyData).
 * openStore must run before any reader or writer, because those use the static arrays it fills.
 * Writes go through RecordOutputStream and reach the store only when the stream is closed. The
 * resource helpers return raw bytes, string tables, PNG images or MusicPlayer arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 数据存储类
 */
public final class DataStore {
	/**
	 * 数据存储长度
	 */
	private static final int STORAGE_LENGTH = 22;

	/**
	 * 数据存储记录的RecordID
	 */
	private static final int STORAGE_ID = 1;

	/**
	 * 数据体记录的RecordID
	 */
	private static final int BODY_RECORD_ID = 2;

	/**
	 * 存储数据
	 */
	public static byte[] storedData;

	/**
	 * 数据体
	 */
	public static byte[] bodyData;

	/**
	 * 数据体长度
	 */
	public static int bodyLength;

	/**
	 * 存档创建时间
	 */
	public static long createdTime;

	/**
	 * 最后更新时间
	 */
	public static long updatedTime;

	/**
	 * 声音静音标志
	 */
	public static boolean soundOn;

	/**
	 * 选择的游戏等级
	 */
	public static int level;

	/**
	 * 打开或创建一个存储
	 * 
	 * @param bodyLength
	 *            数据体长度
	 */
	public static final void openStore(int bodyLength, String splashImageName,
			LoadListener loadListener) throws IOException {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("jms", true);
			boolean created = false;

			try {
				// A store with fewer than two records is treated as new, and both records are
				// added.
				if (recordStore.getNumRecords() < 2) {
					// 存储不存在, 创建它
					created = true;
					storedData = new byte[STORAGE_LENGTH];
					// In an empty store the first added record gets ID 1 (STORAGE_ID) and the
					// second gets ID 2 (BODY_RECORD_ID), so the order of these two adds matters.
					recordStore.addRecord(storedData, 0, storedData.length);

					// 初始化存档
					createdTime = updatedTime = System.currentTimeMillis();

					// 数据部分...
					DataStore.bodyLength = bodyLength;
					bodyData = new byte[bodyLength];

					// 添加空的数据体
					recordStore.addRecord(bodyData, 0, bodyData.length);
				} else {
					// 读取存储
					storedData = recordStore.getRecord(STORAGE_ID);
					bodyData = recordStore.getRecord(BODY_RECORD_ID);

					// bodyLength comes from the argument, not from the stored record, and
					// openReader's range depends on the two matching.
					DataStore.bodyLength = bodyLength;

					// 读取文件头
					DataInputStream is = new DataInputStream(
							new ByteArrayInputStream(storedData, 0,
									STORAGE_LENGTH));

					try {
						// Skips the id field, which writeHeader always writes as 0.
						is.readInt();
						createdTime = is.readLong();
						updatedTime = is.readLong();
						soundOn = is.readBoolean();
						// level is stored as a single byte, so only values 0..255 come back
						// unchanged.
						level = is.readUnsignedByte();
					} finally {
						is.close();
					}
				}
			} finally {
				recordStore.closeRecordStore();
			}
			// The header is written once the store above is closed: the stream's close() opens
			// the store again and overwrites record STORAGE_ID, which exists by then.
			if (created) {
				writeHeader();
			}
		} catch (RecordStoreException e) {
			// Only the message of the RecordStoreException survives the conversion to IOException.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * 保存数据头
	 */
	private static void writeHeader() throws IOException {
		// The layout is 4 (int) + 8 + 8 (longs) + 1 (boolean) + 1 (byte) = 22 bytes, which fills
		// STORAGE_LENGTH exactly. On a new store, soundOn and level are written with whatever they
		// currently hold.
		DataOutputStream os = RecordOutputStream.create(STORAGE_ID,
				storedData, 0);

		try {
			// L1 4 - id
			os.writeInt(0);

			// L2 8 - createdTime
			os.writeLong(createdTime);

			// L3 8 - updatedTime
			os.writeLong(updatedTime);

			// L4 1 - soundOn
			os.writeBoolean(soundOn);

			// 1 - level
			os.writeByte(level);
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * 打开用于写存储的流. 写操作不会立即生效, 一定要调用stream.close()进行提交
	 * 
	 * @param startOffset
	 *            写操作的起始偏移量
	 * 
	 * @return 用于写存储的流. 写操作不会立即生效, 一定要调用stream.close()进行提交
	 */
	public static final DataOutputStream openWriter(int startOffset)
			throws IOException {
		// The buffered bytes are copied into bodyData at startOffset, and the whole array is
		// stored as record 2 when close() is called.
		return RecordOutputStream.create(BODY_RECORD_ID, bodyData, startOffset);
	}

	/**
	 * 打开用于读存储的流
	 * 
	 * @param startOffset
	 *            读存储的起始偏移量
	 * @return 用于读存储的流
	 */
	public static final DataInputStream openReader(int startOffset)
			throws IOException {
		// Reads from startOffset up to bodyLength. For example, bodyLength 100 and startOffset 40
		// give 60 readable bytes.
		return new DataInputStream(new ByteArrayInputStream(bodyData,
				startOffset, bodyLength - startOffset));
	}

	/**
	 * 打开JAR中的资源
	 * 
	 * @param name
	 *            资源名
	 */
	public static final DataInputStream openResource(String name)
			throws IOException {
		// The leading "/" makes the name resolve from the root of the JAR.
		InputStream is = GameEngine.midlet.getClass().getResourceAsStream(
				"/" + name);
		return new DataInputStream(is);
	}
	
	/**
	 * 读入JAR中资源的全部字节
	 * 
	 * @param name
	 *            资源名
	 */
	public static final ByteArrayInputStream readResourceBytes(String name)
			throws IOException {
		InputStream is = openResource(name);
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			int b;
			// Copies the resource byte by byte into memory, so the returned stream can be rewound
			// with reset(), as MusicPlayer does.
			while ((b = is.read()) != -1) {
				os.write(b);
			}
			os.flush();
			return new ByteArrayInputStream(os.toByteArray());
		} finally {
			is.close();
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * 读入字串表
	 * 
	 * @param tableName
	 *            字串表名称
	 * @param loader
	 *            读入每个字串时的回调
	 * 
	 * @return 字串
	 */
	public static final String[] readStrings(String tableName,
			LoadListener loader) throws IOException {
		DataInputStream stream = DataStore.openResource(tableName);

		try {
			// A table is an unsigned short count followed by that many readUTF strings.
			int length = stream.readUnsignedShort();
			String[] table = new String[length];

			for (int i = 0; i < length; i++) {
				table[i] = stream.readUTF();
				if (loader != null) {
					loader.onItemLoaded(table[i]);
				}
			}

			return table;
		} finally {
			stream.close();
		}
	}

	/**
	 * 读入图像
	 * 
	 * @param name
	 *            名称
	 */
	public static final Image loadImage(String name) throws IOException {
		// A name without a dot gets ".png" appended, so "logo" loads "/logo.png".
		if (name.indexOf(".") == -1) {
			name = name + ".png";
		}

		return Image.createImage("/" + name);
	}

	/**
	 * 读入音乐
	 * 
	 * @param listName
	 *            音乐文件列表名称
	 * @param loader
	 *            读入每个语音文件时的回调
	 * @return 所有音乐文件的播放器
	 */
	public static final MusicPlayer[] loadMusic(String listName,
			LoadListener loader) throws IOException {
		// The loader is notified once per file name here and again per loaded player below, so n
		// files give 2n callbacks.
		String[] fileNames = readStrings(listName, loader);
		MusicPlayer[] musics = new MusicPlayer[fileNames.length];

		for (int i = 0; i < fileNames.length; i++) {
			try {
				// A throw here leaves musics[i] null and the loop moves on to the next file.
				musics[i] = MusicPlayer.load(fileNames[i]);
				if (loader != null) {
					loader.onItemLoaded(musics[i]);
				}
			} catch (Throwable ex) {
			}
		}

		return musics;
	}
}
