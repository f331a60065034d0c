/*
 * Turns decoded drive-recorder samples into per-day driving reports. The reports are stored as one
 * XML file per month, holding a data element per day with event counts, scores and a generated
 * comment. analysisDriveInfo reads the samples through DriveInfoReader, splits driving time into
 * calendar days using ACC on/off samples and idle gaps, and hands each finished day to
 * updateDrivingReportXML. That method merges the day with what is already on disk, scores it,
 * builds the comment from string resources and up to five earlier days, writes the month file and
 * notifies the handler. Each save stamps the root with last_date, and getLastDate reads the newest
 * stamp to set where the next analysis resumes.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.content.res.Resources;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.utils.DriveInfoUtilsConst.CheckItem;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The only mutable static state is the driveInfo list. The report files are guarded by the lock
 * from DrivingReportUtils only inside writeDrivingReportXML; reads and the deletions in
 * getLastDate take no lock.
 */
public final class DriveInfoUtils {
    // インスタンス化抑止
    private DriveInfoUtils() { }

    /** 空文字. */
    private static final String EMPTY = "";

    /** 運転情報格納. */
    private static List<DriveInfo> driveInfo = new ArrayList<DriveInfo>();

    /**
     * D-inf解析・運転レポートXML作成.
     * 
     * @param r
     *            リソース
     * @param drivingDataPath
     *            運転情報ファイルディレクトリ
     * @param drivingReportPath
     *            運転レポートXMLディレクトリ
     * @param handler
     *            xml出力画面通知ハンドラ
     * @throws IOException
     *             IO例外
     */
    public static void analysisDriveInfo(Resources r, final String drivingDataPath,
            String drivingReportPath,
            DriveInfoUtilsConst.DrivingReportXMLCallbackHandler handler) throws IOException {
        // XMLディレクトリ作成
        File f = new File(drivingReportPath, EMPTY);
        // Runs the whole pipeline for one batch: read samples, split driving time into calendar
        // days, and push each finished day through updateDrivingReportXML. mkdir creates only this
        // last directory level, so the parent must already exist; its result is not checked.
        if (!f.exists()) {
            f.mkdir();
        }
        // 運転レポート
        DriveInfoReader di = new DriveInfoReader();
        // 最終時刻取得
        Calendar baseDay = getLastDate(drivingReportPath);
        // Both resume fields receive the same Calendar instance. It is taken from the newest
        // readable report file's last_date, or is the minimum sentinel when no report qualifies.
        di.lastDate = baseDay;
        // The guard below and the closing tally read lastDateThisTime only after ReadDInf has run.
        // Its value at that point decides whether any day is tallied and which day receives the
        // trailing time.
        di.lastDateThisTime = baseDay;
        // D-Inf読み込み
        di.ReadDInf(drivingDataPath);
        // 加速度補正済みの結果を取得
        driveInfo = di.getAccCorrectedResult();
        LogUtil.getInstance().writeLog("driveInfo=" + driveInfo.size());
        // 最小日時を取得
        Calendar zeroCal = DriveInfoUtilsConst.getReportDateTimeMinValueUTC();
        // 今回の最終時刻が最小日時より後の場合のみ集計する
        if (di.lastDateThisTime.compareTo(zeroCal) > 0) {
            DateTimeBuilder.getInstance().getCal();
            // driveCal equal to zeroCal is the sentinel for no open ACC-on stretch, and every
            // comparison against zeroCal below tests that state. Driving time is always added as
            // whole seconds measured from driveCal.
            Calendar driveCal = zeroCal; // 運転開始時刻
            // Remembers where the current day's driving began: the first ACC-on time, or the
            // midnight after a stretch carried over. It is used to flush an earlier day's report
            // when driving resumes on a later date.
            Calendar dayChangeCal = null; // 日付変更時刻
            // The previous sample, needed for both the midnight split and the idle-gap test. It is
            // null only on the first iteration, so neither test runs for the first sample.
            DriveInfo lastDriveInfo = null;
            // 運転情報期間での繰り返し
            for (DriveInfo drive : driveInfo) {
                if (lastDriveInfo != null) {
                    // 日付変更を確認 6分以内であれば、前日23:59:59までを前日の運転時間とする
                    if (getYMD(drive.getTimeLocal()) != getYMD(lastDriveInfo.getTimeLocal())) {
                        // Consecutive samples fall on different local calendar days. This gap is
                        // measured in UTC millis, while the idle test below uses local time. A gap
                        // of at most 360 s (6 minutes) is treated as continuous driving across
                        // midnight.
                        long diff = drive.getDateTimeUTCMillis()
                                - lastDriveInfo.getDateTimeUTCMillis();
                        final int ms = 1000;
                        // The long division truncates before the comparison. A gap of 360,999 ms
                        // gives 360 and still counts as continuous.
                        if ((diff / ms) <= 360.0) {
                            // 運転開始時刻が登録されている場合
                            if (driveCal.compareTo(zeroCal) != 0) {
                                // 前日への加算秒数を取得
                                Calendar total = truncateYMD235959(lastDriveInfo.getTimeLocal());
                                final int ms2 = 1000;
                                // Seconds from the open stretch's start to 23:59:59 of the
                                // previous sample's day, credited to that day. Example: start
                                // 23:00:00 with the previous sample at 23:58:00 adds about 3599.
                                int addTotalTime = (int) ((total.getTimeInMillis() - 
                                        driveCal.getTimeInMillis()) / ms2);
                                // Midnight of the new sample's day becomes the start of the
                                // continuing stretch (assigned to driveCal below), so the rest of
                                // the trip is credited to the new day.
                                dayChangeCal = truncateYMD(drive.getTimeLocal());

                                // 前日運転時間を加算
                                DailyDrivingReport report = di.count.get(getYMD(lastDriveInfo
                                        .getTimeLocal()));
                                // Relies on di.count holding a report for the previous sample's
                                // day, keyed by the getYMD integer. A missing entry would leave
                                // report null here.
                                report.TotalTime += addTotalTime;

                                // 前日運転時間を保存する
                                updateDrivingReportXML(r, drivingReportPath, report, total,
                                        handler);
                                // Only the midnight split moves the open start. With no stretch
                                // open, the date change is ignored here and the previous day is
                                // not flushed by this branch.
                                driveCal = dayChangeCal;
                            }
                        }
                    }
                    // 6分以上経過していれば、ノンACCとみなす
                    long diff = drive.getTimeLocal().getTimeInMillis()
                            - lastDriveInfo.getTimeLocal().getTimeInMillis();
                    final int ms = 1000;
                    // Independently of the date test, a local-time gap above 360 s closes any open
                    // stretch at the previous sample's time, as if ACC had been off during the
                    // gap. Example: samples at 10:00:00 and 10:07:00 differ by 420 s, so time from
                    // driveCal up to 10:00:00 is added.
                    if ((diff / ms) > 360.0) {
                        // 運転開始時刻が登録されている場合
                        if (driveCal.compareTo(zeroCal) != 0) {
                            // 運転時間を加算
                            Calendar LastDate = lastDriveInfo.getTimeLocal();
                            final int ms2 = 1000;
                            // Credited to the day of the last sample before the gap, not to the
                            // day of driveCal.
                            int addTotalTime = (int) ((LastDate.getTimeInMillis() - 
                                    driveCal.getTimeInMillis()) / ms2);
                            DailyDrivingReport report = di.count.get(getYMD(LastDate));
                            report.TotalTime += addTotalTime;

                            // The stretch is closed. If the current sample has ACC on, the block
                            // below reopens it at this sample's time.
                            driveCal = zeroCal;
                        }
                    }
                }
                // ACC on opens a stretch only when none is open, so a run of ACC-on samples keeps
                // the first start time. ACC off closes an open stretch in the else branch.
                if (drive.getACC()) {
                    // ACC有の場合

                    // 初回登録：運転開始時刻を登録
                    if (driveCal.compareTo(zeroCal) == 0) {
                        // ドライブ時刻を登録
                        driveCal = drive.getTimeLocal();
                        // 日付変更時刻が登録されていた場合、走行開始時刻と比較
                        if (dayChangeCal != null) {
                            // 日付変更と同じ日でないものは、前日分までをレポート作成する
                            if (getYMD(dayChangeCal) < getYMD(driveCal)) {
                                // Driving resumed on a later calendar day than the remembered day
                                // start. The remembered day is therefore written out, with
                                // 23:59:59 of that day as its last_date stamp and handler time.
                                Calendar total = truncateYMD235959(dayChangeCal);
                                DailyDrivingReport report = di.count.get(getYMD(total));
                                // The new day's start replaces the remembered one before the
                                // write, so the next later-day resume compares against this day.
                                dayChangeCal = driveCal;
                                // 前日運転時間を保存する
                                updateDrivingReportXML(r, drivingReportPath, report, total,
                                        handler);
                            }
                        } else {
                            // 日付変更時刻が登録されていない場合、運転開始時刻を保持
                            dayChangeCal = driveCal;
                        }
                    }

                } else {
                    // ACC無の場合
                    // 運転開始時刻が登録されていれば累計に加算する
                    if (driveCal.compareTo(zeroCal) != 0) {
                        Calendar next = drive.getTimeLocal();
                        final int ms = 1000;
                        // Seconds from the open start to this ACC-off sample, credited to the
                        // ACC-off sample's day. Example: start 08:10:00 and ACC off at 08:40:30
                        // add 1830.
                        int totalTime = (int) ((next.getTimeInMillis() - 
                                driveCal.getTimeInMillis()) / ms);

                        // di.countより日付をキーに日次運転レポート取得
                        DailyDrivingReport dr = di.count.get(getYMD(next));
                        // 運転時間を作成済みデータに加算する
                        dr.TotalTime += totalTime;
                        // Closing resets to the sentinel so that the next ACC-on sample starts a
                        // fresh stretch.
                        driveCal = zeroCal;
                    }
                }

                // 情報保持
                lastDriveInfo = drive;
            }

            // 最終データ時刻の運転報告書を取得
            Calendar lastValue = di.lastDateThisTime;
            // After the loop, the day of lastDateThisTime receives the final write even when no
            // stretch is open. That makes its last_date stamp equal lastDateThisTime, which the
            // next run's getLastDate reads.
            DailyDrivingReport dr = di.count.get(getYMD(lastValue));
            // With no report for that day nothing is written, and the handler is not called for
            // it.
            if (dr != null) {
                // 走行開始時刻が設定済みであれば、最終時刻までを加算
                if (driveCal.compareTo(zeroCal) != 0) {
                    final int ms = 1000;
                    // A stretch still open when the samples end is cut at lastDateThisTime rather
                    // than at the last sample's time.
                    int totalTime = (int) ((lastValue.getTimeInMillis() - 
                            driveCal.getTimeInMillis()) / ms);
                    dr.TotalTime += totalTime;
                }

                // 運転時間を保存する
                updateDrivingReportXML(r, drivingReportPath, dr, lastValue, handler);
            }
        }
    }

