/*
 * Builds outgoing frames and parses incoming frames for a framed binary link with a device.
 * createDenbun assembles a frame as STX, length, a 23-byte header (product class, two version
 * bytes, 15-byte car ID, format type, 2-byte counter, 2-byte command), payload, CRC, checksum and
 * ETX. The payload comes from createDataByt, chosen by the command byte and the format type.
 * setDenbunData reads the same header offsets from a received frame and passes the payload to
 * setResponseData, which leaves a typed result in returnObj. Static fields carry connection
 * identity, counters and multi-block file transfers from one instance and one message to the next.
 */
package jp.co.belnonex.ten.driversupport.datacontrol.API;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.belnonex.ten.driversupport.API.RetainData;
import jp.co.belnonex.ten.driversupport.API.requestdata.CHANGE_RTSPMODE;
import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.DRIVE_INFO_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.EVENT_DATA_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.LIVEIMAGE_DATA;
import jp.co.belnonex.ten.driversupport.API.requestdata.MOVEMENT_SET_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SDCARD_FORMAT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_REQUSET;
import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_SEND;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.CONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_CONFIRM_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_REQUEST_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_NOTICE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.IMAGE_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.SDCARD_FORMAT_NOTICE;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.datautil.API.Bytes;
import jp.co.belnonex.ten.driversupport.datautil.API.Crc;
import jp.co.belnonex.ten.driversupport.datautil.API.DataUtil;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * Each instance serves one build or one parse. The caller sets obj before createDenbun and reads
 * returnObj after setDenbunData.
 */
public class DenbunData {
	/**
	 * Two command bytes of the last received frame, with the connect-ID nibble cleared from the
	 * first byte. setResponseData dispatches on byte [1].
	 */
	public byte[] commandbyteData = null;

	/**
	 * First command byte of the received frame shifted right by four, which is where createCommand
	 * places the connect ID on send.
	 */
	public int connectNumber = 0;

	/**
	 * Format type of the received frame. Format 2 frames carry a fresh counter. Format 3 frames
	 * echo the counter of the frame they answer.
	 */
	public short formatType = 0;

	/**
	 * Payload length of the frame being built. createDenbun must set it before addFL reads it, or
	 * the length field would count no payload.
	 */
	private short dataSizeSend = 0;

	/**
	 * Scratch list of payload pieces joined by Bytes.concatDataList. It is cleared after each use
	 * so the next build starts empty.
	 */
	private ArrayList<byte[]> bytlist = new ArrayList<byte[]>();
	
	/**
	 * Counter of the last received format 2 frame. addHeader writes it back unchanged into format
	 * 3 replies.
	 */
	public static byte[] commandCounter;
	
	/**
	 * Counter of the last received format 3 frame.
	 */
	public static byte[] responseCounter;

	/**
	 * Product class read from byte 4 of each received frame. It is static, so every later frame
	 * built by any instance repeats the last value seen.
	 */
	public static short productClass;
	
	/**
	 * Output file shared by the chunked receives. It is opened on the first block of a transfer
	 * and written on each later block.
	 */
	private static FileOutputStream fos;
	
	/**
	 * In-memory buffer for receives that are held whole until the last block arrives.
	 */
	private static ByteArrayOutputStream bytStream;
	
	/**
	 * Expected counter for the next drive-info block; -1 means no block of the current transfer
	 * has arrived yet.
	 */
	public static long lDInfCounter = -1;
	
	/**
	 * Destination file for drive-info blocks. It is set when the DINF_SEND_REQ request is built.
	 */
	public static String strDInfFilePath = "";

	/**
	 * Expected counter for the next live-image block; -1 means the next block starts a new image.
	 */
	public static long lLiveDataCounter = -1;
	
	/**
	 * Complete image assembled from live-image blocks once the last block is in.
	 */
	public static byte[] bImageData;
	
	/**
	 * Expected counter for the next EVENTDATA_DRI or DRI_GUARD_IMAGEDATA block; -1 starts a new
	 * transfer.
	 */
	public static int lHogoRecieveCounter = -1;
	
	/**
	 * Destination file for EVENTDATA_DRI and DRI_GUARD_IMAGEDATA data.
	 */
	public static String strHogoDataDir;
	
	/**
	 * Chooses what typeAllocationDo builds from a completed SETINFO_SEND_DRIVE file: an event list
	 * when true, a settings-file result when false.
	 */
	public static boolean blnEvenList = false;
	
	/**
	 * Expected counter for the next SETINFO_SEND_DRIVE block; -1 means the next block opens a new
	 * file.
	 */
	public static long lSetInfCounter = -1;
	
	/**
	 * Counter for outgoing format 2 frames. It runs from 0 to 0xFFFF and then wraps to 0.
	 */
	public static int counter = 0;
	
	public static String strSetInfFilePath;
	
	/**
	 * Set true whenever a block of a chunked send or receive is built or accepted by this class.
	 */
	public static boolean blnFileRecieveAndSend = false;
	
	public static String strLoadFilePath;
	
	/**
	 * Total block count of the outgoing file, sent in every block header.
	 */
	public static int nAllDataCount = 1;
	
	/**
	 * One-based number of the next outgoing block. It advances each time a block payload is built.
	 */
	public static int nSendDataBlock = 1;
	
	/**
	 * Size of each outgoing block. It is indexed by nSendDataBlock - 1, and null means the source
	 * file has not been loaded yet.
	 */
	public static int[] nbDataSizeList;
	
	/**
	 * Whole outgoing file; block n starts at byte 32768 * (n - 1).
	 */
	public static byte[] bFileData;
	
	/**
	 * Typed result of setResponseData. The branch that matched the received command sets it.
	 */
	public Object returnObj = null;
	
	/**
	 * Input for createDataByt, cast to the type that each command expects. createDenbun overwrites
	 * it with Integer 1 when a build fails.
	 */
	public Object obj = null;
	
	/**
	 * Settings-file send request kept from its first block, so later blocks reuse it whatever obj
	 * then holds.
	 */
	public static SETTING_FILE_SEND objSfs;
	
	/**
	 * Counter of the received format 2 frame. The chunked receives compare it with their expected
	 * counter.
	 */
	public byte[] tmpResponseCounter = null;
	
