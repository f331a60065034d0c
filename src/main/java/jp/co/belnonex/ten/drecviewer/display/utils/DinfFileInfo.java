/*
 * Plain holder for one report file's path and last-modified time.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import java.util.Date;

public class DinfFileInfo {
    public String path;
    public Date updatetime;
}
