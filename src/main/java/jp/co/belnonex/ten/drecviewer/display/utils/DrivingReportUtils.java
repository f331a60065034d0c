/*
 * Reads daily driving score reports from XML files whose names follow date patterns loaded from
 * string resources. initialize must run first, because getXmlFileName and the filter in
 * getListFiles read the three static patterns it fills. readXML turns one file into a SparseArray
 * keyed by day of month. It holds a shared static lock during the parse, so any code in the
 * process that locks getReportXmlLock is kept apart from it. Parse errors are logged, and the
 * entries collected before the error are returned.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv014ExtraValue;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * スコアレポートXMLファイルを読み込むユーティリティークラス
 */
public final class DrivingReportUtils {

    /** 日付フォーマット */
    public static final String FMT_DATE = "yyyy/MM/dd";
    /**スコアレポートXMLファイルの名前のフォーマット。*/
    public static String FMT_DR_FILE_NAME;
    /**スコアレポートXMLファイルの名前先頭のパターン。*/
    public static String PTN_DR_FILE_NAME_START_WITH;
    /**スコアレポートXMLファイルの接尾辞のパターン。*/
    public static String PTN_DR_FILE_NAME_SUFFIX;

    /** 「driving_report」のタグ。 */
    private static final String XML_TAG_DRIVING_REPORT = "driving_report";
    /** 「date」の属性。 */
    private static final String XML_ATR_DATE = "date";
    /** 「data」のタグ。 */
    private static final String XML_TAG_DATA = "data";
    /** 「total_time」のタグ。 */
    private static final String XML_TAG_TOTAL_TIME = "total_time";
    /** 「accel_count」のタグ。 */
    private static final String XML_TAG_ACCEL_CNT = "accel_count";
    /** 「brake_count」のタグ。 */
    private static final String XML_TAG_BRAKE_CNT = "brake_count";
    /** 「handle_count」のタグ。 */
    private static final String XML_TAG_HANDLE_CNT = "handle_count";
    /** 「distance_count」のタグ。 */
    private static final String XML_TAG_DISTANCE_CNT = "distance_count";
    /** 「stable_count」のタグ。 */
    private static final String XML_TAG_STABLE_CNT = "stable_count";
    /** 「accel_score」のタグ。 */
    private static final String XML_TAG_ACCEL_SCR = "accel_score";
    /** 「brake_score」のタグ。 */
    private static final String XML_TAG_BRAKE_SCR = "brake_score";
    /** 「handle_score」のタグ。 */
    private static final String XML_TAG_HANDLE_SCR = "handle_score";
    /** 「distance_score」のタグ。 */
    private static final String XML_TAG_DISTANCE_SCR = "distance_score";
    /** 「stable_score」のタグ。 */
    private static final String XML_TAG_STABLE_SCR = "stable_score";
    /** 「total_score」のタグ。 */
    private static final String XML_TAG_TOTAL_SCR = "total_score";
    /** 「comment」のタグ。 */
    private static final String XML_TAG_COMMENT = "comment";

    /** スコアレポートXMLファイルのロッキングオブジェクト。*/
    private static final ReentrantLock REPORT_XML_LOCK = new ReentrantLock();

    /** このユーティリティークラスのコンストラクター。 */
    private DrivingReportUtils() { }

    /**
     * オブジェクトは初期化される。
     * @param res リソース
     */
    public static void initialize(Resources res) {
        // Until this runs the three patterns are null, so the startsWith call in the getListFiles
        // filter would throw NullPointerException.
        DrivingReportUtils.FMT_DR_FILE_NAME = res.getString(R.string.dr_file_fmt);
        DrivingReportUtils.PTN_DR_FILE_NAME_START_WITH = res.getString(R.string.dr_file_name_start_with);
        DrivingReportUtils.PTN_DR_FILE_NAME_SUFFIX = res.getString(R.string.dr_file_name_suffix);
    }

    /** スコアレポートXMLファイルのロッキングオブジェクトの取得。 */
    public static ReentrantLock getReportXmlLock() {
        // Returns the one static lock that readXML holds for its whole parse; it is reentrant, so
        // a thread already holding it may still call readXML.
        return REPORT_XML_LOCK;
    }

    /**
     * スコアレポートXMLファイル名を取得する。
     * @param cal 日時
     * @return スコアレポートXMLファイル名
     */
    public static String getXmlFileName(Calendar cal) {
        // DateFormat fills the date fields of the resource pattern from cal, so the name's shape
        // depends entirely on the resource string.
        return DateFormat.format(FMT_DR_FILE_NAME, cal).toString();
    }