    /**
     * 集計結果をXMLに出力する.
     * 
     * @param r
     *            リソース
     * @param drivingReportPath
     *            運転レポートXMLディレクトリ
     * @param dr
     *            日次運転レポート
     * @param calendar
     *            日時
     * @param handler
     *            ハンドラ
     */
    public static void updateDrivingReportXML(final Resources r,
            final String drivingReportPath, final DailyDrivingReport dr,
            Calendar calendar, final DriveInfoUtilsConst.DrivingReportXMLCallbackHandler handler) {
        // 既存データの読み込み
        DailyDrivingReport olddr = getDailyDrivingReportXML(drivingReportPath, dr.Date);
        // The passed report is changed in place. Its counts and time are added to what the month
        // file already holds for dr.Date, so a day processed in several runs accumulates. Scores
        // are recomputed from the merged counts, not merged themselves. The steps must run in this
        // order: calcDailyScore, then makeComment, which reads the scores, then
        // writeDrivingReportXML, which stores them. A day counts as found only when
        // getDailyDrivingReportXML set a non-empty Date.
        if (olddr.Date != null && !olddr.Date.isEmpty()) {
            // 既存データの回数・時間を加算
            dr.TotalTime += olddr.TotalTime;
            dr.AccelCount += olddr.AccelCount;
            dr.BrakeCount += olddr.BrakeCount;
            dr.HandleCount += olddr.HandleCount;
            dr.DistanceCount += olddr.DistanceCount;
            dr.StableCount += olddr.StableCount;
        }

        // スコア計算
        calcDailyScore(dr);

        // 総合コメント
        makeComment(r, drivingReportPath, dr);

        // 日次運転レポートをXMLへ書き込み
        writeDrivingReportXML(drivingReportPath, dr, calendar);

        // Called after the file is written, with the same calendar that was stamped as last_date.
        // A null handler just skips the notification.
        if (handler != null) {
            // 更新したことを通知
            handler.onUpdate(calendar);
        }
    }

