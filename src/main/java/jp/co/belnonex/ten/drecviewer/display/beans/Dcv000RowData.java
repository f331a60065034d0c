/*
 * Holds one row of the Dcv000 list: a list type, row ID, event type, AR data, trigger type, a
 * sorted set of movie paths, and flags for header, new data and movie retrieval. A row can hold
 * child rows in elements, and isExistChild reports whether any are present. clone deep-copies the
 * child list recursively and the path set, shares the AR reference, and drops the attached View so
 * a copy never points at the original's on-screen bar.
 */
package jp.co.belnonex.ten.drecviewer.display.beans;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.co.belnonex.ten.drecviewer.common.wifi.beans.AR;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;

/**
 * Dcv000の一覧アイテム用取得データ
 */
public final class Dcv000RowData implements Cloneable {

	/** タイプ 通知/動画 */
	private byte listType = -1;
	/** 行ID */
	private int rowId = -1;
	/** 種別 */
	private Const.EventType eventType = Const.EventType.NONE;
	/** ARデータ(タイプが通知の時設定) */
	private AR arData = null;
	/** 通知種別 */
	private byte triggerType = 0;
	/** 行データ( 動画の場合 ) */
	private List<Dcv000RowData> elements = null;
	/** 親ヘッダー判定 */
	private boolean header = false;
	/** 新しいデータ判定 */
	private boolean newData = false;
	/** 録画動画データ取得有/無 */
	private boolean getMovie = false;
	/** 動画データパス */
	private Set<String> moviePath = new TreeSet<String>();
	/** ひとつのデータバー */
	private View view = null;

	/**
	 * elements有/無判別
	 * @return elements有/無
	 */
	public boolean isExistChild(){

		// True only when elements is non-null and has at least one entry, so a row with an empty
		// list counts as childless.
		return (null != elements) && (!elements.isEmpty()) ? true : false;
	}

	/**
	 * 動画パスを追加
	 * @param path
	 */
	public void addMoviePath( String path ) {
	    // Null and empty strings are skipped. The TreeSet drops duplicates and keeps paths sorted,
	    // so adding the same path twice leaves one entry.
	    if ( !TextUtils.isEmpty( path ) ) {
            moviePath.add( path );
        }
    }

	public AR getArData() {
		return arData;
	}

	public void setArData(AR arData) {
		this.arData = arData;
	}

	public byte getListType() {
		return listType;
	}

	public void setListType(byte listType) {
		this.listType = listType;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public Const.EventType getEventType() {
		return eventType;
	}

	public void setEventType(Const.EventType eventType) {
		this.eventType = eventType;
	}

	public byte getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(byte triggerType) {
		this.triggerType = triggerType;
	}

	public List<Dcv000RowData> getElements() {
		return elements;
	}

	public void setElements(List<Dcv000RowData> elements) {
		this.elements = elements;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader( boolean header ) {
		this.header = header;
	}

    public boolean isNewData() {
        return newData;
    }

    public void setNewData( boolean newData ) {
        this.newData = newData;
    }

    public boolean isGetMovie() {
        return getMovie;
    }

    public void setGetMovie( boolean getMovie ) {
        this.getMovie = getMovie;
    }

    /**
     * Returns the live set, so changes the caller makes show up in this row.
     */
    public Set<String> getMoviePath() {
        return moviePath;
    }

    public void setMoviePath( Set<String> moviePath ) {
        this.moviePath = moviePath;
    }

    @Override
	public final Dcv000RowData clone() {
		Dcv000RowData cloneData = null;

		try {
			// Object.clone copies each field as it stands, so arData and the collections still
			// point at this row's objects until they are replaced below.
			cloneData = ( Dcv000RowData ) super.clone();

			if ( null != this.elements ) {
				cloneData.elements = new ArrayList<Dcv000RowData>();

				// Each child is cloned in turn, so the whole tree below this row is copied rather
				// than shared.
				for ( Dcv000RowData row : this.elements ) {
					cloneData.elements.add( row.clone() );
				}
			}

			if ( null != this.moviePath ) {
			    cloneData.moviePath = new TreeSet< String >();

			    for ( String mvPath : this.moviePath ) {
			        cloneData.moviePath.add( mvPath );
                }
            }

			// A copy starts with no View, and a caller must bind its own through setView.
			cloneData.view = null;
		} catch ( CloneNotSupportedException e ) {
			Log.w( this.getClass().getSimpleName(), e );
		}

		return cloneData;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