	// The size field follows the 2-byte STX at the given position
	public static int getDataSize(List<Byte> byteList, int startPos) {
		// Example: with STX at position 10, the length bytes are at 12 and 13. The value counts
		// every byte after them through ETX, so the whole frame is the value plus 4.
		int sizePos = startPos + 2;
		try {
			byte[] sizeByts = new byte[] { byteList.get(sizePos), byteList.get(sizePos + 1) };
			// Returns 0 to 65535. It returns -1 only when the list is too short, which the catch
			// turns into -1.
			return Bytes.convertByteToUShort(sizeByts, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			// -1 tells the caller that the length field is not yet in the list.
			return -1;
		}
	}

	/**
	 * Compares the two bytes at pos with DenbunConst.ETX. It throws rather than returning false
	 * when pos + 1 is past the end of the list.
	 */
	public static boolean isETX(List<Byte> byteList, int pos) {
		byte[] etxByts = new byte[] { byteList.get(pos), byteList.get(pos + 1) };
		return etxByts[0] == DenbunConst.ETX[0] && etxByts[1] == DenbunConst.ETX[1];
	}

	/**
	 * Parses a received frame. The header is read from fixed offsets: product class at 4, car ID
	 * at 7 to 21, format at 22, counter at 23 and 24, command at 25 and 26. The payload of size
	 * bytes starts at 27. Returns 0 on success, or -1 if any step throws. The decoded result is
	 * left in returnObj.
	 */
	public int setDenbunData(byte[] byts, int command, int size) {
		try {
			getCommandID(byts);

			getFormatType(byts);

			getProductType(byts);
			// The car ID is taken only from the first frame while none is stored. Later frames,
			// and addHeader, reuse it.
			if (null == RetainData.CommunicateData.bCarID) {
				RetainData.CommunicateData.bCarID = Bytes.copyofByteData(byts, 7, 15);

				byte[] wkCarNumber = Bytes.copyofByteData(RetainData.CommunicateData.bCarID, 0, 2);

				RetainData.CommunicateData.nCarNumber = DataUtil.toByteBCD(wkCarNumber);

				byte[] wkCompanyCode = Bytes.copyofByteData(RetainData.CommunicateData.bCarID, 2, 4);

				RetainData.CommunicateData.nCompanyCode = DataUtil.toByteBCD(wkCompanyCode);
			}

			// Format 2 frames carry a new counter. It is kept so the reply echoes it, and so
			// chunked receives can check block order against it. Format 3 frames answer one of our
			// frames.
			byte[] setWork = Bytes.copyofByteData(byts, 23, 2);
			// The format must already be parsed here, which is why getFormatType runs before this
			// point.
			if (this.formatType == 3) {
				responseCounter = setWork;
			} else if (this.formatType == 2) {
				commandCounter = setWork;
				this.tmpResponseCounter = setWork;
			}
			// size must match the payload length, or the result is parsed from bytes of CRC,
			// checksum or ETX.
			setResponseData(Bytes.copyofByteData(byts, 27, size));
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Copies the two command bytes and splits the connect ID out of the first one. Callers compare
	 * the rest against DenbunType codes.
	 */
	private void getCommandID(byte[] byts) {
		byte[] wkbyteData = Bytes.copyofByteData(byts, 25, 2);
		Log.d("受信電文", Bytes.toHexString(wkbyteData));
		// This is done before the mask below, because the mask overwrites those bits.
		connectNumber = (wkbyteData[0] >>> 4);
		// Keeping only the low four bits lets the bytes compare equal to the type codes whatever
		// connect ID the device used.
		wkbyteData[0] &= 15;
		commandbyteData = wkbyteData;
	}
	
	/**
	 * Byte 22 read as unsigned, giving 0 to 255.
	 */
	private void getFormatType(byte[] byts) {
		formatType = Bytes.convertByteToUByte(Bytes.copyofByteData(byts, 22, 1));
	}
	
	private void getProductType(byte[] byts) {
		productClass = Bytes.convertByteToUByte(Bytes.copyofByteData(byts, 4, 1));
	}
	
	/**
	 * Builds a full outgoing frame for command sType. The payload is built first, because the
	 * length field written before the header depends on its size. On any failure it logs, sets obj
	 * to 1 and returns null.
	 */
	public byte[] createDenbun(byte[] sType, short nFormatType) {

		ByteArrayOutputStream send = new ByteArrayOutputStream();

		try {
			ByteArrayOutputStream sendData = new ByteArrayOutputStream();

			// This runs first so that dataSizeSend is known before addFL.
			createData(sendData, sType, nFormatType);

			byte[] setData = sendData.toByteArray();
			// Narrowed to short; addFL then adds the fixed part lengths to it.
			this.dataSizeSend = (short) setData.length;

			addSTX(send);
			addFL(send);
			addHeader(send, sType, nFormatType);
			addData(send, setData);
			addCRC(send);
			addCS(send);
			addETX(send);

			byte[] buff = send.toByteArray();

			return buff;

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("SEND DENBUNDATA ERROR", ex.toString());
			// Replaces the request object, so the same instance cannot be rebuilt without setting
			// obj again.
			obj = 1;
			return null;
		} finally {
			try {
				send.close();
			} catch (Exception e) {
			}
		}
	}

	protected void addSTX(ByteArrayOutputStream send) throws IOException {

		byte[] buff = DenbunConst.STX;
		send.write(buff);
	}

	/**
	 * Writes the length field as an unsigned short. It counts the header, payload, CRC, checksum
	 * and ETX.
	 */
	protected void addFL(ByteArrayOutputStream send) throws IOException {

		// header (23) + CRC (2) + CS (2) + ETX (2) + data
		int databyte = this.dataSizeSend + DenbunConst.SIZE_HEADER + DenbunConst.SIZE_CRC + DenbunConst.SIZE_CS + DenbunConst.SIZE_ETX;

		// Example: a one-byte payload gives 1 + 23 + 2 + 2 + 2 = 30, so the whole frame is 34
		// bytes with STX and length.
		byte[] buff = Bytes.convertUShortToByte(databyte);
		send.write(buff);
	}

	/**
	 * Writes the 23 header bytes: product class, major and minor version, the 15-byte car ID,
	 * format, counter and command. A format 2 frame takes the next counter and advances it.
	 */
	protected void addHeader(ByteArrayOutputStream send, byte[] sType, short nFormatType)
			throws IOException {

		// Default car ID, 14 bytes of 'A' plus one 0xFF byte, giving the same 15 bytes as a real
		// ID. It is used only while none has been received.
		byte[] premium_byt = new byte[14];
		Arrays.fill(premium_byt, (byte)'A');

		byte[] blank = new byte[1];
		Arrays.fill(blank, (byte)0xFF);

		byte[] concat_byte = Bytes.concatByte(premium_byt, blank);

		// OutputStream.write(int) keeps only the low byte of the short.
		send.write(productClass);
		send.write(DenbunConst.MAJOR_DENBUN);
		send.write(DenbunConst.MINNER_DENBUN);
		if(null != RetainData.CommunicateData.bCarID)
		{
			concat_byte = RetainData.CommunicateData.bCarID;
		}
		send.write(
		concat_byte);

		// Unsigned format byte, read back at offset 22 by the receiver.
		send.write(Bytes.convertUByteToByte(nFormatType));
		byte[] bCountWk;
		// Example: counter 5 is sent as 0x0005 and then becomes 6. Counter 0xFFFF is sent and then
		// resets to 0.
		if (nFormatType == 2) {
			bCountWk = Bytes.convertUShortToByte(counter);
			// The check uses the value already written, so 0xFFFF is sent once before the wrap.
			if(counter >= 0xFFFF)
			{
				counter = 0;
			}
			else
			{
				counter += 1;
			}
		} else if (nFormatType == 3) {
			// Echoes the counter of the last received format 2 frame. A format 3 reply must follow
			// receipt of the frame it answers, or this would be the counter of an older frame.
			bCountWk = commandCounter;
		} else {
			// Other formats send the current counter without advancing it.
			bCountWk = Bytes.convertUShortToByte(counter);
		}
		send.write( bCountWk);
		send.write( createCommand(sType));
	}

	/**
	 * Appends a 16-bit CRC-CCITT computed over everything after STX and the length field, that is
	 * the header and payload.
	 */
	protected void addCRC(ByteArrayOutputStream send) throws IOException {
		// The first 4 bytes are STX and length, so they are left out of the CRC.
		int size = send.toByteArray().length - 4;
		int iCrc = Crc.crc16Ccitt(Bytes.copyofByteData( send.toByteArray(), 4, size), 0, size);
		byte[] buff = Bytes.convertUShortToByte(iCrc);
		send.write(buff);
	}

	/**
	 * Appends a 16-bit sum of every byte from the length field through the CRC just written. Only
	 * STX is excluded.
	 */
	protected void addCS(ByteArrayOutputStream send) throws IOException {
		int size = send.toByteArray().length - 2;
		
		byte[] buff = new byte[]
		{
				(byte) 0xFF , (byte) 0xFF
		};
		// size is the stream length minus 2, so the copy starting at 2 reaches the last byte of
		// the CRC.
		byte[] wkByte = Bytes.copyofByteData( send.toByteArray(), 2, size);
		long ansByte = 0;
		for(byte setByte : wkByte)
		{
			ansByte += Bytes.convertByteToByte_nolist(setByte);
		}
		// Each byte is added as converted by Bytes.convertByteToByte_nolist. The sum is held in a
		// long and then split into four bytes.
		wkByte = Bytes.convertUIntToByte(ansByte);
		
		// Only the last two of the four bytes are sent. ANDing with 0xFF leaves them as they are,
		// so the checksum is the sum modulo 65536.
		buff[0] &= wkByte[2];
		buff[1] &= wkByte[3];
		
		send.write(buff);
	}

	protected void addETX(ByteArrayOutputStream send) throws IOException {

		byte[] buff = DenbunConst.ETX;
		send.write(buff);
	}

	protected void addData(ByteArrayOutputStream send, byte[] setData)
			throws IOException {

		if (setData != null) {
			send.write(setData);
		}
	}

	/**
	 * Looks up the two command bytes for the type code and puts the connect ID into the high
	 * nibble of the first byte. Before any connection reply, 0x0F stands in for the ID.
	 */
	private byte[] createCommand(byte[] command) {
		
		byte[] createByte = DenbunConst.DenbuntypeTablet.getByteData(command);
		// The connect ID goes into the high nibble of the first command byte
		byte setConnectByte = 0;
		// nConnectID is set by conResponse from the low nibble of the connection reply. It stays
		// -1 until one is received.
		if(RetainData.CommunicateData.nConnectID != -1)
		{
			setConnectByte = (byte) RetainData.CommunicateData.nConnectID;
		}
		else
		{
			setConnectByte = (byte) 0x0F;
		}
		// XOR sets the nibble only when the table byte's high nibble is zero. Otherwise the
		// nibbles mix.
		createByte[0] ^= ( setConnectByte << 4 );
		return createByte;
	}

	/**
	 * Wraps createDataByt so every failure reaches createDenbun as an IOException. A null payload
	 * writes nothing, which gives a frame with an empty data part.
	 */
	protected void createData(ByteArrayOutputStream sendData,
			byte[] command, short nFormatType) throws IOException {

		byte[] data;

		try {
			data = createDataByt(command, nFormatType);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex.toString());
		}

		if (data != null) {
			sendData.write(data);
		}
	}

	/**
	 * Returns the payload for command[0] in format 2 (our requests) or format 3 (our replies),
	 * reading its input from obj. An unmatched command, or a format other than 2 or 3, returns
	 * null. Several branches throw IOException when their input is unusable.
	 */
	protected byte[] createDataByt(byte[] command, short nFormatType) throws IOException {

		byte[] createByte = null;
		// Format 2 branches build requests that start an exchange. obj holds the request object or
		// path for the command.
		if (nFormatType == 2) {
			if (command[0] == DenbunConst.DenbunType.CONNECTION_ANSIN[0]) {
				createByte = ConvertBytData.createDataDenbun((CONNECT_REQUEST)obj);
			} else if (command[0] == DenbunConst.DenbunType.SETINFO_REQ[0]) {
				SETTING_FILE_REQUSET structSfr = (SETTING_FILE_REQUSET) obj;
				// An empty folder path is rejected before any file is touched.
				if(structSfr.filePath.length() == 0)
				{
					throw new IOException("既情報設定リクエストパラメータエラー");
				}
				
				// The received settings file is later written here by SETINFO_SEND_DRIVE. The
				// mkdir call makes only the last folder level.
				strSetInfFilePath = structSfr.filePath + "/" +structSfr.fileType.getFileName();
				
				File filePathSetInfo = new File(structSfr.filePath);
				filePathSetInfo.mkdir();
				
				createByte = structSfr.fileType.getFileBytList();
			} else if (command[0] == DenbunConst.DenbunType.EVENTDATA_TAB[0]) {
				EVENT_DATA_REQUEST structEdr = (EVENT_DATA_REQUEST) obj;
				
				createByte = ConvertBytData.createEventDenbun(structEdr);
				
				if(createByte == null)
				{
					throw new IOException("イベントデータ電文作成時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.TAB_GUARD_IMAGEDATA[0]) {
				EVENT_DATA_REQUEST structEdr = (EVENT_DATA_REQUEST) obj;
				try
				{
					// Creating and deleting the file checks that the path is writable. Any failure
					// becomes the error below, and no file is left behind.
					File filePath = new File(structEdr.strFilePath);

					filePath.createNewFile();
					filePath.delete();
				}
				catch(Exception ex)
				{
					throw new IOException("保護済みデータ電文作成時指定エラー");
				}
				createByte = ConvertBytData.createEventDenbun(structEdr);
				
				if(createByte == null)
				{
					throw new IOException("保護済みデータ電文作成時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.EVENTDATA_REMOVE_BAN[0]) {
				createByte = ConvertBytData.createbData((IMAGE_FILE_REQUEST)obj);
				
				if(createByte == null)
				{
					throw new IOException("映像ファイル削除禁止指定イベント設定電文作成時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.EVENTDATA_REMOVE_DISBAN[0]) {
				createByte = ConvertBytData.createbData((RELEASE_DELETE_BLOCK_REQUEST)obj);
				
				if(createByte == null)
				{
					throw new IOException("映像ファイル削除禁止解除イベント設定電文作成時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.RECORD_REMOVE_DISBAN[0]) {
				createByte = ConvertBytData.createbData((RELEASE_DELETE_BLOCK_MOVIE_REQUEST)obj);
				
				if(createByte == null)
				{
					throw new IOException("映像ファイル削除禁止指定常時記録設定電文作成時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.RECORD_REMOVE_BAN[0]) {
				createByte = ConvertBytData.createDisBanData((SET_DELETE_BLOCK_MOVIE_REQUEST)obj);
				
				if(createByte == null)
				{
					throw new IOException("映像ファイル削除禁止指定常時記録設定電文作成時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.LOCATE_ALARM_SET[0]) {
				// Only checks that the file exists and keeps its path. The file is sent block by
				// block through LOCATE_ALARM_SET_SEND, and this branch returns no payload.
				strLoadFilePath = (String)obj;
				
				if(!new File(strLoadFilePath).exists())
				{
					throw new IOException("位置アラーム要求設定パス設定エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.LOCATE_ALARM_SET_SEND[0]) {
				try
				{
					// The first block hands the stored path to ConvertBytData.fileDataSet, and the
					// path is then cleared. Later blocks read bFileData and nbDataSizeList as they
					// stand.
					if(nbDataSizeList == null)
					{
						ConvertBytData.fileDataSet(strLoadFilePath);
						
						strLoadFilePath = null;
					}

					// Block payload: total block count (2 bytes), this block's number (2 bytes),
					// block size (2 bytes), then the block bytes.
					byte[] allDataCount = Bytes.convertUShortToByte(nAllDataCount);
					bytlist.add(allDataCount);
					
					byte[] sendDataBlock = Bytes.convertUShortToByte(nSendDataBlock);
					bytlist.add(sendDataBlock);
					
					byte[] dataBlockSize = Bytes.convertUShortToByte(nbDataSizeList[nSendDataBlock-1]);
					bytlist.add(dataBlockSize);
					
					byte[] loadFileData = new byte[nbDataSizeList[nSendDataBlock-1]];
					// Example: for block 3 the copy starts at 32768 * 2 = 65536 and takes
					// nbDataSizeList[2] bytes.
					loadFileData = Bytes.copyofByteData(bFileData, 32768*(nSendDataBlock-1), nbDataSizeList[nSendDataBlock-1]);
					bytlist.add(loadFileData);
					// Advancing here means each call builds the next block. A block that must be
					// sent again has to be built before this counter moves on.
					nSendDataBlock++;
					
					createByte = Bytes.concatDataList(bytlist);
					blnFileRecieveAndSend = true;
					
					bytlist.clear();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Any failure resets the shared send state, so the next attempt reloads the
					// file from block 1.
					nSendDataBlock = 1;
					nAllDataCount = 1;
					bFileData = null;
					nbDataSizeList = null;
					throw new IOException("APILog:POSALARM SEND ERROR");
				}

			} else if (command[0] == DenbunConst.DenbunType.MOVEMENT_INPUT[0]) {
				createByte = ConvertBytData.createDotaiData((MOVEMENT_SET_REQUEST)obj);
				
				if(createByte == null)
				{
					throw new IOException("動態入力要求エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.DINF_SEND_REQ[0]) {
			
				DRIVE_INFO_REQUEST structDir = (DRIVE_INFO_REQUEST) obj;
				if(structDir.strSaveFilePath.length() == 0)
				{
					throw new IOException("運行記録データ送信要求エラー");
				}
				

				try
				{
					File filePath = new File(structDir.strSaveFilePath);

					filePath.createNewFile();
					filePath.delete();
				}
				catch(Exception ex)
				{
					throw new IOException("運行記録データファイルパス指定エラー");
				}
			
				strDInfFilePath = structDir.strSaveFilePath;

				createByte = ConvertBytData.createDriveInfoData(structDir);
				
			} else if (command[0] == DenbunConst.DenbunType.DISREQ_LIVE_IMAGEDATA[0]) {
				createByte = new byte[1];
				Arrays.fill(createByte, (byte)0);
			} else if (command[0] == DenbunConst.DenbunType.CONNECTION_CONFIRM[0]) {
				createByte = new byte[1];
				Arrays.fill(createByte, (byte)0);
			} else if (command[0] == DenbunConst.DenbunType.SDCARD_FORMAT_REQUEST[0]) {
				SDCARD_FORMAT_REQUEST structSfr = (SDCARD_FORMAT_REQUEST)obj;
				
				createByte = new byte[1];
				createByte[0] = structSfr.bFormat;
			
			} else if (command[0] == DenbunConst.DenbunType.RTSP_MODE_CHANGE[0]) {
				CHANGE_RTSPMODE structChengeRtsp = (CHANGE_RTSPMODE)obj;
				
				if( structChengeRtsp.cameraMode == CHANGE_RTSPMODE.CameraMode.NOTSET )
				{
					createByte = new byte[1];
					Arrays.fill(createByte, (byte)0);
					createByte[0] = structChengeRtsp.rtspMode.getValue();
				}
				else
				{
					createByte = new byte[2];
					Arrays.fill(createByte, (byte)0);
					createByte[0] = structChengeRtsp.rtspMode.getValue();
					createByte[1] = structChengeRtsp.cameraMode.getValue();
				}
			} else if (command[0] == DenbunConst.DenbunType.SETINFO_SEND_TAB[0]) {
				try
				{
					if(nbDataSizeList == null)
					{
						// obj is read only on the first block. Later blocks use objSfs.
						objSfs = (SETTING_FILE_SEND) obj;
						ConvertBytData.fileDataSet(objSfs.strFilePath+ "/" + objSfs.fileSendData.getFileNameSendData());
					}

					// This block layout has a leading file-type byte, then the same count, number,
					// size and data fields as the position-alarm send.
					byte[] fileType = objSfs.fileSendData.getFileBytList();
					bytlist.add(fileType);
					
					byte[] allDataCount = Bytes.convertUShortToByte(nAllDataCount);
					bytlist.add(allDataCount);
					
					byte[] sendDataBlock = Bytes.convertUShortToByte(nSendDataBlock);
					bytlist.add(sendDataBlock);
					
					byte[] dataBlockSize = Bytes.convertUShortToByte(nbDataSizeList[nSendDataBlock-1]);
					bytlist.add(dataBlockSize);
					
					byte[] loadFileData = new byte[nbDataSizeList[nSendDataBlock-1]];
					loadFileData = Bytes.copyofByteData(bFileData, 32768*(nSendDataBlock-1), nbDataSizeList[nSendDataBlock-1]);
					bytlist.add(loadFileData);
					nSendDataBlock++;
					
					createByte = Bytes.concatDataList(bytlist);
					blnFileRecieveAndSend = true;
					
					bytlist.clear();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					nSendDataBlock = 1;
					nAllDataCount = 1;
					bFileData = null;
					nbDataSizeList = null;
					objSfs = null;
					throw new IOException("設定変更要求時エラー");
				}
			} else if (command[0] == DenbunConst.DenbunType.DRIVE_SET_REF_REQ[0]) {
				// These three commands send obj as raw, prebuilt payload bytes.
				createByte = (byte[]) obj;
			} else if (command[0] == DenbunConst.DenbunType.DRIVE_MOVECHECK_REQ[0]) {
				createByte = (byte[]) obj;
			} else if (command[0] == DenbunConst.DenbunType.SET_CHANGE_REQ[0]) {
				createByte = (byte[]) obj;
			} else if (command[0] == DenbunConst.DenbunType.REQ_LIVE_IMAGEDATA[0]) {
				
				// Builds a fixed 24-byte request: 18 zero bytes, a stream flag byte, a camera
				// byte, two zero bytes, fps, and a format/size byte.
				bytlist.clear();
				LIVEIMAGE_DATA imgData = (LIVEIMAGE_DATA)obj;
				
				byte[] connectByte = new byte[18];
				Arrays.fill(connectByte, (byte)0);
				bytlist.add(connectByte);
				
				// Image flag to bit 6, sound to bit 5. Example: image 1, sound 1 and bDInfData 1
				// give 0x40 | 0x20 | 0x1E = 0x7E.
				byte command_kikan = 0;
				command_kikan = (byte) (command_kikan | (imgData.bImageData << 6));
				
				command_kikan = (byte) (command_kikan | (imgData.bSoundData << 5));
				
				if(imgData.bDInfData == 1)
				{
					// Any bDInfData value other than exactly 1 leaves bits 1 to 4 clear.
					command_kikan =	(byte) (command_kikan | (byte)0x1E);
				}

				byte[] comKikanByte = new byte[1];
				Arrays.fill(comKikanByte, command_kikan);
				bytlist.add(comKikanByte);
				
				command_kikan = 0;
				// Cameras 1 to 5 map to bits 7 down to 3. Example: cameras 1 and 3 give 0x80 |
				// 0x20 = 0xA0.
				command_kikan = (byte) (command_kikan | (imgData.bCamera1Image << 7));
				command_kikan = (byte) (command_kikan | (imgData.bCamera2Image << 6));
				command_kikan = (byte) (command_kikan | (imgData.bCamera3Image << 5));
				command_kikan = (byte) (command_kikan | (imgData.bCamera4Image << 4));
				command_kikan = (byte) (command_kikan | (imgData.bCamera5Image << 3));
				
				byte[] imageByte = new byte[1];
				Arrays.fill(imageByte,  command_kikan);
				bytlist.add(imageByte);
				
				byte[] imageSaveByte = new byte[1];
				Arrays.fill(imageSaveByte, (byte)0);
				bytlist.add(imageSaveByte);
				
				byte[] resolution = new byte[1];
				Arrays.fill(resolution, (byte)0);
				bytlist.add(resolution);
				
				byte[] fps = new byte[1];
				fps[0] = imgData.bFps;
				bytlist.add(fps);
				
				byte size_byte = 0;
				// Format type in the high nibble, size type in the low. Example: format 2 with
				// size 1 gives 0x21, assuming each value fits in four bits.
				int bBinaryBit = ( imgData.bFormatType << 4 );
				byte[] Size = new byte[1];
				size_byte = (byte) ( bBinaryBit | imgData.bSizeType);
				Size[0] = size_byte;
				bytlist.add(Size);
				
				createByte = Bytes.concatDataList(bytlist);
			} else if (command[0] == DenbunConst.DenbunType.OUT_TRANS[0]) {
				try
				{
					// obj must be the source file path on the first block. Later blocks reuse the
					// loaded data even if obj has changed.
					if(nbDataSizeList == null)
					{
						if(null == this.obj)
						{
							throw new IOException("APIError:[OUTSIDE TRANSFER]filePathError");
						}
						ConvertBytData.fileDataSet((String)this.obj);
					}
					
					// A zero category byte leads each block, followed by the shared count, number,
					// size and data layout.
					byte[] category = new byte[1];
					Arrays.fill(category, (byte)0x00);
					bytlist.add(category);
					
					
					byte[] allDataCount = Bytes.convertUShortToByte(nAllDataCount);
					bytlist.add(allDataCount);
					
					byte[] sendDataBlock = Bytes.convertUShortToByte(nSendDataBlock);
					bytlist.add(sendDataBlock);
					
					byte[] dataBlockSize = Bytes.convertUShortToByte(nbDataSizeList[nSendDataBlock-1]);
					bytlist.add(dataBlockSize);
					
					byte[] loadFileData = new byte[nbDataSizeList[nSendDataBlock-1]];
					loadFileData = Bytes.copyofByteData(bFileData, 32768*(nSendDataBlock-1), nbDataSizeList[nSendDataBlock-1]);
					bytlist.add(loadFileData);
					nSendDataBlock++;
					
					createByte = Bytes.concatDataList(bytlist);
					blnFileRecieveAndSend = true;
					
					bytlist.clear();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					nSendDataBlock = 1;
					nAllDataCount = 1;
					bFileData = null;
					nbDataSizeList = null;
					
					throw new IOException("APILog:OUTSIDE TRANSFER SEND ERROR");
				}
			}
		}
		else if (nFormatType == 3) {
			// Format 3 branches build our replies to frames the device started. Most echo
			// identifiers kept from the received frame and add the OK code.
			if (command[0] == DenbunConst.DenbunType.DISCON_END_INFO[0]) {
				createByte = DenbunConst.CON_PROPRIETY_OK;
			} else if (command[0] == DenbunConst.DenbunType.EVENT_NOTICE[0]) {
				// obj must be a Byte here. It is sent first, followed by a zero byte and the OK
				// code.
				bytlist.clear();

				byte structEdr = (Byte) obj;

				byte[] ng_category = new byte[1];
				Arrays.fill(ng_category, structEdr);
				bytlist.add(ng_category);
				
				byte[] category = new byte[1];
				Arrays.fill(category, (byte)0x00);
				bytlist.add(category);
				
				bytlist.add(DenbunConst.CON_PROPRIETY_OK);
				
				createByte = Bytes.concatDataList(bytlist);
				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.SETINFO_SEND_DRIVE[0]) {

				// The reply echoes the file type and block number of the received block, which
				// setResponseData stored in a FileReceiveRetain passed in as obj.
				FileReceiveRetain structFrr = (FileReceiveRetain) obj;
				byte[] setInfFileType = structFrr.bSetInfFileType;
				bytlist.add(setInfFileType);
				

				byte[] sendDataBlock = structFrr.bSendDataBlockNum;
				bytlist.add(sendDataBlock);

				byte[] responseCode = DenbunConst.CON_PROPRIETY_OK;
				
				bytlist.add(responseCode);
				
				createByte = Bytes.concatDataList(bytlist);

				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.EVENTDATA_DRI[0]) {

				FileReceiveRetain structFrr = (FileReceiveRetain) obj;
				byte[] pictureID = structFrr.bPictureID;
				bytlist.add(pictureID);
				

				byte[] sendDataBlock = structFrr.bSendDataBlockNum;
				bytlist.add(sendDataBlock);

				byte[] responseCode = DenbunConst.CON_PROPRIETY_OK;
				
				bytlist.add(responseCode);
				
				createByte = Bytes.concatDataList(bytlist);

				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.DRI_GUARD_IMAGEDATA[0]) {

				FileReceiveRetain structFrr = (FileReceiveRetain) obj;
				byte[] pictureID = structFrr.bPictureID;
				bytlist.add(pictureID);
				

				byte[] sendDataBlock = structFrr.bSendDataBlockNum;
				bytlist.add(sendDataBlock);

				byte[] responseCode = DenbunConst.CON_PROPRIETY_OK;
				
				bytlist.add(responseCode);
				
				createByte = Bytes.concatDataList(bytlist);

				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.DRI_DIS_GUARD_IMAGEDATA[0]) {

				// obj is an Integer. Only its low byte is sent.
				createByte = new byte[] { (byte) ((Integer) obj).intValue() };
			} else if (command[0] == DenbunConst.DenbunType.DISRES_LIVE_IMAGEDATA[0]) {
				createByte = new byte[] { (byte) ((Integer) obj).intValue() };
			} else if (command[0] == DenbunConst.DenbunType.MOVEMENT_CHANGE[0]) {

				// obj is a Boolean choosing the OK or NG code. A null obj throws on unboxing.
				createByte = (Boolean)obj
						? DenbunConst.CON_PROPRIETY_OK
						: DenbunConst.CON_PROPRIETY_NG;
			} else if (command[0] == DenbunConst.DenbunType.DINF_SEND[0]) {

				FileReceiveRetain structFrr = (FileReceiveRetain) obj;
				byte[] dInfFileType = structFrr.bDInfFileType;
				
				bytlist.add(dInfFileType);

				byte[] sendDataBlock = structFrr.bSendDataBlockNum;
				bytlist.add(sendDataBlock);

				byte[] responseCode = DenbunConst.CON_PROPRIETY_OK;
				
				bytlist.add(responseCode);
				
				createByte = Bytes.concatDataList(bytlist);

				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.RES_LIVE_IMAGEDATA[0]) {

				FileReceiveRetain structFrr = (FileReceiveRetain) obj;
				
				byte[] category = new byte[1];
				Arrays.fill(category, (byte)0xAA);
				bytlist.add(category);

				byte[] sendDataBlock = structFrr.bSendDataBlockNum;
				bytlist.add(sendDataBlock);

				byte[] responseCode = DenbunConst.CON_PROPRIETY_OK;
				
				bytlist.add(responseCode);
				
				createByte = Bytes.concatDataList(bytlist);

				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.OUT_TRANS_NOTICE[0]) {

				FileReceiveRetain structFrr = (FileReceiveRetain) obj;
				
				byte[] transNumber = new byte[1];
				Arrays.fill(transNumber, structFrr.nTransNum);
				bytlist.add(transNumber);

				byte[] sendDataBlock = structFrr.bSendDataBlockNum;
				bytlist.add(sendDataBlock);

				byte[] category = new byte[1];
				Arrays.fill(category, (byte)0x00);
				bytlist.add(category);
				
				createByte = Bytes.concatDataList(bytlist);

				bytlist.clear();
			} else if (command[0] == DenbunConst.DenbunType.MAINTENANCE_END_NOTICE_ANSIN[0]) {
				createByte = new byte[1];
				Arrays.fill(createByte, (byte)0);
			}
		}
		
		return createByte;
	}

	/**
	 * Decodes the payload of a received frame into returnObj, based on formatType and the command
	 * byte. Format 3 frames answer our requests. Format 2 frames are notices or data blocks sent
	 * by the device. A command that no branch matches leaves returnObj unchanged.
	 */
	private void setResponseData(byte[] byts) throws Exception {

		Log.d("受信電文", String.format("conType:%s byts:%s",
				Bytes.toHexString(new byte[] { commandbyteData[1] }),
				Bytes.toHexString(byts)));

		if (this.formatType == 3) {
			// This check stands apart from the chain below, so a connection reply is handled here.
			// returnObj keeps the CONNECT_DATA because no later branch matches the same command.
			if(commandbyteData[1] == DenbunConst.DenbunType.CONNECTION_ANSIN[0])
			{
				conResponse(byts);
			}
			// Each branch below reads the result from a fixed offset of that command's payload.
			if (commandbyteData[1] == DenbunConst.DenbunType.CONNECTION_CONFIRM[0]) {

				returnObj = (byte) 0;
			} else 
				if (commandbyteData[1] == DenbunConst.DenbunType.RTSP_MODE_CHANGE[0])
			{
				returnObj = byts[0];
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DISCONNECTION[0]) 
			{
				COMMON_RESULT simbleRet = new COMMON_RESULT();
				if (Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK)) {
					simbleRet.nResult = 0;
				} else {
					simbleRet.nResult = 0xF0;
				}
				
				returnObj = simbleRet;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_TAB[0]) {
				EVENT_DATA event_data = new EVENT_DATA();
				
				event_data.bPictureID = Bytes.copyofByteData(byts, 0, 1)[0];
				
				// A zero byte is placed before the single result byte so the unsigned-short
				// conversion yields 0 to 255.
				byte[] strResult = Bytes.copyofByteData(byts, 1, 1);
				strResult = Bytes.concatByte(new byte[]{ 0 }, strResult);
				event_data.nResultCode = Bytes.convertByteToUShort(strResult);
				
				returnObj = event_data;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.TAB_GUARD_IMAGEDATA[0]) {
				EVENT_DATA event_data = new EVENT_DATA();
				
				event_data.bPictureID = Bytes.copyofByteData(byts, 0, 1)[0];
				
				event_data.nResultCode = Bytes.copyofByteData(byts, 1, 1)[0] & 0xFF;
				
				returnObj = event_data;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_REMOVE_BAN[0]) {
				SET_DELETE_BLOCK_RESULT structResult = new SET_DELETE_BLOCK_RESULT();
				
				structResult.nResultCode = Bytes.copyofByteData(byts, 0, 1)[0] & 0xFF;
				
				structResult.bPictureID = Bytes.copyofByteData(byts, 1, 1)[0];
				
				// Result byte, picture ID, then 17 ASCII bytes of file name. Any padding in the
				// name is kept as is.
				byte[] fileNameByt = Bytes.copyofByteData(byts, 2, 17);
				try
				{
					structResult.strImageName = new String(fileNameByt, "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					structResult.strImageName = null;
					structResult.nResultCode = 0xF0;
					Log.e("UnsupportedEncodingException(イベント記録削除禁止)", e.toString());
				}
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_REMOVE_DISBAN[0]) {
				RELEASE_DELETE_BLOCK_RESULT structResult = new RELEASE_DELETE_BLOCK_RESULT();
				
				structResult.nResultCode = Bytes.copyofByteData(byts, 0, 1)[0] & 0xFF;
				
				structResult.bPictureID = Bytes.copyofByteData(byts, 1, 1)[0];
				
				byte[] fileNameByt = Bytes.copyofByteData(byts, 2, 17);
				try
				{
					structResult.strImageName = new String(fileNameByt, "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					structResult.strImageName = null;
					structResult.nResultCode = 0xF0;
					Log.e("UnsupportedEncodingException(イベント記録削除禁止解除)", e.toString());
				}
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.RECORD_REMOVE_BAN[0]) {
				SET_DELETE_BLOCK_MOVIE_DATA structResult = new SET_DELETE_BLOCK_MOVIE_DATA();
				
				structResult.nResultCode = Bytes.copyofByteData(byts, 0, 1)[0] & 0xFF;
				
				structResult.bPictureID = Bytes.copyofByteData(byts, 1, 1)[0];
				
				byte[] fileNameByt = Bytes.copyofByteData(byts, 2, 17);
				try
				{
					structResult.strMovieName = new String(fileNameByt, "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					structResult.strMovieName = null;
					structResult.nResultCode = 0xF0;
					Log.e("UnsupportedEncodingException(常時記録ファイル削除禁止)", e.toString());
				}
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.RECORD_REMOVE_DISBAN[0]) {
				RELEASE_DELETE_BLOCK_MOVIE_DATA structResult = new RELEASE_DELETE_BLOCK_MOVIE_DATA();
				
				structResult.nResultCode = Bytes.copyofByteData(byts, 0, 1)[0] & 0xFF;
				
				structResult.bPictureID = Bytes.copyofByteData(byts, 1, 1)[0];
				
				byte[] fileNameByt = Bytes.copyofByteData(byts, 2, 17);
				try
				{
					structResult.strMovieName = new String(fileNameByt, "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					structResult.strMovieName = null;
					structResult.nResultCode = 0xF0;
					Log.e("UnsupportedEncodingException(常時記録削除禁止解除)", e.toString());
				}
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.MOVEMENT_INPUT[0]) {

				COMMON_RESULT structResult = new COMMON_RESULT();
				if (Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK)) {
					structResult.nResult = 0;
				} else {
					structResult.nResult = 0xF0;
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.LOCATE_ALARM_SET[0]) {

				SettingInfoReq info = new SettingInfoReq();
				info.nResult = 0;
				
				if (!(Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK))) {
					info.nResult = byts[0] & 0xFF;
				}
				
				returnObj = info;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SETINFO_SEND_TAB[0]) {

				SettingInfoReq info = new SettingInfoReq();
				
				info.fileTypeSendData = FileUtil.getFileTypeSendData(Bytes.copyofByteData(byts, 0, 1)[0]);
				
				int nSendDataBlockSetting = Bytes.convertByteToUShort(Bytes.copyofByteData(byts, 1, 2));
				
				info.nSendDataBlockNum = nSendDataBlockSetting;
				
				byte[] bResult = Bytes.copyofByteData(byts, 3, 1);
				
				// Product class 0x05 sends an extra byte at offset 4. When the main result is OK,
				// that extra byte decides nResult: 0x00 and 0xF1 both count as success.
				if (productClass == 0x05) {
					if (Arrays.equals(bResult, DenbunConst.CON_PROPRIETY_OK)) {
						byte bResultChange = Bytes.copyofByteData(byts, 4, 1)[0];
						if (bResultChange == 0x00 || bResultChange == (byte) 0xF1) {
							info.nResult = 0;
						} else {
							info.nResult = bResultChange & 0xFF;
						}
					} else {
						info.nResult = bResult[0] & 0xFF;
					}
				} else {
					if (Arrays.equals(bResult, DenbunConst.CON_PROPRIETY_OK)) {
						info.nResult = 0;
					} else {
						info.nResult = bResult[0] & 0xFF;
					}
				}
				Log.w("[全データ:送信ブロック]", String.format("[%d:%d]",nAllDataCount,nSendDataBlockSetting));
				returnObj = info;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.LOCATE_ALARM_SET_SEND[0]) {

				SettingInfoReq info = new SettingInfoReq();
				
				// This reply starts with the block number (2 bytes), followed by the result byte
				// at offset 2.
				int nSendDataBlockSetting = Bytes.convertByteToUShort(Bytes.copyofByteData(byts, 0, 2));
				
				info.nSendDataBlockNum = nSendDataBlockSetting;
				
				byte[] bResult = Bytes.copyofByteData(byts, 2, 1);
				
				if( Arrays.equals(bResult, DenbunConst.CON_PROPRIETY_OK) )
				{
					info.nResult = 0;
				}
				else
				{
					info.nResult = 0xF0;
				}
			
				returnObj = info;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SDCARD_FORMAT_REQUEST[0]) {

				COMMON_RESULT structResult = new COMMON_RESULT();
				structResult.nResult = byts[0];
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.MAINTENANCE_REQ[0]) {

				returnObj = byts[0];
			} else if (commandbyteData[1] == DenbunConst.DenbunType.MAINTENANCE_END_REQ[0]) {

				COMMON_RESULT structResult = new COMMON_RESULT();
				
				if ( Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK) )
				{
					structResult.nResult = 0;
				}
				else
				{
					structResult.nResult = byts[0] & 0xFF;
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.LOCATE_CONFI[0]) {
				byte[] bErrorData = Bytes.copyofByteData(byts, 0, 32);
				
				// locateInfo fills did from the first 32 bytes. This branch does not set
				// returnObj, so the caller reads the result from did.
				locateInfo(byts);
				
				byte[] bCompareData = Bytes.copyofByteData(byts, 32, 1);
				
				did.nResult = 0;
				if (Arrays.equals(bErrorData, bCompareData)) {
					did.nResult = bCompareData[0] & 0xFF;
				}
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SETINFO_REQ[0])
			{
				// Only the second payload byte is returned, as a one-byte array.
				returnObj = Bytes.copyofByteData(byts, 1, 1);
			}
			else if (commandbyteData[1] == DenbunConst.DenbunType.REQ_LIVE_IMAGEDATA[0])
			{

				COMMON_RESULT structResult = new COMMON_RESULT();
				
				// The result is taken from offset 1. A non-OK byte is stored as signed, so values
				// of 0x80 and above come out negative.
				byte[] result = Bytes.copyofByteData(byts, 1, 1);
				
				if( Arrays.equals(result, DenbunConst.CON_PROPRIETY_OK) )
				{
					structResult.nResult = 0;
				}
				else
				{
					structResult.nResult = result[0];
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DISREQ_LIVE_IMAGEDATA[0])
			{

				COMMON_RESULT structResult = new COMMON_RESULT();
				
				structResult.nResult = 0;
				
				if( !(Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK)) )
				{
					structResult.nResult = 0xF0;
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DRIVE_SET_REF_REQ[0])
			{
				COMMON_RESULT structResult = new COMMON_RESULT();
				
				structResult.nResult = 0;
				
				if( !(Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK)) )
				{
					structResult.nResult = 0xF0;
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DRIVE_MOVECHECK_REQ[0])
			{
				// nRecieveResult is set to 0xF0 only when the first byte is not OK. Otherwise it
				// keeps the value DRIVE_CONFIRM_DATA gives it. dataType comes from the second
				// byte.
				DRIVE_CONFIRM_DATA structResult = new DRIVE_CONFIRM_DATA();
				
				byte[] bResultByts = Bytes.copyofByteData(byts, 0, 1);
				if ( !(Arrays.equals(bResultByts, DenbunConst.CON_PROPRIETY_OK)) )
				{
					structResult.nRecieveResult = 0xF0;
				}
				
				bResultByts = Bytes.copyofByteData(byts, 1, 1);
				
				structResult.dataType = bResultByts[0];
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SET_CHANGE_REQ[0])
			{
				COMMON_RESULT structResult = new COMMON_RESULT();
				
				structResult.nResult = 0;
				
				if( !(Arrays.equals(byts, DenbunConst.CON_PROPRIETY_OK)) )
				{
					structResult.nResult = 0xF0;
				}
				
				returnObj = structResult;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DINF_SEND_REQ[0])
			{
				DRIVE_INFO_REQUEST_RESULT structResult = new DRIVE_INFO_REQUEST_RESULT();
				
				byte[] result = Bytes.copyofByteData(byts, 1, 1);
				
				structResult.nRecieveResult = 0;
				
				if( !(Arrays.equals(result, DenbunConst.CON_PROPRIETY_OK)) )
				{
					structResult.nRecieveResult = result[0] & 0xFF;
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.OUT_TRANS[0])
			{
				SettingInfoReq info = new SettingInfoReq();
				
				int nSendDataBlockSetting = Bytes.convertByteToUShort(Bytes.copyofByteData(byts, 1, 2));
				
				info.nSendDataBlockNum = nSendDataBlockSetting;
				
				info.nResult = 0;
				
				byte[] bResult = Bytes.copyofByteData(byts, 3, 1);
				
				if( !(Arrays.equals(bResult, DenbunConst.CON_PROPRIETY_OK)) )
				{
					info.nResult = bResult[0] & 0xFF;
				}
				
				returnObj = info;
			}
		}
		else if (formatType == 2) {
			// Format 2 frames come from the device. Their counter is already in tmpResponseCounter
			// for the order checks below.
			if (commandbyteData[1] == DenbunConst.DenbunType.DISCON_END_INFO[0]) {
				disConReq(byts);
			} else if (commandbyteData[1] == DenbunConst.DenbunType.EVENT_NOTICE[0]) {
				// Payload: a 32-byte drive record, a picture ID at 32, then a 17-byte ASCII
				// picture name at 33 to 49.
				EVENT_NOTICE_DATA en = new EVENT_NOTICE_DATA();
				
				locateInfo(byts);
				
				en.bPictureID = Bytes.copyofByteData(byts, 32, 1)[0];
				
				byte[] fileNameByt = Bytes.copyofByteData(byts, 33, 17);
				try
				{
					en.strPictureName = new String(fileNameByt, "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					en.strPictureName = null;
				}
				
				returnObj = en;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_DRI[0]) {
				
				boolean blnFileRecieveSuccess = true;
				
				// The first block of a transfer sets the expected counter from this frame and
				// opens strHogoDataDir for appending. Any existing content of that file is kept.
				if(lHogoRecieveCounter == -1)
				{
					lHogoRecieveCounter = Bytes.convertByteToUShort(
							tmpResponseCounter);
					
					File filePath = new File(strHogoDataDir);
					
					filePath.createNewFile();
					
					fos = new FileOutputStream(filePath, true);
				}
				else
				{
					// Later blocks must carry exactly the expected counter. Otherwise nothing is
					// written and blnFileRecieveSuccess is false, so the caller can tell the block
					// was rejected.
					if( lHogoRecieveCounter != Bytes.convertByteToUShort(
							tmpResponseCounter) )
					{
						blnFileRecieveSuccess = false;
					}
				}
				
				FileReceiveRetain structFrr = new FileReceiveRetain();
				
				structFrr.blnFileRecieveSuccess = blnFileRecieveSuccess;
				
				if(blnFileRecieveSuccess)
				{
					blnFileRecieveAndSend = true;

					byte[] bPictureID = Bytes.copyofByteData(byts, 0, 1);
					structFrr.bPictureID = bPictureID;
					
					// Block layout: picture ID (1), total periods (2), this period (2), total
					// blocks (2), block number (2), data length (2), then data from offset 11.
					byte[] lAllPeriodBs = Bytes.copyofByteData(byts, 1, 2);
					long lAllPeriod = Bytes.convertByteToUShort(lAllPeriodBs);

					byte[] lSendPeriodBs = Bytes.copyofByteData(byts, 3, 2);
					long lSendPeriod = Bytes.convertByteToUShort(lSendPeriodBs);
					
					structFrr.lAllPeriod = lAllPeriod;
					structFrr.lSendPeriod = lSendPeriod;
					
					byte[] nAllDataBlockBs = Bytes.copyofByteData(byts, 5, 2);
					int nAllDataBlock = Bytes.convertByteToShort(nAllDataBlockBs);
					structFrr.nAllDataBlock = nAllDataBlock;

					byte[] bSendDataBlockNumBs = Bytes.copyofByteData(byts, 7, 2);

					structFrr.bSendDataBlockNum = bSendDataBlockNumBs;

					byte[] nProvidLabelCountBs = Bytes.copyofByteData(byts, 9, 2);

					int nProvidLabelCount = Bytes
							.convertByteToUShort(nProvidLabelCountBs);
					byte[] nbData = new byte[nProvidLabelCount];
					
					// Takes the declared data length. A length larger than what the frame holds
					// depends on Bytes.copyofByteData.
					byte[] data = Bytes.copyofByteData(byts, 11, nProvidLabelCount);
					try
					{
						fos.write(data);
						Log.w("[全期間:保存期間:全ブロック:保存ブロック]", Bytes.toHexString(lAllPeriodBs) + ":"
								+ Bytes.toHexString(lSendPeriodBs) + ":"
								+ Bytes.toHexString(nAllDataBlockBs) + ":"
								+ Bytes.toHexString(bSendDataBlockNumBs));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						structFrr.nErrorCode = 10007;
						fos.close();
						fos = null;
					}
					
					// Example: a first block with counter 0x0010 makes 0x0011 the only counter
					// accepted next.
					lHogoRecieveCounter++;
					
					// The file is closed only on the last block of the last period, meaning total
					// equals current for both. A write error already closed the file and set fos
					// to null.
					if(fos != null && lAllPeriod == lSendPeriod &&
							nAllDataBlock == Bytes.convertByteToUShort(
							structFrr.bSendDataBlockNum))
					{
						fos.flush();
						fos.close();
					}
				}
				
				returnObj = structFrr;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DRI_GUARD_IMAGEDATA[0]) {
				
				boolean blnFileRecieveSuccess = true;
				
				if(lHogoRecieveCounter == -1)
				{
					lHogoRecieveCounter = Bytes.convertByteToUShort(
							tmpResponseCounter);
					
					// Guard-image data is buffered in memory and written to the file in one step
					// once the last block arrives.
					bytStream = new ByteArrayOutputStream();
				}
				else
				{
					if( lHogoRecieveCounter != Bytes.convertByteToUShort(
							tmpResponseCounter) )
					{
						blnFileRecieveSuccess = false;
					}
				}
				
				FileReceiveRetain structFrr = new FileReceiveRetain();
				
				structFrr.blnFileRecieveSuccess = blnFileRecieveSuccess;
				
				if(blnFileRecieveSuccess)
				{
					blnFileRecieveAndSend = true;

					byte[] bPictureID = Bytes.copyofByteData(byts, 0, 1);
					structFrr.bPictureID = bPictureID;
					
					byte[] lAllPeriodBs = Bytes.copyofByteData(byts, 1, 2);
					long lAllPeriod = Bytes.convertByteToUShort(lAllPeriodBs);

					byte[] lSendPeriodBs = Bytes.copyofByteData(byts, 3, 2);
					long lSendPeriod = Bytes.convertByteToUShort(lSendPeriodBs);
					
					structFrr.lAllPeriod = lAllPeriod;
					structFrr.lSendPeriod = lSendPeriod;
					
					byte[] nAllDataBlockBs = Bytes.copyofByteData(byts, 5, 2);
					int nAllDataBlock = Bytes.convertByteToShort(nAllDataBlockBs);
					structFrr.nAllDataBlock = nAllDataBlock;

					byte[] bSendDataBlockNumBs = Bytes.copyofByteData(byts, 7, 2);

					structFrr.bSendDataBlockNum = bSendDataBlockNumBs;

					byte[] nProvidLabelCountBs = Bytes.copyofByteData(byts, 9, 2);

					int nProvidLabelCount = Bytes
							.convertByteToUShort(nProvidLabelCountBs);
					byte[] nbData = new byte[nProvidLabelCount];
					
					byte[] data = Bytes.copyofByteData(byts, 11, nProvidLabelCount);
					try
					{
						bytStream.write(data);
						Log.w("[全期間:保存期間:全ブロック:保存ブロック]", Bytes.toHexString(lAllPeriodBs) + ":"
								+ Bytes.toHexString(lSendPeriodBs) + ":"
								+ Bytes.toHexString(nAllDataBlockBs) + ":"
								+ Bytes.toHexString(bSendDataBlockNumBs));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						structFrr.nErrorCode = 10007;
						bytStream.close();
						bytStream = null;
					}
					
					lHogoRecieveCounter++;
					
					// Unlike EVENTDATA_DRI, this check has no null test. If an earlier block
					// failed to write, bytStream is already null here.
					if(lAllPeriod == lSendPeriod &&
							nAllDataBlock == Bytes.convertByteToUShort(
							structFrr.bSendDataBlockNum))
					{
						Log.w("APIL", "ファイル保存完了");
						bytStream.flush();

						File filePath = new File(strHogoDataDir);
						
						filePath.createNewFile();
						
						fos = new FileOutputStream(filePath, true);
						try
						{
							fos.write(bytStream.toByteArray());
							fos.flush();
						}
						finally
						{
							fos.close();
						}
						bytStream.close();
					}
				}

				returnObj = structFrr;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DRI_DIS_GUARD_IMAGEDATA[0]) {

				EVENT_DATA event_data = new EVENT_DATA();
				
				event_data.bPictureID = Bytes.copyofByteData(byts, 0, 1)[0];
				
				event_data.nResultCode = Bytes.copyofByteData(byts, 1, 1)[0] & 0xFF;
				
				returnObj = event_data;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DISRES_LIVE_IMAGEDATA[0]) {
				
				COMMON_RESULT structResult = new COMMON_RESULT();
				structResult.nResult = Bytes.copyofByteData(byts, 1, 1)[0] & 0xFF;
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DINF_DISSEND_NOTICE[0]) {
				DRIVE_INFO_REQUEST_RESULT structResult = new DRIVE_INFO_REQUEST_RESULT();
				structResult.nRecieveResult = byts[0] & 0xFF;
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SETINFO_DISSEND_NOTICE[0]) {

				returnObj = byts[0] & 0xFF;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SETINFO_SEND_DRIVE[0]) {

				Log.w("APIL", "setInfCounter:" + String.valueOf(lSetInfCounter)+ "tmpResponseCounterr:" + Bytes.toHexString(tmpResponseCounter));
				
				boolean blnFileRecieveSuccess = true;
				
				// The first block deletes any existing file at strSetInfFilePath, so the received
				// settings file replaces the old one instead of being appended to it.
				if(lSetInfCounter == -1)
				{
					lSetInfCounter = Bytes.convertByteToUShort(
							tmpResponseCounter);
					
					File filePath = new File(strSetInfFilePath);
					
					if(filePath.exists())
					{
						FileUtil.deleteFile(strSetInfFilePath);
					}
					
					filePath.createNewFile();
					
					fos = new FileOutputStream(filePath, true);
				}
				else
				{
					if( lSetInfCounter != Bytes.convertByteToUShort(
							tmpResponseCounter) )
					{
						blnFileRecieveSuccess = false;
					}
				}
				
				FileReceiveRetain structFrr = new FileReceiveRetain();
				
				structFrr.blnFileRecieveSuccess = blnFileRecieveSuccess;
				
				if(blnFileRecieveSuccess)
				{
					blnFileRecieveAndSend = true;

					byte[] bSetInfFileType = Bytes.copyofByteData(byts, 0, 1);
					structFrr.bSetInfFileType = bSetInfFileType;
					
					// This layout has no picture ID or periods: file type (1), total blocks (2),
					// block number (2), data length (2), data from offset 7.
					byte[] nAllDataBlockBs = Bytes.copyofByteData(byts, 1, 2);
					
					int nAllDataBlock = Bytes.convertByteToShort(nAllDataBlockBs);
					structFrr.nAllDataBlock = nAllDataBlock;

					byte[] bSendDataBlockNumBs = Bytes.copyofByteData(byts, 3, 2);

					structFrr.bSendDataBlockNum = bSendDataBlockNumBs;

					byte[] nProvidLabelCountBs = Bytes.copyofByteData(byts, 5, 2);

					int nProvidLabelCount = Bytes
							.convertByteToUShort(nProvidLabelCountBs);
					byte[] nbData = new byte[nProvidLabelCount];
					
					byte[] data = Bytes.copyofByteData(byts, 7, nProvidLabelCount);
					try
					{
						fos.write(data);
						Log.w("[全ブロック:保存ブロック]",
								Bytes.toHexString(nAllDataBlockBs) + ":"
								+ Bytes.toHexString(bSendDataBlockNumBs));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						structFrr.nErrorCode = 10007;
						fos.close();
						fos = null;
					}
					lSetInfCounter++;
					
					// Both counts are compared as signed shorts here, while other branches use
					// unsigned values. Counts up to 0x7FFF compare the same either way.
					if(nAllDataBlock == Bytes.convertByteToShort(
							structFrr.bSendDataBlockNum))
					{
						if(fos != null)
						{
							fos.close();
						}
						
						try
						{
							// The completed file is converted into the caller's result. blnSetInf
							// marks the block that finished the transfer, and _obj holds that
							// result.
							Object obj = typeAllocationDo(structFrr);
							
							structFrr.blnSetInf = true;
							structFrr._obj = obj;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							throw new Exception(e.toString());
						}
					}
				}

				returnObj = structFrr;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.MOVEMENT_CHANGE[0]) {
				
				boolean blnResult = true;
				try
				{
					locateInfo(byts);
				}
				catch (Exception e)
				{
					blnResult = false;
				}
				
				returnObj = blnResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.DINF_SEND[0]) {
				
				// The counter of this frame as unsigned. It is matched against lDInfCounter, which
				// tracks the next expected block.
				long blnFileCounter = Bytes.convertByteToUShort(
									tmpResponseCounter);

				boolean blnFileRecieveSuccess = true;
				
				if(lDInfCounter == -1)
				{
					lDInfCounter = blnFileCounter;
					
					File filePath = new File(strDInfFilePath);
					
					filePath.createNewFile();
					
					fos = new FileOutputStream(filePath, true);
				}
				else
				{
					if( lDInfCounter != blnFileCounter )
					{
						blnFileRecieveSuccess = false;
					}
				}
				
				FileReceiveRetain structFrr = new FileReceiveRetain();
				
				structFrr.blnFileRecieveSuccess = blnFileRecieveSuccess;
				
				if(blnFileRecieveSuccess)
				{
					blnFileRecieveAndSend = true;
					
					byte[] bDInfFileType = Bytes.copyofByteData(byts, 0, 1);
					structFrr.bDInfFileType = bDInfFileType;
					
					byte[] nAllDataBlockBs = Bytes.copyofByteData(byts, 1, 2);
					
					int nAllDataBlock = Bytes.convertByteToUShort(nAllDataBlockBs);
					structFrr.nAllDataBlock = nAllDataBlock;

					byte[] bSendDataBlockNumBs = Bytes.copyofByteData(byts, 3, 2);

					structFrr.bSendDataBlockNum = bSendDataBlockNumBs;

					byte[] nProvidLabelCountBs = Bytes.copyofByteData(byts, 5, 2);

					int nProvidLabelCount = Bytes
							.convertByteToUShort(nProvidLabelCountBs);
					byte[] nbData = new byte[nProvidLabelCount];
					
					byte[] data = Bytes.copyofByteData(byts, 7, nProvidLabelCount);
					try
					{
						fos.write(data);
						Log.w("[全ブロック:保存ブロック]",
								Bytes.toHexString(nAllDataBlockBs) + ":"
								+ Bytes.toHexString(bSendDataBlockNumBs));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						structFrr.nErrorCode = 10007;
						fos.close();
						fos = null;
					}
					
					if(fos != null && nAllDataBlock == Bytes.convertByteToShort(
							structFrr.bSendDataBlockNum))
					{
						fos.flush();
						
						fos.close();
					}
					
					// The expected counter advances only for accepted blocks, so a rejected block
					// does not shift the sequence.
					lDInfCounter++;
				}

				returnObj = structFrr;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.RES_LIVE_IMAGEDATA[0]) {
				
				int blnFileCounter = Bytes.convertByteToUShort(
									tmpResponseCounter);

				boolean blnFileRecieveSuccess = true;
				
				// The first block starts a new in-memory image. The five bytes before the
				// total-block field are not parsed here.
				if(lLiveDataCounter == -1)
				{
					lLiveDataCounter = blnFileCounter;
					
					bytStream = new ByteArrayOutputStream();
				}
				else
				{
					if( lLiveDataCounter != blnFileCounter )
					{
						blnFileRecieveSuccess = false;
					}
				}
				
				FileReceiveRetain structFrr = new FileReceiveRetain();
				
				structFrr.blnFileRecieveSuccess = blnFileRecieveSuccess;
				
				if(blnFileRecieveSuccess)
				{
					blnFileRecieveAndSend = true;
					
					byte[] nAllDataBlockBs = Bytes.copyofByteData(byts, 5, 2);
					
					int nAllDataBlock = Bytes.convertByteToShort(nAllDataBlockBs);
					structFrr.nAllDataBlock = nAllDataBlock;

					byte[] bSendDataBlockNumBs = Bytes.copyofByteData(byts, 7, 2);

					structFrr.bSendDataBlockNum = bSendDataBlockNumBs;

					byte[] nProvidLabelCountBs = Bytes.copyofByteData(byts, 9, 2);

					int nProvidLabelCount = Bytes
							.convertByteToUShort(nProvidLabelCountBs);
					byte[] nbData = new byte[nProvidLabelCount];
					
					byte[] data = Bytes.copyofByteData(byts, 11, nProvidLabelCount);
					bytStream.write(data);
					Log.w("[全ブロック:保存ブロック]",
							Bytes.toHexString(nAllDataBlockBs) + ":"
							+ Bytes.toHexString(bSendDataBlockNumBs));
					
					// On the last block the image is published in bImageData and the buffer is
					// dropped.
					if(nAllDataBlock == Bytes.convertByteToUShort(
							structFrr.bSendDataBlockNum))
					{
						bImageData = bytStream.toByteArray();
						bytStream.close();
						bytStream = null;
					}
					
					lLiveDataCounter++;
				}

				returnObj = structFrr;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.OUT_TRANS_NOTICE[0]) {
				
				FileReceiveRetain structFrr = new FileReceiveRetain();
				
				// Layout: transfer number (1), total blocks (2), block number (2), data length
				// (2), data from offset 7. Here no counter check is made.
				byte[] bTransNum = Bytes.copyofByteData(byts, 0, 1);
				structFrr.nTransNum = bTransNum[0];
					
				byte[] nAllDataBlockBs = Bytes.copyofByteData(byts, 1, 2);
					
					int nAllDataBlock = Bytes.convertByteToUShort(nAllDataBlockBs);
					structFrr.nAllDataBlock = nAllDataBlock;

					byte[] bSendDataBlockNumBs = Bytes.copyofByteData(byts, 3, 2);

					structFrr.bSendDataBlockNum = bSendDataBlockNumBs;

					byte[] nProvidLabelCountBs = Bytes.copyofByteData(byts, 5, 2);

					int nProvidLabelCount = Bytes
							.convertByteToUShort(nProvidLabelCountBs);
					byte[] nbData = new byte[nProvidLabelCount];
					
					byte[] data = Bytes.copyofByteData(byts, 7, nProvidLabelCount);
					
					// The data is saved only on API level 28 and below. On newer levels the block
					// is parsed but not stored.
					if(Build.VERSION.SDK_INT <= 28)
					{
						try
						{
							String strOutSidePath = Environment.getExternalStorageDirectory().getPath()+"/OUTSIDER" + ".dat";
							FileUtil.saveFilePath(data ,strOutSidePath);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							structFrr.nErrorCode = 10007;
						}
					}

				returnObj = structFrr;
				
			} else if (commandbyteData[1] == DenbunConst.DenbunType.OUT_TRANS_COMP[0]) {
				
				COMMON_RESULT structResult = new COMMON_RESULT();
				
				structResult.nResult = 0;
				
				byte[] bResult = Bytes.copyofByteData(byts, 1, 1);
				
				if( !(Arrays.equals(bResult, DenbunConst.CON_PROPRIETY_OK)) )
				{
					structResult.nResult = bResult[0];
				}
				
				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.SDCARD_FORMAT_NOTICE[0]) {

				SDCARD_FORMAT_NOTICE structResult = new SDCARD_FORMAT_NOTICE();
		
				byte[] nbResult = Bytes.copyofByteData(byts, 0, 1);
					
				structResult.bResult = nbResult[0];

				returnObj = structResult;
			} else if (commandbyteData[1] == DenbunConst.DenbunType.MAINTENANCE_END_NOTICE_ANSIN[0]) {

				MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA structResult = new MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA();
		
				byte[] nbResult = Bytes.copyofByteData(byts, 0, 1);
					
				structResult.bData = nbResult[0];

				returnObj = structResult;
			}
		}
	}

	/**
	 * The connection reply's first byte holds error flags in the high nibble and the connect ID in
	 * the low nibble. The second byte is the mode. Example: 0x03 gives result 0 and ID 3; 0x43
	 * gives result -1, error status 0x40 and ID 3.
	 */
	private void conResponse(byte[] nData) {

		byte[] nNoFlag = {(byte) 0xF0,(byte) 0x0F};
		
		CONNECT_DATA cd = new CONNECT_DATA();
		
		cd.nResultCode = 0;

		// Any bit set in the high nibble marks the reply as failed.
		byte nFlg = (byte) (nNoFlag[0] & nData[0]);

		if (nFlg != 0) {
			cd.nResultCode = -1;
			cd.bErrorStatus = (byte)(nData[0] & 0x40);
		}
		
		// The connect ID is stored even when the reply failed. createCommand uses it in every
		// later frame.
		RetainData.CommunicateData.nConnectID = (byte) (nNoFlag[1] & nData[0]);
		cd.nConnectID = RetainData.CommunicateData.nConnectID;

		RetainData.CommunicateData.nConMode = nData[1];
		cd.nMode = nData[1];
		cd.strAddress = RetainData.CommunicateData.strAddress;
		cd.nPortNo = RetainData.CommunicateData.nConPort;

		returnObj = cd;
	}
	
	/**
	 * Parses the 32-byte drive record and then the status byte at offset 32, updating the shared
	 * connection state before building the result from did.
	 */
	private void disConReq(byte[] nData) {

		locateInfo(nData);

		byte[] condata = Bytes.copyofByteData(nData, 32, 1);
		
		// Bit indexes 7, 6 and 5 of the status byte, as numbered by DataUtil.bitJudge, become card
		// status, card insert status and connection mode, each stored as 1 or 0.
		RetainData.CommunicateData.nCardStatus = (DataUtil.bitJudge(condata[0], 7))
				? 1
				: 0;
		RetainData.CommunicateData.nCardInsertStatus = DataUtil.bitJudge(condata[0], 6) ? 1 : 0;
		
		RetainData.CommunicateData.nConMode = DataUtil.bitJudge(condata[0], 5) ? 1 : 0;
		
		// did is whatever locateInfo left, which may be partly filled if parsing threw.
		returnObj = ConvertBytReturnData.createDisConnectData(did);
	}

	public DRIVE_INFO_DATA did = null;
	
	/**
	 * Fills a fresh did from a 32-byte record. Any exception is only logged, so did then holds the
	 * fields read before the failure, and the nResult assignment at the end is skipped.
	 */
	private void locateInfo(byte[] nbResultData) {
		did = new DRIVE_INFO_DATA();

		try {
			
			byte[] type = Bytes.copyofByteData(nbResultData, 0, 1);
			did.bType1 = type[0];
			if (did.bType1 == 0xFF) {
				did = null;
				return;
			}

			byte[] type2 = Bytes.copyofByteData(nbResultData, 1, 1);
			did.bType2 = type2[0];

			did.dateRecordTime = DataUtil.toDateTime(nbResultData, 2);

			// Three-byte longitude at 6 and latitude at 9. A value equal to LOCATE_XYZAHYO_TMP
			// becomes -1.0.
			byte[] lo = Bytes.copyofByteData(nbResultData, 6, 3);
			if (Arrays.equals(lo, DenbunConst.LOCATE_XYZAHYO_TMP)) {
				did.fLongitude = -1.0F;
			} else {
				// A value of 0x800000 or more has that top bit removed before conversion. Example:
				// 0x812345 is converted as 0x012345.
				if (0x800000 <= Bytes.convertByte3ToUShort(lo)) {
					did.fLongitude = DataUtil.ConvCoordD2DMSInt(Bytes.convertByte3ToUShort(lo) - 0x800000);
				} else {
					did.fLongitude = DataUtil.ConvCoordD2DMSInt(Bytes.convertByte3ToUShort(lo));
				}
			}

			byte[] la = Bytes.copyofByteData(nbResultData, 9, 3);
			if (Arrays.equals(la, DenbunConst.LOCATE_XYZAHYO_TMP)) {
				did.fLatitude = -1.0F;
			} else {
				if (0x800000 <= Bytes.convertByte3ToUShort(la)) {
					did.fLatitude = DataUtil.ConvCoordD2DMSInt(Bytes.convertByte3ToUShort(la) - 0x800000);
				} else {
					did.fLatitude = DataUtil.ConvCoordD2DMSInt(Bytes.convertByte3ToUShort(la));
				}
			}

			// Speed is sent in tenths and capped. Example: raw 1234 gives 123.4, and raw 2000
			// gives 200.0, which is cut to 180.0.
			int nbspeed = Bytes.convertByteToUShort(Bytes.copyofByteData(nbResultData, 12, 2));
			did.fSpeed = (float)nbspeed / 10;
			if (did.fSpeed > 180.0f) {
				did.fSpeed = 180.0f;
			}
			
			// Two-byte unsigned engine value capped at 10000.
			byte[] nbEngine = Bytes.copyofByteData(nbResultData, 14, 2);
			did.nEngine = Bytes.convertByteToUShort(nbEngine);
			if (did.nEngine > 10000) {
				did.nEngine = 10000;
			}
			
			byte[] nbg_x = Bytes.copyofByteData(nbResultData, 16, 2);
			did.fG_x = DataUtil.ConvertToDecimalG(nbg_x);
			
			byte[] nbg_y = Bytes.copyofByteData(nbResultData, 18, 2);
			did.fG_y = DataUtil.ConvertToDecimalG(nbg_y);
			
			byte[] nbg_z = Bytes.copyofByteData(nbResultData, 20, 2);
			did.fG_z = DataUtil.ConvertToDecimalG(nbg_z);
			
			did.bAddedInfo = Bytes.copyofByteData(nbResultData, 22, 6);
			
			// Bytes 28 to 31 each become a list through DataUtil.convertToBytList, one list per
			// byte.
			byte[] nresult = Bytes.copyofByteData(nbResultData, 28, 1);
			did.bDailyReportState = DataUtil.convertToBytList(nresult);

			nresult = Bytes.copyofByteData(nbResultData, 29, 1);
			did.bMovement = DataUtil.convertToBytList(nresult);

			nresult = Bytes.copyofByteData(nbResultData, 30, 1);
			did.bSwitch = DataUtil.convertToBytList(nresult);

			nresult = Bytes.copyofByteData(nbResultData, 31, 1);
			did.bStatus = DataUtil.convertToBytList(nresult);
			
			// Reached only when every field above parsed without throwing.
			did.nResult = 0;
		} catch (Exception e) {
			Log.e("運行記録フォーマット", "エラー:" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts a completed SETINFO_SEND_DRIVE file into the caller's result. It builds a
	 * SETTING_FILE_DATA, or an EVENT_LIST_DATA when blnEvenList is set. Every failure is rethrown
	 * as IOException with a marker suffix.
	 */
	private Object typeAllocationDo(FileReceiveRetain structFileRetain) throws IOException {
		
		try
		{
			// For a settings file, a nonzero error code from the receive is passed on and the path
			// is left unset. The file stays on disk.
			if( !blnEvenList )
			{
				SETTING_FILE_DATA setFile = new SETTING_FILE_DATA();
				
				if( structFileRetain.nErrorCode == 0 )
				{
					setFile.fileType = FileUtil.getFileType(structFileRetain.bSetInfFileType[0]);
					setFile.strFilePath = strSetInfFilePath;
					setFile.nRecievedResult = 0;
				}
				else
				{
					setFile.nRecievedResult = structFileRetain.nErrorCode;
				}
				return setFile;
			}
			else
			{
				EVENT_LIST_DATA eventRet = new EVENT_LIST_DATA();

				ArrayList<EVENT_LIST> eventList = new ArrayList<EVENT_LIST>();

				byte[] readData = FileUtil.loadFileCommandPath(strSetInfFilePath);
				
				// Files shorter than 1024 bytes yield an empty event list that still reports
				// success.
				if ( !(readData.length < Math.pow(2, 10)) )
				{
					int nStartPos	= 512;
					// Records are 512 bytes, starting after a 512-byte lead. Example: a 2048-byte
					// file gives (2048 - 512) / 512 = 3 records, at 512, 1024 and 1536. A trailing
					// partial record is dropped.
					int nDataCount	= (readData.length - nStartPos)/512;
					byte[] isEmpty	= new byte[2];
					isEmpty[0] = (byte) 0xFF;
					isEmpty[1] = (byte) 0xFF;
					for (int i = 1; i <= nDataCount; i++)
					{
						EVENT_LIST el = new EVENT_LIST();

						Calendar.getInstance();
						el.calDetectDate = DataUtil.toDateTime(readData, nStartPos+2);
						
						// The ID is the record's position counted from 1, so a skipped record
						// leaves a gap in the IDs.
						el.bPictureID = (byte)i;
						byte[] fileNameByt = Bytes.copyofByteData(readData, nStartPos+64, 16);
						
						el.strPictureName = new String(fileNameByt, "ASCII");
						
						// Within a record, the date starts at +2, the 16-byte ASCII name at +64,
						// and this two-byte field at +82. A record whose field is FF FF is left
						// out of the list.
						byte[] forbitDel = Bytes.copyofByteData(readData, nStartPos+80+2, 2);
						
						nStartPos = nStartPos+512;
						
						if(!Arrays.equals(isEmpty, forbitDel))
						{
							eventList.add(el);
						}
					}
				}
				
				eventRet.eventList = eventList;
				eventRet.nResultCode = 0;
				// The event-list file is deleted once parsed. A settings file is kept for the
				// caller.
				FileUtil.deleteFile(strSetInfFilePath);
				return eventRet;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new IOException(e.toString() + ":TYPEALLOCATEERROR");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException(e.toString() + ":TYPEALLOCATEERROR");
		}
	}
	

}