    /**
     * スコアレポートXMLファイルリストを取得する。
     * @param path ファイルパス
     * @return スコアレポートXMLファイルリスト
     */
    public static File[] getListFiles(String path) {
        //スコアレポートXMLファイルのフィルター。
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathName) {
                // Only the file name is lowercased, so matching ignores case only when the
                // resource patterns are themselves lowercase.
                String name = pathName.getName().toLowerCase();
                return name.startsWith(DrivingReportUtils.PTN_DR_FILE_NAME_START_WITH)
                        && name.endsWith(DrivingReportUtils.PTN_DR_FILE_NAME_SUFFIX);
            }
        };
        File dir = new File(path);
        // File.listFiles returns null when path is not a readable directory, so callers must
        // handle null as well as an empty array.
        return dir.listFiles(filter);
    }

    /**
     * "yyyy/mm/dd"フォーマットの文字列をCalendarに変換する。
     * @param ymd 「yyyy/mm/dd」の日時
     * @return Calendarの日時
     */
    public static Calendar convertYmdToCalender(String ymd) {
        // The input is not checked: fewer than three parts throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException.
        String[] strYmd = ymd.split("/");
        Calendar cal = DateTimeBuilder.getInstance().getCal();
        // Calendar months are zero-based, so a month part of "03" becomes 2. Only year, month and
        // day are set; the time fields stay as getCal() returned them.
        cal.set(Integer.parseInt(strYmd[0]), Integer.parseInt(strYmd[1]) - 1, Integer.parseInt(strYmd[2]));
        return cal;
    }

    /**
     * XMLファイルを読み込む。
     * @param fileXML XMLファイル
     * @return スコアレポートデータ
     */
    public static SparseArray<Dcv014ExtraValue> readXML(File fileXML) {
        SparseArray<Dcv014ExtraValue> data = new SparseArray<>();
        // A null or missing file gives an empty array rather than null, and the lock is not taken.
        if (fileXML == null || !fileXML.exists()) {
            return data;
        }
        ReentrantLock lock = getReportXmlLock();
        // The lock is taken before the try, so the finally block only ever unlocks a lock this
        // thread holds.
        lock.lock();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを読み込まない（未対応のパーサーでは無視する）
            try {
                // Turns off external entity expansion. If the parser does not support a feature,
                // the exception is swallowed and parsing goes on with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // 未対応の機能
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fileXML);
            if (document.getNodeType() != Node.DOCUMENT_NODE) {
                return data;
            }
            // Only the document's first child is checked, so a comment or processing instruction
            // before driving_report makes the method return an empty array.
            Node root = document.getFirstChild();
            if (!root.getNodeName().equals(XML_TAG_DRIVING_REPORT)) {
                return data;
            }
            Node nodeData, nodeChillD;
            NodeList lstData = root.getChildNodes();
            // Child nodes include whitespace text nodes; only elements named data are read, and
            // any others are skipped.
            for (int i = 0; i < lstData.getLength(); i++) {
                nodeData = lstData.item(i);
                if (nodeData.getNodeName().equals(XML_TAG_DATA)) {
                    Dcv014ExtraValue rdo = new Dcv014ExtraValue();
                    // The date attribute is required: without it getNamedItem returns null, and
                    // the NullPointerException ends the whole read through the outer catch.
                    rdo.setStrDate(nodeData.getAttributes().getNamedItem(XML_ATR_DATE).getNodeValue());
                    NodeList lstChillD = nodeData.getChildNodes();
                    for (int j = 0; j < lstChillD.getLength(); j++) {
                        nodeChillD = lstChillD.item(j);
                        // Unknown child tags are ignored, and absent fields keep
                        // Dcv014ExtraValue's defaults. parseInt does not trim, so whitespace
                        // around a number throws and stops the read, keeping only the earlier data
                        // elements.
                        if (nodeChillD.getNodeName().equals(XML_TAG_TOTAL_TIME)) {
                            rdo.setTotalTime(Integer.parseInt(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_ACCEL_CNT)) {
                            rdo.setAccelCount(Integer.parseInt(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_BRAKE_CNT)) {
                            rdo.setBrakeCount(Integer.parseInt(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_HANDLE_CNT)) {
                            rdo.setHandleCount(Integer.parseInt(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_DISTANCE_CNT)) {
                            rdo.setDistanceCount(Integer.parseInt(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_STABLE_CNT)) {
                            rdo.setStableCount(Integer.parseInt(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_ACCEL_SCR)) {
                            // Scores are parsed as short, so values outside -32768 to 32767 throw
                            // NumberFormatException and end the read.
                            rdo.setAccelScore(Short.parseShort(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_BRAKE_SCR)) {
                            rdo.setBrakeScore(Short.parseShort(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_HANDLE_SCR)) {
                            rdo.setHandleScore(Short.parseShort(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_DISTANCE_SCR)) {
                            rdo.setDistanceScore(Short.parseShort(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_STABLE_SCR)) {
                            rdo.setStableScore(Short.parseShort(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_TOTAL_SCR)) {
                            rdo.setTotalScore(Short.parseShort(nodeChillD.getTextContent()));
                        } else if (nodeChillD.getNodeName().equals(XML_TAG_COMMENT)) {
                            rdo.setComment(nodeChillD.getTextContent());
                        }
                    }
                    // The key is the day part of the date: "yyyy/MM/dd" with day "07" gives key 7.
                    // A later data element with the same day replaces the earlier one, and a date
                    // with fewer than three parts throws.
                    data.put(Integer.parseInt(rdo.getStrDate().split("/")[2]), rdo);
                }
            }
        } catch (Exception ex) {
            // Any failure, whether parsing, a missing attribute or a bad number, is only logged.
            // String.valueOf guards against a null message, and the caller gets whatever entries
            // were added before the failure.
            Log.w(DrivingReportUtils.class.getSimpleName(), String.valueOf(ex.getMessage()));
        } finally {
            // Runs on every exit, including the early returns for a non-document node or a wrong
            // root tag.
            lock.unlock();
        }
        // The result is never null, though it may be empty or hold only part of the file.
        return data;
    }

}
