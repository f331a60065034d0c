/*
 * Reads, overwrites, appends and deletes byte files, and maps one-byte event codes received over
 * the link to file descriptors. Three enums pair a file name with a one-byte code, and each of the
 * three get... switch methods picks a constant from a received byte, falling back to that enum's
 * CONFI constant for any unlisted code. saveFileCommandPath writes the file named by a
 * FileTypeSendData into a given directory, saveFilePath appends to a path, and loadFileCommandPath
 * reads a path back whole. LogOutput appends timestamped lines to APILog/log.log under external
 * storage, but only while the static logFileFlg is true; on Android 10 and later the static
 * context must also be set first.
 */
package jp.co.belnonex.ten.driversupport.datautil.API;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

public class FileUtil {
    /**
     * Read only by LogOutput, and only on API levels above 28; while it is null, logging on those
     * levels silently does nothing.
     */
    public static Context context;
    /**
     * Static and false by default, so LogOutput writes nothing until some caller sets it to true.
     */
    public static boolean logFileFlg = false;
    /**
     * 送信データファイル保存
     *
     * @param sendDataTypeEnum FileTypeSendData列挙子
     * @param data             　保存するデータ
     * @param path             　保存するディレクトリ
     */
    public static void saveFileCommandPath(FileTypeSendData sendDataTypeEnum, byte[] data, String path) throws IOException {

        //保存するファイルのパスを生成
        File rcvFile = new File(path, sendDataTypeEnum.getFileNameSendData());
        //ファイルが存在しなければ作成
        rcvFile.createNewFile();
        //ファイル出力準備
        FileOutputStream saveFileCommand = new FileOutputStream(rcvFile, false);
        // Opening with append false truncates an existing file, so afterwards it holds only this
        // data; createNewFile returning false for an existing file is ignored. createNewFile
        // throws IOException when the directory does not exist. finally closes the stream even if
        // write throws, and that exception still reaches the caller.
        try {
            saveFileCommand.write(data);
            saveFileCommand.flush();
        } finally {
            saveFileCommand.close();
        }
    }

    /**
     * データファイル追記保存
     *
     * @param data 保存するデータ
     * @param path 　保存するファイルのパス
     */
    public static void saveFilePath(byte[] data, String path) throws IOException {

        //保存するファイルのパスを生成
        File rcvFile = new File(path);
        //ファイルが存在しなければ作成
        rcvFile.createNewFile();
        //ファイル出力準備
        FileOutputStream saveFileCommand = new FileOutputStream(rcvFile, true);
        // Append mode adds to the end, so two calls with {1,2} and then {3} leave the file holding
        // {1,2,3}.
        try {
            saveFileCommand.write(data);
            saveFileCommand.flush();
        } finally {
            saveFileCommand.close();
        }
    }

    /**
     * 送信データファイル読込
     *
     * @param path 読み込むファイルのパス
     * @return　送信データ
     * @throws IOException
     */
    public static byte[] loadFileCommandPath(String path) throws IOException {
        //ファイルのパスを生成
        File sendMsgFile = new File(path);
        // Throws FileNotFoundException when the path does not exist or cannot be opened, before
        // any buffer is made.
        FileInputStream loadFileCommand = new FileInputStream(sendMsgFile);
        //保存ファイルを展開
        byte[] sendMsgByt = new byte[loadFileCommand.available()];
        // The buffer is sized from available() and filled by one read call; for an empty file both
        // are zero-length and an empty array is returned.
        loadFileCommand.read(sendMsgByt);
        loadFileCommand.close();
        //送信データ呼元返す
        return sendMsgByt;
    }

    /**
     * Throws a plain Exception with a different message for a missing path and for a failed
     * delete, so callers can only tell the two apart by the message text. File.delete also removes
     * an empty directory.
     */
    public static void deleteFile(String path) throws Exception {
        File deleteFile = new File(path);
        if (!deleteFile.exists()) {
            throw new Exception("ファイルが見つかりません");
        }
        if (!deleteFile.delete()) {
            throw new Exception("ファイル削除失敗");
        }
    }