    /**
     * 最終更新時刻を返す.
     * 
     * @param drivingReportPath
     *            運転レポートXMLディレクトリ
     * @return calendar 最終更新時刻
     */
    public static Calendar getLastDate(final String drivingReportPath) {

        // Returns this minimum value when no report files exist, or when no readable file has a
        // last_date before now. Files that cannot be read are skipped.
        Calendar result = DriveInfoUtilsConst.getReportDateTimeMinValueUTC();
        // Visits month files newest first. The first file whose last_date is earlier than c wins,
        // and every file visited before it whose stamp is at or after c is deleted. Example with
        // three month files where the newest is stamped later than c: that file is deleted, the
        // next one is read, and if its stamp is earlier it is returned without opening the oldest.
        try {
            // 運転レポートディレクトリからファイルリスト作成
            File rep = new File(drivingReportPath);
            File[] fl = rep.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Accepts only names of the form DrivingReport_, digits, .xml, which matches
                    // the names getFileName produces.
                    return name.matches("DrivingReport_\\d+\\.xml");
                }
            });
            // listFiles returns null when the directory is missing or cannot be listed, which
            // falls through to the minimum value. The reverse File sort compares full paths; with
            // one directory and fixed-width yyyyMM names, that puts the newest month first.
            if (fl != null && fl.length > 0) {
                // ファイル名で降順にソート
                Arrays.sort(fl, Collections.reverseOrder());
                // 比較用インスタンス作成
                Calendar c = DateTimeBuilder.getInstance().getCal();
                // 降順にファイルリストを読み込む
                for (File ff : fl) {
                    try {
                    String f = ff.getName();
                    if (f.equals(EMPTY)) {
                        continue;
                    }

                    // ファイルリストを順次読み込む
                    File refPath = new File(drivingReportPath, f);
                    File pathToFile = new File(refPath.getPath());

                    // XMLファイルを読み込む
                    DocumentBuilderFactory factory = 
                            DocumentBuilderFactory.newInstance();

                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document xmlDoc = null;
                    xmlDoc = builder.parse(pathToFile);
                    xmlDoc.getDocumentElement().normalize();

                    // 最終出力日時の読み込み
                    Element ldt = xmlDoc.getDocumentElement();
                    // The root attribute set by writeDrivingReportXML on each save, in yyyy/MM/dd
                    // HH:mm:ss form.
                    String last_date = ldt.getAttribute("last_date");

                    // ConvertするためDateBuilderを使用
                    Calendar ldtch = DateTimeBuilder.getInstance().
                            txt2Cal("yyyy/MM/dd HH:mm:ss", last_date);

                    // 現在時刻より前であれば、その日時を返す
                    if (c.compareTo(ldtch) > 0) {
                        // Earlier than c, so this stamp is the resume point. Because files are
                        // visited newest first, no older month is read.
                        result = ldtch;
                        break;
                    } else {
                        // 最終出力日時が現在時刻以降のファイルは削除する
                        ff.delete();
                    }
                    } catch (Exception e) {
                        // 読み込めないファイルは読み飛ばす
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            // 処理なし
        }
        return result;
    }

    /**
     * calendarからY/M/Dを返す.
     * 
     * @param c
     *            calendar
     * @return int ymd
     */
    public static int getYMD(final Calendar c) {
        // Packs the date as a yyyyMMdd integer. Calendar.MONTH is zero-based, hence the +1, so
        // MONTH 11 with DATE 31 ends in 1231. Numeric order of these keys matches calendar order,
        // which the < test in analysisDriveInfo uses, and they are the keys of di.count.
        final int ymd = 100;
        return (c.get(Calendar.YEAR) * ymd + c.get(Calendar.MONTH) + 1) * ymd
                + c.get(Calendar.DATE);
    }

    /**
     * calendarの時間を００：００：００にして返す.
     * 
     * @param c
     *            calendar
     * @return calendar yyyy/MM/dd 00:00:00
     */
    public static Calendar truncateYMD(final Calendar c) {
        // Builds a new Calendar in the input's time zone with the same date at 00:00:00. set does
        // not touch MILLISECOND, so the fresh instance's current milliseconds remain.
        Calendar dest = Calendar.getInstance(c.getTimeZone());
        dest.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), 0, 0, 0);
        return dest;
    }

    /**
     * calendarの時間を２３：５９：５９にして返す.
     * 
     * @param c
     *            calendar
     * @return calendar yyyy/MM/dd 23:59:59
     */
    public static Calendar truncateYMD235959(final Calendar c) {
        // Same as truncateYMD but at 23:59:59 of the input's day. The analysis uses it as the end
        // of a day's driving and as the stamp of a flushed day.
        Calendar dest = Calendar.getInstance(c.getTimeZone());
        dest.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), 23, 59, 59);
        return dest;
    }

    /**
     * 日次レポートのファイル名を返す.
     * 
     * @param drivingDate
     *            日付
     * @return ファイル名
     */
    public static String getFileName(String drivingDate) {
        // Maps a yyyy/MM/dd string to DrivingReport_yyyyMM.xml by dropping the slashes and keeping
        // the first six characters, so every day of a month shares one file. %S upper-cases the
        // text, which leaves digits unchanged. Fewer than six characters make substring throw.
        String filename = "";
        filename = String.format("%s%S.xml",
                "DrivingReport_", drivingDate
                .replace("/", EMPTY).substring(0, 6));
        return filename;
    }

    /**
     * 日次運転レポートXMLを読み込む.
     * 
     * @param drivingReportPath
     *            運転レポートXMLディレクトリ
     * @param datestr
     *            日付文字列
     * @return DailyDrivingReport 日次運転レポート
     */
    public static DailyDrivingReport getDailyDrivingReportXML(String drivingReportPath,
            String datestr) {
        // Date stays null unless the month file exists and has a data element whose date attribute
        // equals datestr exactly; callers test Date to tell found from not found. Any exception,
        // such as a non-numeric value, is swallowed and the fields read so far are kept. A partly
        // read report whose Date was already set still counts as found.
        DailyDrivingReport dr = new DailyDrivingReport();

        String nodeName = EMPTY;
        // Reassigned for every element, including -1 for unknown names, so no value carries over
        // from a previous child.
        int type = -1;
        try {
            // ファイル読み込み
            File refPath = new File(drivingReportPath,
                    getFileName(datestr));
            File pathToFile = new File(refPath.getPath());
            if (pathToFile.exists()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                builder = factory.newDocumentBuilder();
                Document xmlDoc;
                xmlDoc = builder.parse(pathToFile);

                // 日次運転レポートの読み込み
                XPath xPath = XPathFactory.newInstance().newXPath();
                // The attribute must match the text exactly, in the same zero-padded yyyy/MM/dd
                // form that insDailyDrivingReport writes from dr.Date.
                String expression = "//data[@date='" + datestr + "']";
                NodeList nodes = (NodeList) xPath.compile(expression).evaluate(xmlDoc,
                        XPathConstants.NODESET);
                // If a file holds several data elements for one date, only the first is read.
                if (nodes.getLength() > 0) {
                    dr.Date = datestr;
                    // The child list includes whitespace text nodes between elements, which the
                    // element-type test skips.
                    NodeList base = nodes.item(0).getChildNodes();
                    // dataの下のデータを読み取る。
                    for (int i = 0; i < base.getLength(); i++) {
                        Node node = base.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            // The element name is mapped to a code, and the code to a field, in
                            // two steps. A new element needs an entry in both switches; unknown
                            // names are ignored.
                            nodeName = element.getNodeName();

                            // 要素名から項目種別を決定
                            switch (nodeName) {
                            case "total_time":
                                type = 0;
                                break;
                            case "accel_count":
                                type = 1;
                                break;
                            case "brake_count":
                                type = 2;
                                break;
                            case "handle_count":
                                type = 3;
                                break;
                            case "distance_count":
                                type = 4;
                                break;
                            case "stable_count":
                                type = 5;
                                break;
                            case "total_score":
                                type = 6;
                                break;
                            case "accel_score":
                                type = 7;
                                break;
                            case "brake_score":
                                type = 8;
                                break;
                            case "handle_score":
                                type = 9;
                                break;
                            case "distance_score":
                                type = 10;
                                break;
                            case "stable_score":
                                type = 11;
                                break;
                            case "comment":
                                type = 12;
                                break;
                            default:
                                type = -1;
                                break;
                            }
                            switch (type) {
                            case 0:
                                // Integer.valueOf throws on empty or non-numeric text. The outer
                                // catch then stops reading at this element.
                                dr.TotalTime = Integer.valueOf(element.getTextContent());
                                break;
                            case 1:
                                dr.AccelCount = Integer.valueOf(element.getTextContent());
                                break;
                            case 2:
                                dr.BrakeCount = Integer.valueOf(element.getTextContent());
                                break;
                            case 3:
                                dr.HandleCount = Integer.valueOf(element.getTextContent());
                                break;
                            case 4:
                                dr.DistanceCount = Integer.valueOf(element.getTextContent());
                                break;
                            case 5:
                                dr.StableCount = Integer.valueOf(element.getTextContent());
                                break;
                            case 6:
                                dr.TotalScore = Integer.valueOf(element.getTextContent());
                                break;
                            case 7:
                                dr.AccelScore = Integer.valueOf(element.getTextContent());
                                break;
                            case 8:
                                dr.BrakeScore = Integer.valueOf(element.getTextContent());
                                break;
                            case 9:
                                dr.HandleScore = Integer.valueOf(element.getTextContent());
                                break;
                            case 10:
                                dr.DistanceScore = Integer.valueOf(element.getTextContent());
                                break;
                            case 11:
                                dr.StableScore = Integer.valueOf(element.getTextContent());
                                break;
                            case 12:
                                dr.Comment = String.valueOf(element.getTextContent());
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 例外時は読み込めた分までのレポートを返す
        }

        return dr;
    }

    /**
     * DailyDrivingReportの計算をする.
     * 
     * @param dr
     *            日次運転レポート
     */
    public static void calcDailyScore(DailyDrivingReport dr) {
        // Per-item scores depend only on TotalTime and that item's count. Accel, brake and handle
        // lose 10 points per event per hour; distance and stable lose 5. The total is the floored
        // mean of the five.
        dr.AccelScore = getScore(dr.TotalTime, dr.AccelCount);
        dr.BrakeScore = getScore(dr.TotalTime, dr.BrakeCount);
        dr.HandleScore = getScore(dr.TotalTime, dr.HandleCount);
        dr.DistanceScore = getScore5(dr.TotalTime, dr.DistanceCount);
        dr.StableScore = getScore5(dr.TotalTime, dr.StableCount);
        dr.TotalScore = getAverage(dr.AccelScore, dr.BrakeScore, dr.HandleScore, 
                dr.DistanceScore, dr.StableScore);
    }

    /**
     * スコアを計算する.
     * 
     * @param total
     *            total
     * @param count
     *            count
     * @return int score
     */
    private static int getScore(int total, int count) {
        // スコア計算につきMath.floor使用
        final int perhour = 3600;
        // Score = floor(clamp(100 − count/total × 3600 × 10, 0, 100)). Example: 7200 s with 3
        // events gives 3/7200 × 36000 = 15, so 85. Twenty or more events in those two hours give
        // 0.
        final int perscore = 10;

        // A non-positive driving time is treated as one second, which avoids division by zero.
        // Zero events then score 100, and any event drops the score to 0.
        if (total <= 0) {
            total = 1;
        }

        double score = Math.floor(Math.min(Math.max((100.0 - ((count / (double) total)
                * perhour * perscore)), (double) 0), 100));

        return (int) score;
    }

    /**
     * スコアを計算する.
     * 
     * @param total
     *            total
     * @param count
     *            count
     * @return int score
     */
    private static int getScore5(int total, int count) {
        // スコア計算につきMath.floor使用
        final int perhour = 3600;
        // Same formula at 5 points per event per hour. 7200 s with 3 events gives 100 − 7.5 =
        // 92.5, floored to 92; 40 events reach 0.
        final int perscore = 5;

        if (total <= 0) {
            total = 1;
        }

        double score = Math.floor(Math.min(Math.max(
                (100.0 - ((count / (double) total) * perhour * perscore)), (double) 0), 100));

        return (int) score;
    }

    /**
     * 平均値を計算する.
     * 
     * @param args
     *            args
     * @return int 平均値を返す(小数点はfloorで切り捨て)
     */
    private static int getAverage(int... args) {
        // Floor of the arithmetic mean. Example: 85, 92, 85, 92, 100 sum to 454, giving 90.8,
        // floored to 90.
        int sum = 0;
        for (int arg : args) {
            sum += arg;
        }
        return (int) Math.floor(sum / (double) args.length);
    }

    /**
     * 総合コメントを作成する.
     * 
     * @param r
     *            リソース
     * @param drivingReportPath
     *            運転レポートXMLディレクトリ
     * @param dr
     *            日次運転レポート
     */
    public static void makeComment(final Resources r, final String drivingReportPath,
            final DailyDrivingReport dr) {
        // Builds dr.Comment in up to three parts: a grade comment chosen by TotalScore band, an
        // up/down comment, and a one-point advice for one item. The up/down comment compares today
        // with the five most recent earlier days found in the report files. All text comes from
        // string resources. dr.Date must be in yyyy/MM/dd form, and the scores must already be
        // computed.
        StringBuilder sb = new StringBuilder();
        int totalScore = dr.TotalScore;

        // 1-10で10種類用意したキャラクタコメントをランダムに出力
        Random rnd = new Random();
        final int maxcomments = 10;
        // nextInt(10) + 1 yields 1 to 10, one per resource variant, so the default branches of
        // these switches are never taken.
        int random = rnd.nextInt(maxcomments) + 1;
        final int seventy = 70;
        final int eightyfie = 85;
        final int ninetyfie = 95;
        // Bands: below 70 is C, 70 to 84 is B, 85 to 94 is A, and 95 and above is S. For example,
        // 84 picks a B comment and 85 an A comment.
        if (totalScore < seventy) {
            // コメント：C
            switch (random) {
            case 1:
                sb.append(r.getString(R.string.total_score_comment_c_01)
                        + "\r\n");
                break;
            case 2:
                sb.append(r.getString(R.string.total_score_comment_c_02)
                        + "\r\n");
                break;
            case 3:
                sb.append(r.getString(R.string.total_score_comment_c_03)
                        + "\r\n");
                break;
            case 4:
                sb.append(r.getString(R.string.total_score_comment_c_04)
                        + "\r\n");
                break;
            case 5:
                sb.append(r.getString(R.string.total_score_comment_c_05)
                        + "\r\n");
                break;
            case 6:
                sb.append(r.getString(R.string.total_score_comment_c_06)
                        + "\r\n");
                break;
            case 7:
                sb.append(r.getString(R.string.total_score_comment_c_07)
                        + "\r\n");
                break;
            case 8:
                sb.append(r.getString(R.string.total_score_comment_c_08)
                        + "\r\n");
                break;
            case 9:
                sb.append(r.getString(R.string.total_score_comment_c_09)
                        + "\r\n");
                break;
            case 10:
                sb.append(r.getString(R.string.total_score_comment_c_10)
                        + "\r\n");
                break;
            default:
                break;
            }
        } else if (totalScore < eightyfie) {
            // コメント：B
            switch (random) {
            case 1:
                sb.append(r.getString(R.string.total_score_comment_b_01)
                        + "\r\n");
                break;
            case 2:
                sb.append(r.getString(R.string.total_score_comment_b_02)
                        + "\r\n");
                break;
            case 3:
                sb.append(r.getString(R.string.total_score_comment_b_03)
                        + "\r\n");
                break;
            case 4:
                sb.append(r.getString(R.string.total_score_comment_b_04)
                        + "\r\n");
                break;
            case 5:
                sb.append(r.getString(R.string.total_score_comment_b_05)
                        + "\r\n");
                break;
            case 6:
                sb.append(r.getString(R.string.total_score_comment_b_06)
                        + "\r\n");
                break;
            case 7:
                sb.append(r.getString(R.string.total_score_comment_b_07)
                        + "\r\n");
                break;
            case 8:
                sb.append(r.getString(R.string.total_score_comment_b_08)
                        + "\r\n");
                break;
            case 9:
                sb.append(r.getString(R.string.total_score_comment_b_09)
                        + "\r\n");
                break;
            case 10:
                sb.append(r.getString(R.string.total_score_comment_b_10)
                        + "\r\n");
                break;
            default:
                break;
            }
        } else if (totalScore < ninetyfie) {
            // コメント：A
            switch (random) {
            case 1:
                sb.append(r.getString(R.string.total_score_comment_a_01)
                        + "\r\n");
                break;
            case 2:
                sb.append(r.getString(R.string.total_score_comment_a_02)
                        + "\r\n");
                break;
            case 3:
                sb.append(r.getString(R.string.total_score_comment_a_03)
                        + "\r\n");
                break;
            case 4:
                sb.append(r.getString(R.string.total_score_comment_a_04)
                        + "\r\n");
                break;
            case 5:
                sb.append(r.getString(R.string.total_score_comment_a_05)
                        + "\r\n");
                break;
            case 6:
                sb.append(r.getString(R.string.total_score_comment_a_06)
                        + "\r\n");
                break;
            case 7:
                sb.append(r.getString(R.string.total_score_comment_a_07)
                        + "\r\n");
                break;
            case 8:
                sb.append(r.getString(R.string.total_score_comment_a_08)
                        + "\r\n");
                break;
            case 9:
                sb.append(r.getString(R.string.total_score_comment_a_09)
                        + "\r\n");
                break;
            case 10:
                sb.append(r.getString(R.string.total_score_comment_a_10)
                        + "\r\n");
                break;
            default:
                break;
            }
        } else {
            // コメント：S
            switch (random) {
            // S-grade text is appended without a trailing CR LF, unlike the other grades. At 95
            // and above no up/down or advice part follows.
            case 1:
                sb.append(r.getString(R.string.total_score_comment_s_01));
                break;
            case 2:
                sb.append(r.getString(R.string.total_score_comment_s_02));
                break;
            case 3:
                sb.append(r.getString(R.string.total_score_comment_s_03));
                break;
            case 4:
                sb.append(r.getString(R.string.total_score_comment_s_04));
                break;
            case 5:
                sb.append(r.getString(R.string.total_score_comment_s_05));
                break;
            case 6:
                sb.append(r.getString(R.string.total_score_comment_s_06));
                break;
            case 7:
                sb.append(r.getString(R.string.total_score_comment_s_07));
                break;
            case 8:
                sb.append(r.getString(R.string.total_score_comment_s_08));
                break;
            case 9:
                sb.append(r.getString(R.string.total_score_comment_s_09));
                break;
            case 10:
                sb.append(r.getString(R.string.total_score_comment_s_10));
                break;
            default:
                break;
            }
        }
        dr.Comment = sb.toString();

        // 日次運転レポートファイルから、過去5日分を取得する
        File reportDir = new File(drivingReportPath);
        // Lists the month files again, newest first, to collect earlier days. The report being
        // built here has not been written yet, so only values already on disk are read.
        File[] fl = reportDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String reportFileName) {
                return reportFileName.matches("DrivingReport_\\d+\\.xml");
            }
        });
        Arrays.sort(fl, Collections.reverseOrder());

        List<DailyDrivingReport> dailyReportList = new ArrayList<DailyDrivingReport>();
        for (File f : fl) {
            // ファイルリストを順次読み込む
            String fileName = f.getName();
            String compYMD = dr.Date.replace("/", "");
            // The month file name of dr.Date, built the same way as getFileName. Files whose names
            // sort after it belong to later months and are skipped.
            String compFileName = String.format("%s%S.xml",
                    "DrivingReport_", compYMD.substring(0, 6));

            // Fixed-width yyyyMM names make string order equal month order, so <= keeps this month
            // and earlier ones.
            if (fileName.compareTo(compFileName) <= 0) {
                // 対象月のファイルは対象日の前日から、過去の月ファイルは月末日から取り出す
                int beforeDay;
                if (f.getName().equals(
                        "DrivingReport_"
                                + dr.Date.replace("/", "").substring(0, 6)
                                + ".xml")) {
                    // In the report's own month, the walk starts at the day before the report's
                    // own day and goes downward. Day 1 skips this month's file and goes straight
                    // to the earlier months.
                    beforeDay = Integer.valueOf(dr.Date.replace(
                            "/", "").substring(6, 8)) - 1;
                    if (beforeDay == 0) {
                        continue;
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear(); // クリア
                    // ファイル名の年月の1日を設定
                    calendar.set(Integer.valueOf(f.getName().substring(14, 18)),
                            Integer.valueOf(f.getName().substring(18, 20)) - 1, 1);
                    // For an earlier month the walk starts at that month's last day. Year and
                    // month come from positions 14 to 19 of the name, since DrivingReport_ is 14
                    // characters. getActualMaximum gives 28 to 31 depending on month and leap
                    // year.
                    beforeDay = calendar.getActualMaximum(Calendar.DATE);
                }

                // Days are read one by one downward, and each call reparses the month file. Days
                // without a data element are skipped, so the collected days need not be
                // consecutive.
                while (beforeDay > 0) {
                    DailyDrivingReport dailyReport = new DailyDrivingReport();
                    dailyReport = getDailyDrivingReportXML(drivingReportPath,
                            f.getName().substring(14, 18)
                            + "/" + f.getName().substring(18, 20) + "/"
                            + String.format("%1$02d", beforeDay));
                    // Only days actually found count toward the five.
                    if (dailyReport.Date != null && !(dailyReport.Date.isEmpty())) {
                        dailyReportList.add(dailyReport);
                        // 5日分取得できたら、後処理
                        if (dailyReportList.size() == 5) {
                            break;
                        }
                    }

                    beforeDay--;
                }
                // 5日分取得できたら、後処理
                if (dailyReportList.size() == 5) {
                    // Both breaks are needed: the inner one ends the day walk, and this one stops
                    // moving on to older month files.
                    break;
                }
            }
        }

        // target stays null unless a branch below picks an item. totalScoreSub stays 0 when the
        // up/down comparison does not run, which lets the advice block choose its own item.
        CheckItem target = null;
        BigDecimal totalScoreSub = new BigDecimal(0);
        // The up/down comment needs the total score to differ from its five-day average by more
        // than 5 points either way.
        final double five = 5.0;
        // -上げ下げコメント-
        // 総合スコアが95未満かつ5日分ある場合
        if (!(totalScore >= ninetyfie) && dailyReportList.size() >= 5) {
            // スコア平均を計算する
            BigDecimal sumAccel = new BigDecimal(0);
            // Sums over the five collected days for each item and the total. Each sum is then
            // divided with half-up rounding to whole points: e.g. 80, 81, 81, 82, 83 sum to 407,
            // giving 81.4, rounded to 81.
            BigDecimal sumBrake = new BigDecimal(0);
            BigDecimal sumHandle = new BigDecimal(0);
            BigDecimal sumDistance = new BigDecimal(0);
            BigDecimal sumStable = new BigDecimal(0);
            BigDecimal sumTotal = new BigDecimal(0);

            for (int i = 0; i < dailyReportList.size(); i++) {
                sumAccel = sumAccel.add(new BigDecimal(dailyReportList.get(i).AccelScore));
                sumBrake = sumBrake.add(new BigDecimal(dailyReportList.get(i).BrakeScore));
                sumHandle = sumHandle.add(new BigDecimal(dailyReportList.get(i).HandleScore));
                sumDistance = sumDistance.add(new BigDecimal(dailyReportList.get(i)
                        .DistanceScore));
                sumStable = sumStable.add(new BigDecimal(dailyReportList.get(i).StableScore));
                sumTotal = sumTotal.add(new BigDecimal(dailyReportList.get(i).TotalScore));
            }

            BigDecimal avgAccel = sumAccel.divide(new BigDecimal(dailyReportList.size()), 
                    0, BigDecimal.ROUND_HALF_UP);
            BigDecimal avgBrake = sumBrake.divide(new BigDecimal(dailyReportList.size()), 
                    0, BigDecimal.ROUND_HALF_UP);
            BigDecimal avgHandle = sumHandle.divide(new BigDecimal(dailyReportList.size()), 
                    0, BigDecimal.ROUND_HALF_UP);
            BigDecimal avgDistance = sumDistance.divide(new BigDecimal(dailyReportList.size()), 
                    0, BigDecimal.ROUND_HALF_UP);
            BigDecimal avgStable = sumStable.divide(new BigDecimal(dailyReportList.size()), 
                    0, BigDecimal.ROUND_HALF_UP);
            BigDecimal avgTotal = sumTotal.divide(new BigDecimal(dailyReportList.size()), 
                    0, BigDecimal.ROUND_HALF_UP);

            // コメントするものを選択
            Map<CheckItem, BigDecimal> items = new HashMap<CheckItem, BigDecimal>();
            // Each item's delta is today's score minus its five-day average. The total delta
            // decides whether an up comment (above 5), a down comment (below −5), or neither is
            // added.
            items.put(CheckItem.Accel, new BigDecimal(dr.AccelScore).subtract(avgAccel));
            items.put(CheckItem.Brake, new BigDecimal(dr.BrakeScore).subtract(avgBrake));
            items.put(CheckItem.Handle, new BigDecimal(dr.HandleScore).subtract(avgHandle));
            items.put(CheckItem.Distance, new BigDecimal(dr.DistanceScore)
                    .subtract(avgDistance));
            items.put(CheckItem.Stable, new BigDecimal(dr.StableScore).subtract(avgStable));
            totalScoreSub = new BigDecimal(totalScore).subtract(avgTotal);

            // -上がったコメント-
            if (totalScoreSub.doubleValue() > five) {
                // Sorted by delta, descending. The loop keeps every item tied at the largest delta
                // and stops at the first smaller one. Example: Accel 8, Brake 8, Handle 3 keeps
                // Accel and Brake, and one of them is picked at random.
                List<Entry<CheckItem, BigDecimal>> sortedItemList = sortByScore(items, false);

                // 上昇幅が最大のアイテムを抽出
                List<CheckItem> selectItemList = new ArrayList<CheckItem>();
                // Starts below any possible delta, which lies within ±100 because scores are 0 to
                // 100; the first entry is therefore always kept.
                BigDecimal maxScoreTmp = new BigDecimal(-1000);
                for (Entry<CheckItem, BigDecimal> item : sortedItemList) {
                    if (maxScoreTmp.compareTo(item.getValue()) > 0) {
                        break;
                    }
                    selectItemList.add(item.getKey());
                    maxScoreTmp = item.getValue();
                }

                // アイテムが複数あるときはランダムに
                if (selectItemList.size() == 1) {
                    target = selectItemList.get(0);
                } else if (selectItemList.size() > 1) {
                    target = selectItemList.get(new Random().nextInt(selectItemList.size()));
                }

                // The item chosen here only selects the up comment. Because totalScoreSub is above
                // −5 in this case, the advice block below picks its own item.
                switch (target) {
                case Accel:
                    sb.append(r.getString(R.string.up_down_comment_accel_a) 
                            + "\r\n");
                    break;
                case Brake:
                    sb.append(r.getString(R.string.up_down_comment_brake_a)
                            + "\r\n");
                    break;
                case Handle:
                    sb.append(r.getString(R.string.up_down_comment_handle_a)
                            + "\r\n");
                    break;
                case Distance:
                    sb.append(r.getString(R.string.up_down_comment_distance_a)
                            + "\r\n");
                    break;
                case Stable:
                    sb.append(r.getString(R.string.up_down_comment_stable_a)
                            + "\r\n");
                    break;
                default:
                    break;
                }
                // -下がったコメント-
            } else if (totalScoreSub.doubleValue() < -five) {
                // Mirror of the up case: ascending order, keeping every item tied at the most
                // negative delta. The random pick among them also becomes the advice item below.
                List<Entry<CheckItem, BigDecimal>> sortedItemList = sortByScore(items, true);

                // 下降幅が最大のアイテムを抽出
                List<CheckItem> selectItemList = new ArrayList<CheckItem>();
                // 1000 is above any delta, so the first entry is always kept.
                BigDecimal minScoreTmp = new BigDecimal(1000);
                for (Entry<CheckItem, BigDecimal> item : sortedItemList) {
                    if (minScoreTmp.compareTo(item.getValue()) < 0) {
                        break;
                    }
                    selectItemList.add(item.getKey());
                    minScoreTmp = item.getValue();
                }

                target = choiceRandomTarget(selectItemList);
                switch (target) {
                case Accel:
                    sb.append(r.getString(R.string.up_down_comment_accel_b) 
                            + "\r\n");
                    break;
                case Brake:
                    sb.append(r.getString(R.string.up_down_comment_brake_b) 
                            + "\r\n");
                    break;
                case Handle:
                    sb.append(r.getString(R.string.up_down_comment_handle_b) 
                            + "\r\n");
                    break;
                case Distance:
                    sb.append(r.getString(R.string.up_down_comment_distance_b) 
                            + "\r\n");
                    break;
                case Stable:
                    sb.append(r.getString(R.string.up_down_comment_stable_b) 
                            + "\r\n");
                    break;
                default:
                    break;
                }
            }
        }
        // -アドバイスコメント-
        if (!(totalScore >= ninetyfie)) {
            // 下がったコメント以外の場合、合計スコアが最小のアイテムを対象とする
            if (totalScoreSub.doubleValue() >= -five) {
                // Runs when the total did not drop by more than 5, including when no five-day
                // history exists. The advice item is the one with the lowest sum of today's score
                // plus the collected earlier scores, over however many earlier days were found
                // (zero to five). With no history, this is simply today's lowest item score.
                BigDecimal sumAccel = new BigDecimal(0.0);
                BigDecimal sumBrake = new BigDecimal(0.0);
                BigDecimal sumHandle = new BigDecimal(0.0);
                BigDecimal sumDistance = new BigDecimal(0.0);
                BigDecimal sumStable = new BigDecimal(0.0);

                for (int i = 0; i < dailyReportList.size(); i++) {
                    sumAccel = sumAccel.add(new BigDecimal(dailyReportList.get(i).AccelScore));
                    sumBrake = sumBrake.add(new BigDecimal(dailyReportList.get(i).BrakeScore));
                    sumHandle = sumHandle.add(new BigDecimal(dailyReportList.get(i)
                            .HandleScore));
                    sumDistance = sumDistance.add(new BigDecimal(dailyReportList.get(i)
                            .DistanceScore));
                    sumStable = sumStable.add(new BigDecimal(dailyReportList.get(i)
                            .StableScore));
                }

                Map<CheckItem, BigDecimal> items = new HashMap<CheckItem, BigDecimal>();
                items.put(CheckItem.Accel, new BigDecimal(dr.AccelScore).add(sumAccel));
                items.put(CheckItem.Brake, new BigDecimal(dr.BrakeScore).add(sumBrake));
                items.put(CheckItem.Handle, new BigDecimal(dr.HandleScore).add(sumHandle));
                items.put(CheckItem.Distance, new BigDecimal(dr.DistanceScore)
                        .add(sumDistance));
                items.put(CheckItem.Stable, new BigDecimal(dr.StableScore).add(sumStable));

                // All items tied at the lowest sum are kept, and one is chosen at random, as in
                // the down case.
                List<Entry<CheckItem, BigDecimal>> sortedItemList = sortByScore(items, true);

                List<CheckItem> selectItemList = new ArrayList<CheckItem>();
                BigDecimal minScoreTmp = new BigDecimal(1000);
                for (Entry<CheckItem, BigDecimal> item : sortedItemList) {
                    if (minScoreTmp.compareTo(item.getValue()) < 0) {
                        break;
                    }
                    selectItemList.add(item.getKey());
                    minScoreTmp = item.getValue();
                }

                target = choiceRandomTarget(selectItemList);
            }

            // A fresh 1 to 10 draw picks one of ten advice variants for the chosen item,
            // independent of the grade draw above.
            random = rnd.nextInt(maxcomments) + 1; //ランダムで出力する
            // After a down comment, target is the item from that comment; otherwise it is the
            // lowest-sum item chosen just above.
            switch (target) {
            case Accel:
                switch (random) {
                case 1:
                    sb.append(r.getString(R.string.one_point_advice_accel_01));
                    break;
                case 2:
                    sb.append(r.getString(R.string.one_point_advice_accel_02));
                    break;
                case 3:
                    sb.append(r.getString(R.string.one_point_advice_accel_03));
                    break;
                case 4:
                    sb.append(r.getString(R.string.one_point_advice_accel_04));
                    break;
                case 5:
                    sb.append(r.getString(R.string.one_point_advice_accel_05));
                    break;
                case 6:
                    sb.append(r.getString(R.string.one_point_advice_accel_06));
                    break;
                case 7:
                    sb.append(r.getString(R.string.one_point_advice_accel_07));
                    break;
                case 8:
                    sb.append(r.getString(R.string.one_point_advice_accel_08));
                    break;
                case 9:
                    sb.append(r.getString(R.string.one_point_advice_accel_09));
                    break;
                case 10:
                    sb.append(r.getString(R.string.one_point_advice_accel_10));
                    break;
                default:
                    break;
                }
                break;
            case Brake:
                switch (random) {
                case 1:
                    sb.append(r.getString(R.string.one_point_advice_brake_01));
                    break;
                case 2:
                    sb.append(r.getString(R.string.one_point_advice_brake_02));
                    break;
                case 3:
                    sb.append(r.getString(R.string.one_point_advice_brake_03));
                    break;
                case 4:
                    sb.append(r.getString(R.string.one_point_advice_brake_04));
                    break;
                case 5:
                    sb.append(r.getString(R.string.one_point_advice_brake_05));
                    break;
                case 6:
                    sb.append(r.getString(R.string.one_point_advice_brake_06));
                    break;
                case 7:
                    sb.append(r.getString(R.string.one_point_advice_brake_07));
                    break;
                case 8:
                    sb.append(r.getString(R.string.one_point_advice_brake_08));
                    break;
                case 9:
                    sb.append(r.getString(R.string.one_point_advice_brake_09));
                    break;
                case 10:
                    sb.append(r.getString(R.string.one_point_advice_brake_10));
                    break;
                default:
                    break;
                }
                break;
            case Handle:
                switch (random) {
                case 1:
                    sb.append(r.getString(R.string.one_point_advice_handle_01));
                    break;
                case 2:
                    sb.append(r.getString(R.string.one_point_advice_handle_02));
                    break;
                case 3:
                    sb.append(r.getString(R.string.one_point_advice_handle_03));
                    break;
                case 4:
                    sb.append(r.getString(R.string.one_point_advice_handle_04));
                    break;
                case 5:
                    sb.append(r.getString(R.string.one_point_advice_handle_05));
                    break;
                case 6:
                    sb.append(r.getString(R.string.one_point_advice_handle_06));
                    break;
                case 7:
                    sb.append(r.getString(R.string.one_point_advice_handle_07));
                    break;
                case 8:
                    sb.append(r.getString(R.string.one_point_advice_handle_08));
                    break;
                case 9:
                    sb.append(r.getString(R.string.one_point_advice_handle_09));
                    break;
                case 10:
                    sb.append(r.getString(R.string.one_point_advice_handle_10));
                    break;
                default:
                    break;
                }
                break;
            case Distance:
                switch (random) {
                case 1:
                    sb.append(r.getString(R.string.one_point_advice_distance_01));
                    break;
                case 2:
                    sb.append(r.getString(R.string.one_point_advice_distance_02));
                    break;
                case 3:
                    sb.append(r.getString(R.string.one_point_advice_distance_03));
                    break;
                case 4:
                    sb.append(r.getString(R.string.one_point_advice_distance_04));
                    break;
                case 5:
                    sb.append(r.getString(R.string.one_point_advice_distance_05));
                    break;
                case 6:
                    sb.append(r.getString(R.string.one_point_advice_distance_06));
                    break;
                case 7:
                    sb.append(r.getString(R.string.one_point_advice_distance_07));
                    break;
                case 8:
                    sb.append(r.getString(R.string.one_point_advice_distance_08));
                    break;
                case 9:
                    sb.append(r.getString(R.string.one_point_advice_distance_09));
                    break;
                case 10:
                    sb.append(r.getString(R.string.one_point_advice_distance_10));
                    break;
                default:
                    break;
                }
                break;
            case Stable:
                switch (random) {
                case 1:
                    sb.append(r.getString(R.string.one_point_advice_stable_01));
                    break;
                case 2:
                    sb.append(r.getString(R.string.one_point_advice_stable_02));
                    break;
                case 3:
                    sb.append(r.getString(R.string.one_point_advice_stable_03));
                    break;
                case 4:
                    sb.append(r.getString(R.string.one_point_advice_stable_04));
                    break;
                case 5:
                    sb.append(r.getString(R.string.one_point_advice_stable_05));
                    break;
                case 6:
                    sb.append(r.getString(R.string.one_point_advice_stable_06));
                    break;
                case 7:
                    sb.append(r.getString(R.string.one_point_advice_stable_07));
                    break;
                case 8:
                    sb.append(r.getString(R.string.one_point_advice_stable_08));
                    break;
                case 9:
                    sb.append(r.getString(R.string.one_point_advice_stable_09));
                    break;
                case 10:
                    sb.append(r.getString(R.string.one_point_advice_stable_10));
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
        // 改行表記を変換して格納
        dr.Comment = sb.toString().replace("\\r\\n", "\\n");

    }

    /**
     * スコアでソートする.
     * 
     * @param items
     *            コメントアイテムリスト
     * @param asc
     *            昇順
     * @return List コメントアイテム
     */
    private static List<Entry<CheckItem, BigDecimal>> sortByScore(
            Map<CheckItem, BigDecimal> items, final boolean asc) {
        // Copies the entries into a list and sorts them by BigDecimal value, ascending when asc is
        // true. Collections.sort is stable, so ties keep the HashMap's iteration order, which is
        // unspecified; every caller then picks randomly among tied items.
        List<Entry<CheckItem, BigDecimal>> list = 
                new ArrayList<Map.Entry<CheckItem, BigDecimal>>(items.entrySet());
        Collections.sort(list, new Comparator<Entry<CheckItem, BigDecimal>>() {
            public int compare(Entry<CheckItem, BigDecimal> obj1, 
                    Entry<CheckItem, BigDecimal> obj2) {
                if (asc) {
                    return obj1.getValue().compareTo(obj2.getValue());
                } else {
                    return obj2.getValue().compareTo(obj1.getValue());
                }
            }
        });
        return list;
    }

    /**
     * コメントのアイテム選択をランダムで選ぶ.
     * 
     * @param l
     *            コメント用アイテムリスト
     * @return CheckItem 対象コメントアイテム
     */
    private static CheckItem choiceRandomTarget(List<CheckItem> l) {
        // Returns the single element, a uniformly random one of several, or null for an empty
        // list.
        CheckItem target = null;
        if (l.size() == 1) {
            target = l.get(0);
        } else if (l.size() > 1) {
            target = l.get(new Random().nextInt(l.size()));
        }
        return target;
    }

    /**
     * 日次運転レポートをXMLへ書き込む.
     * 
     * @param drivingReportPath
     *            運転レポートXMLディレクトリ
     * @param dr
     *            日次運転レポート
     * @param calendar
     *            日時
     */
    public static void writeDrivingReportXML(String drivingReportPath,
            DailyDrivingReport dr, Calendar calendar) {
        // 排他開始
        ReentrantLock rl = DrivingReportUtils.getReportXmlLock();
        // The read-modify-write of the month file happens under the shared report lock from
        // DrivingReportUtils, so writers using that lock do not interleave. unlock sits in
        // finally, so an exception still releases the lock.
        rl.lock();
        try {
            // 日次レポートファイル読み込み
            String fileName = getFileName(dr.Date);
            File refPath = new File(drivingReportPath, fileName);
            File pathToFile = new File(refPath.getPath());
            Document xmlDoc = null;

            // An existing file is parsed, and the day's data element is either updated in place or
            // appended. If parsing fails, xmlDoc stays null, the save step's exception is caught,
            // and the file is left unchanged.
            if (pathToFile.exists()) {
                // 既存ファイルの読み込む
                try {
                    // XMLファイルを読み込む
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    xmlDoc = builder.parse(pathToFile);

                    // 対象日付が同じかチェック
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    String expression = "//data[@date='" + dr.Date + "']";
                    NodeList nodes = (NodeList) xPath.compile(expression).evaluate(xmlDoc,
                            XPathConstants.NODESET);

                    // Existing day: each field's text node is swapped for the new value.
                    // replaceChild exchanges the element's first child, so each element must
                    // already contain one.
                    if (nodes.getLength() > 0) {
                        Element base = (Element) nodes.item(0);

                        // 運転時間の更新
                        Node node = base.getElementsByTagName("total_time").
                                item(0);
                        Node newNode = xmlDoc.createTextNode(String.valueOf(dr.TotalTime));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 加減速回数の更新
                        node = base.getElementsByTagName("accel_count").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.AccelCount));
                        node.replaceChild(newNode, node.getFirstChild());
                        // ブレーキ回数の更新
                        node = base.getElementsByTagName("brake_count").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.BrakeCount));
                        node.replaceChild(newNode, node.getFirstChild());
                        // ハンドル回数の更新
                        node = base.getElementsByTagName("handle_count").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.HandleCount));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 車間距離回数の更新
                        node = base.getElementsByTagName("distance_count").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.DistanceCount));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 安定性回数の更新
                        node = base.getElementsByTagName("stable_count").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.StableCount));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 加減速スコアの更新
                        node = base.getElementsByTagName("accel_score").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.AccelScore));
                        node.replaceChild(newNode, node.getFirstChild());
                        // ブレーキスコアの更新
                        node = base.getElementsByTagName("brake_score").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.BrakeScore));
                        node.replaceChild(newNode, node.getFirstChild());
                        // ハンドルスコアの更新
                        node = base.getElementsByTagName("handle_score").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.HandleScore));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 車間距離スコアの更新
                        node = base.getElementsByTagName("distance_score").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.DistanceScore));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 安定性スコアの更新
                        node = base.getElementsByTagName("stable_score").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.StableScore));
                        node.replaceChild(newNode, node.getFirstChild());
                        // 総合スコアの更新
                        node = base.getElementsByTagName("total_score").item(0);
                        newNode = xmlDoc.createTextNode(String.valueOf(dr.TotalScore));
                        node.replaceChild(newNode, node.getFirstChild());
                        // コメントの更新
                        node = base.getElementsByTagName("comment").item(0);
                        newNode = xmlDoc.createTextNode(dr.Comment);
                        node.replaceChild(newNode, node.getFirstChild());
                    } else {
                        // No data element for this date yet, as on the first write of a new day
                        // into an existing month file, so one is appended.
                        insDailyDrivingReport(dr, xmlDoc);
                    }
                } catch (Exception e) {
                    // Errors here are printed and swallowed, and the save step below still runs
                    // with whatever xmlDoc holds.
                    e.printStackTrace();
                }
            } else {
                // ファイルが存在しない->新規作成
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    DOMImplementation dom = builder.getDOMImplementation();
                    // A new document gets the driving_report root, which insDailyDrivingReport and
                    // the save step look up by tag name.
                    xmlDoc = dom.createDocument(EMPTY, "driving_report", null);
                    // 運転レポート要素を追加
                    insDailyDrivingReport(dr, xmlDoc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // ファイルを保存
            try {
                // 最終出力した日付を保持
                Element driving = (Element) xmlDoc.getElementsByTagName(
                        "driving_report").item(0);
                // The root's last_date is overwritten with the passed calendar on every save, even
                // when it is older than the stamp already there. getLastDate later reads this
                // value as the resume point.
                driving.setAttribute("last_date", 
                        DateTimeBuilder.getInstance().
                        format("yyyy/MM/dd HH:mm:ss", calendar));

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();

                // Output is Shift_JIS, standalone and indented.
                transformer.setOutputProperty(OutputKeys.ENCODING, "Shift_JIS");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // Writing to the File replaces the whole month file with the updated document.
                transformer.transform(new DOMSource(xmlDoc), new StreamResult(pathToFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            rl.unlock();
        }
    }

    /**
     * 日次運転レポートをXMLへ追加する.
     * 
     * @param dr
     *            日次運転レポート
     * @param xmlDoc
     *            XMLドキュメント
     */
    private static void insDailyDrivingReport(DailyDrivingReport dr, Document xmlDoc) {
        // 運転レポート要素取得
        Element driving = (Element) xmlDoc.getElementsByTagName(
                "driving_report").item(0);
        // Appends one data element with a date attribute and thirteen children under the first
        // driving_report element. The reader matches children by node name and the updater by tag
        // name, so their order only affects layout.
        Element data = xmlDoc.createElement("data");
        // This value is what the XPath lookups in the reader and updater match exactly.
        data.setAttribute("date", dr.Date);
        driving.appendChild(data);

        Element childNode = xmlDoc.createElement("total_time");
        childNode.setTextContent(String.valueOf(dr.TotalTime));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("accel_count");
        childNode.setTextContent(String.valueOf(dr.AccelCount));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("brake_count");
        childNode.setTextContent(String.valueOf(dr.BrakeCount));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("handle_count");
        childNode.setTextContent(String.valueOf(dr.HandleCount));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("distance_count");
        childNode.setTextContent(String.valueOf(dr.DistanceCount));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("stable_count");
        childNode.setTextContent(String.valueOf(dr.StableCount));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("accel_score");
        childNode.setTextContent(String.valueOf(dr.AccelScore));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("brake_score");
        childNode.setTextContent(String.valueOf(dr.BrakeScore));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("handle_score");
        childNode.setTextContent(String.valueOf(dr.HandleScore));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("distance_score");
        childNode.setTextContent(String.valueOf(dr.DistanceScore));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("stable_score");
        childNode.setTextContent(String.valueOf(dr.StableScore));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("total_score");
        childNode.setTextContent(String.valueOf(dr.TotalScore));
        data.appendChild(childNode);

        childNode = xmlDoc.createElement("comment");
        childNode.setTextContent(dr.Comment);
        data.appendChild(childNode);
    }

    /**
     * 1バイトのBCDデータを2進表記に戻す.
     * 
     * @param bcd
     *            BCDデータ
     * @return byte 2進表記の値
     * @throws Exception
     *             exception
     */
    public static byte bcd2Num(byte bcd) throws Exception {
        // Packed BCD: the high nibble holds the tens digit and the low nibble the units. For
        // example, 0x45 gives 4 × 10 + 5 = 45.
        final int high = 4;
        final int mask4 = 0xf;
        final int ten = 10;
        return (byte) ((bcd >> high) * ten + (bcd & mask4));
    }
}
