/*
 * Sorts lists of AR records, or any AR subtype, in place by ascending detect date, using one
 * comparator instance held per holder.
 */
package jp.co.belnonex.ten.drecviewer.common.wifi.beans;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.wifi.callback.IResult;

/**
 * ARリストアクセス抽象クラスです。
 *
 */
public abstract class AbstratListHolder<T extends AR> implements IResult {

	/**
	 * ARコンパレータ
	 */
	private final ARComparator compare = new ARComparator();

	/**
	 * 引数のリストを検出日時の昇順でソートする
	 *
	 * @param list ARリスト
	 */
	public final void sortList(final List<T> list) {
		// The sort is stable, so records with equal detect dates keep their order; the list must
		// be modifiable.
		Collections.sort(list, compare);
	}

	
	/**
	 * ARコンペア
	 */
	private final class ARComparator implements Comparator<T> {

		@Override
		public int compare(final T ar, final T ar1) {
			long data1 = ar.getDetectDate();
			long data2 = ar1.getDetectDate();
			// Long.compare avoids subtraction overflow; for dates 5 and 9 it returns a negative
			// value, so 5 sorts first.
			return Long.compare(data1, data2);
		}
	}

}