    /**
     * Maps a send-event byte to its file; 0x86, for example, gives GUIDANCE_DL and 0xa0 gives
     * VUPDREC_DL. Every other byte, including the 0xA1, 0xE1, 0xC2 and 0xC4 codes of the _END and
     * _INIT constants, gives CONFI, so this method never returns those constants and never returns
     * null.
     */
    public static  FileTypeSendData getFileTypeSendData(byte eventType){
        FileTypeSendData msgReturn = null;
        switch (eventType) {
            // The case labels are cast to byte so they match the signed switch value; 0x81 as a
            // byte is -127.
            case (byte) 0x81:
                msgReturn = FileTypeSendData.UPDT_MNG;
                break;
            case (byte) 0xa0:
                msgReturn = FileTypeSendData.VUPDREC_DL;
                break;
            case (byte) 0x82:
                msgReturn = FileTypeSendData.CARNUM_DL;
                break;
            case (byte) 0x83:
                msgReturn = FileTypeSendData.CARGROUP_DL;
                break;
            case (byte) 0x84:
                msgReturn = FileTypeSendData.GROUP_DL;
                break;
            case (byte) 0x85:
                msgReturn = FileTypeSendData.POS_ALARM_DL;
                break;
            case (byte) 0x86:
                msgReturn = FileTypeSendData.GUIDANCE_DL;
                break;
            case (byte) 0x87:
                msgReturn = FileTypeSendData.CREWNUM_DAT;
                break;
            case (byte) 0x88:
                msgReturn = FileTypeSendData.SPEED_PLUS_DAT;
                break;
            default:
                msgReturn = FileTypeSendData.CONFI;
        }
        return msgReturn;
    }

    /**
     * データベース表
     * 送信データファイル/ファイル名/ファイル用イベントコード
     */
    public enum FileTypeSendData {
        /**
         * UPDT_MNG, UPDT_MNG_END and UPDT_MNG_INIT_END share one file name and differ only in
         * event code, as do the CARNUM and GROUP pairs, so a file name alone does not identify a
         * constant.
         */
        UPDT_MNG("UPDT_MNG.DAT", (byte) 0x81),
        UPDT_MNG_END("UPDT_MNG.DAT", (byte) 0xA1),
        UPDT_MNG_INIT_END("UPDT_MNG.DAT", (byte) 0xE1),
        CARNUM_DL("CARNUM.DL", (byte) 0x82),
        CARNUM_DL_INIT("CARNUM.DL", (byte) 0xC2),
        CARGROUP_DL("CARGROUP.DL", (byte) 0x83),
        GROUP_DL("GROUP.DL", (byte) 0x84),
        GROUP_DL_INIT("GROUP.DL", (byte) 0xC4),
        POS_ALARM_DL("POSALARM.DL", (byte) 0x85),
        GUIDANCE_DL("GUIDANCE.DL", (byte) 0x86),
        CREWNUM_DAT("CREWNUM.DAT", (byte) 0x87),
        SPEED_PLUS_DAT("SPEED_PLUSE.DAT", (byte) 0x88),
        VUPDREC_DL("VUPDREC.DL", (byte) 0xA0),
        /**
         * The one-argument constructor leaves fileByt at Java's default 0, so getFileBytList
         * returns {0x00} for CONFI.
         */
        CONFI("CONFI.DAT");

        private String fileName;
        private byte fileByt;

        private FileTypeSendData(String n, byte b) {
            fileName = n;
            fileByt = b;
        }

        private FileTypeSendData(String n) {
            fileName = n;
        }

        //送信データファイルのファイル名を呼び出し元に返す
        public String getFileNameSendData() {
            return fileName;
        }

        //送信データファイル用イベントコードを呼び出し元に返す
        public byte[] getFileBytList() {
            // Returns a new one-element array on each call, so a caller that changes it does not
            // change the enum.
            byte[] evntCodeList = new byte[1];
            Arrays.fill(evntCodeList, fileByt);
            return evntCodeList;
        }
    }

