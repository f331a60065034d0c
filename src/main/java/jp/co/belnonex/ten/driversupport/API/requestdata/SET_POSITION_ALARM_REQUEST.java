/*
 * Holds one file path for a position alarm request, empty by default.
 */
package jp.co.belnonex.ten.driversupport.API.requestdata;

public class SET_POSITION_ALARM_REQUEST {
    public String strFilePath = "";
}
