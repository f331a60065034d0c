/*
 * Orders drive records by ascending UTC record time; equal times compare as 0.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import java.util.Comparator;

public class DriveInfoComparator implements Comparator<DriveInfo>
{

	@Override
	public int compare(DriveInfo d1, DriveInfo d2) {
		if (d1.getDateTimeUTCMillis() > d2.getDateTimeUTCMillis()) {
			return 1;
		} else if (d1.getDateTimeUTCMillis() == d2.getDateTimeUTCMillis()){
			return 0;
		} else {
			return -1;
		}
	}

}