    /**
     * Maps a received byte to a FileType; 0x1A, for example, gives MOVE_PROC. EVENTFILE and
     * IMAGEFILE have no case and are never returned. Any unlisted byte gives CONFI, whose code
     * here is 0xFF.
     */
    public static FileType getFileType(byte eventType) {
        FileType msgReturn = null;
        switch (eventType) {
            case (byte) 0x02:
                msgReturn = FileType.CARNUM;
                break;
            case (byte) 0x03:
                msgReturn = FileType.CARGROUP;
                break;
            case (byte) 0x1A:
                msgReturn = FileType.MOVE_PROC;
                break;
            case (byte) 0x04:
                msgReturn = FileType.GROUP;
                break;
            case (byte) 0x05:
                msgReturn = FileType.POS_ALARM;
                break;
            case (byte) 0x06:
                msgReturn = FileType.GUIDANCE;
                break;
            case (byte) 0x1B:
                msgReturn = FileType.VREC_MOV_MNG;
                break;
            case (byte) 0x07:
                msgReturn = FileType.CREWNUM;
                break;
            case (byte) 0x08:
                msgReturn = FileType.SPEED_PLUS;
                break;
            case (byte) 0x10:
                msgReturn = FileType.SET_INF;
                break;
            default:
                msgReturn = FileType.CONFI;
        }
        return msgReturn;
    }


    public enum FileType {
        CARNUM("CARNUM.DAT", (byte) 0x02),
        CARGROUP("CARGROUP.DAT", (byte) 0x03),
        GROUP("GROUP.DAT", (byte) 0x04),
        POS_ALARM("POSALARM.DAT", (byte) 0x05),
        GUIDANCE("GUIDANCE.DAT", (byte) 0x06),
        CREWNUM("CREWNUM.DAT", (byte) 0x07),
        SPEED_PLUS("SPEED_PLUSE.DAT", (byte) 0x08),
        SET_INF("SETINF.DAT", (byte) 0x10),
        MOVE_PROC("MOVE_PRCT.DAT", (byte) 0x1A),
        VREC_MOV_MNG("VREC_MOV_MNG.DAT", (byte) 0x1B),
        /**
         * Built without a code, so getFileBytList returns {0x00} for these two.
         */
        EVENTFILE("EVENT.DAT"),
        IMAGEFILE("IMAGE.DAT"),
        /**
         * Unlike the CONFI constants of the other two enums, this one carries an explicit code,
         * 0xFF.
         */
        CONFI("CONFI.DAT", (byte) 0xFF);

        private String fileName;
        private byte fileByt;

        private FileType(String n, byte b) {
            fileName = n;
            fileByt = b;
        }

        private FileType(String n) {
            fileName = n;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getFileBytList() {
            byte[] fileBytList = new byte[1];
            Arrays.fill(fileBytList, fileByt);
            return fileBytList;
        }
    }

    /**
     * The incoming codes 0x01 to 0x05 differ from the codes the constants store. For example, 0x04
     * gives LOG_FILE, whose getFileBytListDInf returns {0xF1}, so a caller must not feed the
     * returned code back in here.
     */
    public static FileTypeDInf getFileTypeDinf(byte eventType){
        FileTypeDInf msgReturn = null;
        switch (eventType) {
            case (byte) 0x01:
                msgReturn = FileTypeDInf.DINF_FILE;
                break;
            case (byte) 0x02:
                msgReturn = FileTypeDInf.DIGITACHO01;
                break;
            case (byte) 0x03:
                msgReturn = FileTypeDInf.DIGITACHO02;
                break;
            case (byte) 0x04:
                msgReturn = FileTypeDInf.LOG_FILE;
                break;
            case (byte) 0x05:
                msgReturn = FileTypeDInf.NO_RECORD;
                break;
            default:
                msgReturn = FileTypeDInf.CONFI;
        }
        return msgReturn;
    }

    public enum FileTypeDInf {
        DINF_FILE("DINF.DAT", (byte) 0xF2),
        DIGITACHO01("TINF01.DAT", (byte) 0xF3),
        DIGITACHO02("TINF02.DAT", (byte) 0xF4),
        LOG_FILE("DLOG.DAT", (byte) 0xF1),
        /**
         * NO_RECORD and CONFI take no code, so their getFileBytListDInf returns {0x00}.
         */
        NO_RECORD("BINF.DAT"),
        CONFI("CONFI.DAT");

