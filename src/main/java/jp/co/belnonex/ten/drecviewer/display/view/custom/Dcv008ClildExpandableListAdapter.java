/*
 * Gives an ExpandableListView exactly one group and one child for a single settings section chosen
 * by SettingType. Both row views are created once in the adapter constructor from the fragment's
 * activity, and the same objects are returned for every request, so convertView is never used. The
 * group row shows a title for the type on a light-gray band of fixed height. The child row
 * inflates a settings layout picked by the same type. The child switch has no case for PASSWORD or
 * FAMILY_NOTICE, so the child row stays empty for those types.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;

public final class Dcv008ClildExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Height for the group title, in pixels, passed to TextView.setHeight.
     */
    private final static int GROUPNAME_HEIGHT = 100;

    private final AbstractFragment fragment;
    /**
     * Kept to supply the group id and already passed to both row views.
     */
    private final SettingType type;

    private final FtenCustomDcv008RowGroup group;
    private final FtenCustomDcv008RowChild child;

    public Dcv008ClildExpandableListAdapter(final AbstractFragment fragment, final SettingType type) {
        super();

        this.fragment = fragment;
        this.type = type;
        // The fragment must already have an activity here, because both row views call
        // getSystemService on the context they receive.
        this.group = new FtenCustomDcv008RowGroup(fragment.getActivity(), type);
        this.child = new FtenCustomDcv008RowChild(fragment.getActivity(), type);
    }

    @Override
    public int getGroupCount() {
        // One adapter always shows exactly one settings section.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // child is final and assigned in the constructor, so this is always 1.
        return child != null ? 1 : 0;
    }

    @Override
    public FtenCustomDcv008RowGroup getGroup(int groupPosition) {
        return group;
    }

    @Override
    public FtenCustomDcv008RowChild getChild(int groupPosition, int childPosition) {

        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The enum ordinal gives each setting type its own group id; for example, BUZZER gives 1.
        return type.ordinal();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child view's hash code, which stays fixed for the life of the
        // adapter because the view is never replaced.
        return child.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The same group view is returned whatever isExpanded is, so expanding the group does not
        // change the group row itself.
        return group;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return child;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * グループ行カスタムView
     */
    public static final class FtenCustomDcv008RowGroup extends LinearLayout {
        /** グループ名*/
        private TextView  lblGrougName = null;


        public FtenCustomDcv008RowGroup(Context context, SettingType type) {
            super(context);

            // Inflates the group layout into this view, then gives the title a fixed height and
            // vertical centering.
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ften_custom_dcv008_row_group, this);

            lblGrougName = this.findViewById(R.id.lbl_group_name);
            lblGrougName.setHeight(GROUPNAME_HEIGHT);
            lblGrougName.setGravity(Gravity.CENTER_VERTICAL);

            int name = 0;

            // Maps each handled type to its title string; only seven of the nine SettingType
            // values have a case here.
            switch (type) {
                case VIDEO_QTY:
                    name = R.string.dcv008_lbl_video_qty_title;
                    break;
                case BUZZER:
                    name = R.string.dcv008_lbl_buzz_vol_title;
                    break;
                case SENSOR:
                    name = R.string.dcv008_lbl_sensor_title;
                    break;
                case TIMER:
                    name = R.string.dcv008_lbl_timer_title;
                    break;
                case PARK_OBS:
                    name = R.string.dcv008_lbl_park_surv_title;
                    break;
                case NOTIFICATION:
                    name = R.string.dcv008_lbl_notification_title;
                    break;
                case WHITE_LINE:
                    name = R.string.dcv008_lbl_white_line_title;
                    break;
                default:
                    // NOP
                    break;
            }

            lblGrougName.setText(name);

            // The whole group row is painted Color.LTGRAY, not only the title.
            this.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * 子行カスタムView
     */
    public static final class FtenCustomDcv008RowChild extends LinearLayout {

        private final SettingType type;

        public FtenCustomDcv008RowChild(Context context, SettingType type) {
            super(context);

            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each handled type inflates its own child layout into this view; a type with no case
            // inflates nothing and leaves the row empty.
            switch (type) {
                case VIDEO_QTY:
                    createChildViewVideoQty(inflater);
                    break;
                case BUZZER:
                    createChildViewBuzzerVol(inflater);
                    break;
                case TIMER:
                    createChildViewTimer(inflater);
                    break;
                case SENSOR:
                    createChildViewSensor(inflater);
                    break;
                case PARK_OBS:
                    createChildViewPark(inflater);
                    break;
                case NOTIFICATION:
                    createChildViewNotification(inflater);
                    break;
                case WHITE_LINE:
                    createChildViewWhiteLine(inflater);
                    break;
                default:
                    // NOP
                    break;
            }

            // type is stored after inflation and is read only through getType, which tells a
            // caller which settings this child holds.
            this.type = type;

        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewVideoQty(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_video_qty, this);
        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewBuzzerVol(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_buzz, this);
        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewTimer(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_timer, this);
        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewSensor(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_sensor, this);
        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewPark(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_park, this);
        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewNotification(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_notification, this);
        }

        /////////////////////////////////////////////////////////////////////////////////
        private final void createChildViewWhiteLine(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_whiteline, this);
        }


        /////////////////////////////////////////////////////////////////////////////////
        public SettingType getType() {
            return type;
        }
    }

    /** グループタイプ別設定値インターフェイス。 */
    public interface ISettingValue  { }

    /** セッティング区分。 */
    public enum SettingType {
        /** 画質設定 */
        VIDEO_QTY,
        /** ブザー設定 */
        BUZZER,
        /** タイマー録画設定 */
        TIMER,
        /** 衝撃センサー設定 */
        SENSOR,
        /** 駐車監視 */
        PARK_OBS,
        /** お知らせ連絡設定 */
        NOTIFICATION,
        /** ホワイトライン設定 */
        WHITE_LINE,
        /** 暗証番号設定 */
        PASSWORD,
        /** ファミリー通知用情報設定 */
        FAMILY_NOTICE
    }
}
