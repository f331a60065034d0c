/*
 * Shows a swipeable series of images loaded from the imgHowTo assets folder, with Prev and Next
 * buttons, a page indicator, and a Got it button on the last page. initialize runs once and builds
 * the adapter, which decodes every image up front. It then links the indicator to the pager and
 * attaches the button listeners. The indicator's page-selected callback decides which buttons are
 * visible. Leaving by Got it or by the back key stores a result with checked set to true and
 * finishes the activity.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv012ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomIndicatorView;

/**
 * 画面：How to Use
 */
public final class Dcv012Fragment extends AbstractFragment {

    ///////////////////////////////////////////////////////////////////////////
    // フィールド
    ///////////////////////////////////////////////////////////////////////////

    private Activity context = null;
    private ViewPager viewPager = null;
    private FtenCustomIndicatorView indicator = null;
    private Button btnPrev = null;
    private Button btnNext = null;
    private Button btnGotit = null;

    /**
     * Folder under assets. Every file in it becomes one page, in the order AssetManager.list
     * returns the names.
     */
    private static final String DIR_NAME = "imgHowTo";

    ///////////////////////////////////////////////////////////////////////////
    // Override methods of AbstractFragment
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv012;
    }

    @Override
    protected void initialize() {
        // The context field doubles as the run-once flag for initialize.
        if (context == null) {
            context = getActivity();

            viewPager = getView().findViewById(R.id.pager);
            viewPager.setAdapter(new ViewPagerAdapter(context));

            indicator = getView().findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);

            // The position argument is ignored and the pager's current item is used. On the last
            // page only Got it shows and Prev keeps its previous visibility; elsewhere Next shows
            // and Prev is hidden only on page 0. With 3 pages, index 0 hides Prev, index 1 shows
            // Prev and Next, and index 2 shows Got it.
            indicator.setOnPageSelectedListener(new FtenCustomIndicatorView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    int currentIndex = viewPager.getCurrentItem();
                    int lastIndex = viewPager.getAdapter().getCount() - 1;
                    if (currentIndex == lastIndex) {
                        btnGotit.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnGotit.setVisibility(View.GONE);
                        btnNext.setVisibility(View.VISIBLE);
                        btnPrev.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);
                    }
                }
            });

            btnPrev = getView().findViewById(R.id.btn_prev);
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going back from page 0 gives -1, so nothing happens.
                    int nextPosition = viewPager.getCurrentItem() - 1;
                    if (nextPosition == -1) {
                        return;
                    }
                    viewPager.setCurrentItem(nextPosition, true);
                }
            });

            btnNext = getView().findViewById(R.id.btn_next);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With 3 pages, Next on index 2 gives 3, which equals getCount, so nothing
                    // happens.
                    int nextPosition = viewPager.getCurrentItem() + 1;
                    if (nextPosition == viewPager.getAdapter().getCount()) {
                        return;
                    }
                    viewPager.setCurrentItem(nextPosition, true);
                }
            });

            btnGotit = getView().findViewById(R.id.btn_got_it);
            btnGotit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // The back key ends the screen like Got it, with the same checked result, and returns
        // true.
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlinks the indicator from the pager before dropping it.
        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }
    }

    /**
     * 終了処理を行います。
     */
    private void finish() {
        // The result always carries checked = true, whichever way the screen is left.
        Dcv012ExtraValue v = new Dcv012ExtraValue();
        v.setChecked(true);
        setResultData(v);
        context.finish();
    }

    /**
     * {@link ViewPager}のアダプタです。<br>
     */
    private final class ViewPagerAdapter extends PagerAdapter {

        private final Context context;
        /**
         * Holds one ImageView per asset file for the adapter's whole life. instantiateItem adds
         * the same stored view each time its position is shown.
         */
        private final ArrayList<ImageView> views = new ArrayList<>();

        /**
         * ViewPagerのアダプタを構築します。
         *
         * @param context コンテキスト
         */
        public ViewPagerAdapter(Activity context) {
            this.context = context;
            try {
                // assets 配下からファイル名一覧を取得
                String[] fileNames = this.context.getAssets().list(DIR_NAME);
                for (String fileName : fileNames) {
                    // ViewPagerの子を作成
                    InputStream ins = this.context.getAssets().open(DIR_NAME + File.separatorChar + fileName);
                    Drawable drawable = Drawable.createFromStream(ins, fileName);
                    // The stream is closed right after decoding because the Drawable no longer
                    // needs it.
                    ins.close();
                    ImageView image = new ImageView(context);
                    image.setImageDrawable(drawable);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    views.add(image);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (ImageView) object;
        }
    }
}