        private String fileNameDinf;
        private byte fileBytDinf;

        private FileTypeDInf(String n, byte b) {
            fileNameDinf = n;
            fileBytDinf = b;
        }

        private FileTypeDInf(String n) {
            fileNameDinf = n;
        }

        public String getFileNameDInf() {
            return fileNameDinf;
        }

        public byte[] getFileBytListDInf() {
            byte[] fileBytListDinf = new byte[1];
            Arrays.fill(fileBytListDinf, fileBytDinf);
            return fileBytListDinf;
        }
    }



    /**
     * Picks the log directory by API level. Above 28 (Android 10 and later) it uses the
     * app-specific external directory from context; otherwise it uses the public external storage
     * root. Either way the file is <dir>/APILog/log.log.
     */
    public static void LogOutput(String s) {
        String dirPath;

        if( Build.VERSION.SDK_INT > 28 ) {
            // Returns without logging when context is unset, or when getExternalFilesDir returns
            // null because external storage is unavailable.
            if( context == null ) return;
            //  Android10以上の場合
            File file = context.getExternalFilesDir(null);
            if( file == null ) return;
            dirPath = file.getAbsolutePath();
        }
        else {
            //  Android9以下の場合
            dirPath = Environment.getExternalStorageDirectory().getPath();
        }
        String logDirPath = dirPath + File.separator + "APILog";
        String fill = logDirPath + "/" + "log.log";

        File logFile;
        Calendar cal = Calendar.getInstance();

        FileOutputStream out;
        BufferedWriter writer = null;

        logFile = new File(fill);
        // Element 0 is LogOutput itself, so element 1 is its caller, giving text such as
        // "onReceive(Foo.java:42) message". This and the path are built even when logFileFlg is
        // false, but nothing touches the disk then.
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        StackTraceElement stackElement = stackElements[1];
        String value = stackElement.getMethodName() + "(" + stackElement.getFileName() + ":" + stackElement.getLineNumber() + ") " + s;

        if (logFileFlg) {
            try {
                try {
                    File logDir = new File(logDirPath);
                    // mkdir_p creates any missing parent directories; if the path exists as a file
                    // or creation fails, the entry is dropped and the method returns.
                    mkdir_p(logDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Append mode with UTF-8 encoding; if the open or the encoding fails, the
                // exception is printed and writer stays null.
                out = new FileOutputStream(logFile, true);
                writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //ログファイルを開けなかった場合は出力しない
            if (writer == null) {
                // A null writer means the file could not be opened, so the entry is dropped.
                return;
            }

            try {
                // Calendar.MONTH is zero-based, hence the +1, so month 2 prints as 03. Each field
                // is zero-padded to two digits, and the line reads year/MM/dd/HH:mm:ss, a tab, the
                // caller text, then CRLF.
                writer.append(cal.get(Calendar.YEAR) + "/" + String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + "/" + String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)) + ":" + String.format("%02d", cal.get(Calendar.SECOND)) + "\t" + value + "\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The writer is closed after every entry, so each call opens and closes the file
                // once; an append failure is printed and the close still runs.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns true only when it created the directory and false when the path already existed as a
     * directory. It throws IOException when the path exists as a non-directory or mkdirs fails;
     * mkdirs also creates missing parents.
     */
    private static boolean mkdir_p(File path) throws IOException {
        if (path.exists()) {
            if (!path.isDirectory()) {
                throw new IOException(
                        "Cannot create path. "
                                + path.toString()
                                + " already exists and is not a directory."
                );
            }
        } else {
            // 作成しようとしたディレクトリに
            // 親ディレクトリがなくてもok
            if (!path.mkdirs()) {
                throw new IOException("File.mkdirs() failed.");
            }
            return true;
        }
        return false;
    }

    /**
     * Wraps the string in a File and applies the same rules as the File overload.
     */
    private static boolean mkdir_p(String path) throws IOException {
        return mkdir_p(new File(path));
    }

}
