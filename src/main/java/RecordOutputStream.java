/*
 * A DataOutputStream that collects its writes in memory and commits them only in close(). On
 * close, the buffered bytes are copied into recordBytes starting at offset, and the whole array is
 * stored as record recordId in the "jms" store. The caller's array therefore changes only on
 * close. For example, DataStore.writeHeader writes 22 bytes at offset 0 of the header array.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 一个特殊的数据输出流, 已知记录ID和原以字节串，该数据流将缓存被写入的数据，并在调用close()时将他们拷贝到原字节串对应的起始偏移量，并将其保存为新的记录。
 */
public final class RecordOutputStream extends DataOutputStream {
	/** buf的引用 */
	public ByteArrayOutputStream buf;

	/** 提交的记录的ID */
	public int recordId;

	/** 提交所需的字节串 */
	public byte[] recordBytes;

	/** 在字节串中的起始偏移量 */
	public int offset;

	/**
	 * 创建一个记录数据输出流. 知道记录ID和原以字节串，该数据流将缓存被写入的数据，
	 * 并在调用close()时将他们拷贝到原字节串对应的起始偏移量，并将其保存为新的记录。
	 * 
	 * @param recordID
	 *            记录ID
	 * @param recordBytes
	 *            原有和新提交的数据存放处。数据将会从起始偏移量处被复制进去。
	 * @param offset
	 *            起始偏移量。被存储的新数据将从该处开始进行拷贝。
	 */
	public static final DataOutputStream create(int recordID,
			byte[] recordBytes, int offset) {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		return new RecordOutputStream(ba, recordID, recordBytes, offset);
	}

	private RecordOutputStream(ByteArrayOutputStream out, int recordID,
			byte[] bytes, int off) {
		// Every DataOutputStream write lands in buf, and none reaches the record store before
		// close().
		super(out);
		buf = out;
		recordId = recordID;
		recordBytes = bytes;
		offset = off;
	}

	/**
	 * 将数据刷新到字节串，然后将数据提交给记录
	 */
	public final void close() throws IOException {
		try {
			byte[] b = buf.toByteArray();

			// Throws ArrayIndexOutOfBoundsException when offset plus the written length exceeds
			// the array.
			System.arraycopy(b, 0, recordBytes, offset, b.length);
			RecordStore rs = RecordStore.openRecordStore("jms", false);
			try {
				// The full array is rewritten, not just the changed range.
				rs.setRecord(recordId, recordBytes, 0, recordBytes.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			throw new IOException(ex.getMessage());
		}
	}
}
