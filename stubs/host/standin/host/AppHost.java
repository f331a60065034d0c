/*
 * Host stand-in: Robolectric is the app's host here, and this class does the part that Android's launcher and
 * activity manager do for a running app. It launches the launcher activity by its MAIN/LAUNCHER intent, starts the
 * activities the app asks for (for a result or not), pauses, stops, restarts and resumes them as they cover one
 * another, finishes them (finishAffinity takes the task's activities below too), hands results back, answers
 * permission requests as a user who grants them, reports the running task, and keeps the main looper turning while
 * the app's own threads (sockets, FTP) run. Screens of other apps (system settings, browser) are stood in for by a
 * named placeholder that Back leaves; on Play services' account chooser a tap on one of the device's Google accounts
 * picks it and hands it back to the caller. The phone holds the apps the app's setting offers for sharing (share targets,
 * such placeholders too). It also does what a user does: tap, type, pick a menu item, tap a day of the calendar, press
 * Back, and describes the foreground screen (on a calendar, the days that carry a report's mark, read from its drawing).
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.AccountPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import jp.co.belnonex.ten.drecviewer.display.view.calendar.MonthlyCalendarView;

public final class AppHost {
    /** Real time each turn of the main looper leaves the app's own threads; the looper's clock follows real time. */
    private static final long TURN_MS = 10;

    /** One activity of the task, or a screen of another app standing on top of it. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final String outside;
        final Entry caller;
        final int requestCode;
        ShadowActivity.PermissionsRequest answered;

        Entry(ActivityController<? extends Activity> controller, String outside, Entry caller, int requestCode) {
            this.controller = controller;
            this.outside = outside;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    /** The picture of the screen last drawn. */
    private Bitmap frame;
    /** Surface callbacks already told that their surface exists. */
    private final java.util.Set<SurfaceHolder.Callback> surfaced = Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /** The application the phone's media services were put in place for. */
    private static Application mediaReady;

    private AppHost() {
    }

    /** Launches the app as the launcher does: the activity of its MAIN/LAUNCHER intent, in a new task. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        if (mediaReady != host.app) {
            HostMedia.install();
            HostMediaStore.install();
            installShareApps();
            mediaReady = host.app;
        }
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.start(launcher, null, -1);
        host.sweep();
        return host;
    }

    /** Installs a web browser on the phone: web pages (ACTION_VIEW of http and https) open in it. */
    public static void installBrowser() {
        ComponentName browser = new ComponentName("standin.browser", "standin.browser.Browser");
        android.content.IntentFilter pages = new android.content.IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addCategory(Intent.CATEGORY_BROWSABLE);
        pages.addDataScheme("http");
        pages.addDataScheme("https");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, pages);
    }

    /**
     * Installs the apps the app's setting offers for sharing (share_apps_*), as the phone holds them: each takes
     * ACTION_SEND of the types it is offered for (images for photo and map, videos for video), under a readable name.
     */
    private static void installShareApps() {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        java.util.Map<String, android.content.IntentFilter> sends = new java.util.LinkedHashMap<>();
        String[][] offers = {{"share_apps_photo", "image/*"}, {"share_apps_map", "image/*"}, {"share_apps_video", "video/*"}};
        for (String[] offer : offers) {
            String[] names = jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties.getInstance().getStringArray(offer[0]);
            for (String name : names == null ? new String[0] : names) {
                try {
                    sends.computeIfAbsent(name, n -> new android.content.IntentFilter(Intent.ACTION_SEND)).addDataType(offer[1]);
                } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        for (java.util.Map.Entry<String, android.content.IntentFilter> app : sends.entrySet()) {
            android.content.pm.ActivityInfo share = new android.content.pm.ActivityInfo();
            share.packageName = app.getKey();
            share.name = app.getKey() + ".ShareActivity";
            String last = app.getKey().substring(app.getKey().lastIndexOf('.') + 1);
            share.nonLocalizedLabel = "gm".equals(last) ? "Gmail" : "mms".equals(last) ? "Messages" : "youtube".equals(last) ? "YouTube"
                    : Character.toUpperCase(last.charAt(0)) + last.substring(1);
            packages.addOrUpdateActivity(share);
            packages.addIntentFilterForActivity(new ComponentName(share.packageName, share.name), app.getValue());
        }
    }

    /** The activity in the foreground, or null when another app's screen or nothing is there. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Whether any activity of the app is still running. */
    public boolean isRunning() {
        return !stack.isEmpty();
    }

    /** Lets the app run for the given time. */
    public void run(long millis) {
        runUntil(millis, () -> false);
    }

    /** Lets the app run until the condition holds or the time is up; tells which. The looper's clock keeps pace with real time. */
    public boolean runUntil(long millis, BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + millis;
        long last = System.nanoTime();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            sweep();
            drawFrame();
            if (done.getAsBoolean()) {
                return true;
            }
            if (SystemClock.uptimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(TURN_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, (now - last) / 1_000_000)));
            last = now;
        }
    }

    /** As the display does, draws the screen when it changed, which also moves its scroll animations (a drawer opening). */
    private void drawFrame() {
        Activity top = top();
        View screen = top == null ? null : top.getWindow().getDecorView();
        if (screen == null || !screen.isDirty() || screen.getWidth() <= 0 || screen.getHeight() <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
            frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        }
        screen.draw(new Canvas(frame));
    }

    /** Runs until the foreground activity is of the given class. */
    public boolean runUntilTop(long millis, Class<? extends Activity> activityClass) {
        return runUntil(millis, () -> activityClass.isInstance(top()));
    }

    // ------------------------------------------------------------------ what a user does

    /** Taps the view with the given id name or shown text (in the top dialog first, then the screen). */
    public void tap(String idOrText) {
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && AccountPicker.ACTION_CHOOSE_ACCOUNT.equals(top.outside)) {
            chooseAccount(top, idOrText);
            return;
        }
        tap(find(idOrText));
    }

    /** On the account chooser, picks the device's Google account of that name: the chooser hands it to its caller. */
    private void chooseAccount(Entry chooser, String name) {
        for (Account account : AccountManager.get(app).getAccountsByType("com.google")) {
            if (account.name.equals(name)) {
                leave(chooser, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
                shadowOf(Looper.getMainLooper()).idle();
                sweep();
                return;
            }
        }
        throw new IllegalArgumentException("nothing shown as '" + name + "' on\n" + describe());
    }

    /** Taps a view: an item of a list or grid is picked through its list, anything else is clicked. */
    public void tap(View view) {
        ViewParent parent = view.getParent();
        View row = view;
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (!target.isEnabled()) {
                throw new IllegalStateException(view + " is disabled");
            }
            target.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Moves a finger over a view from one point to another (the same point: a tap), in the view's coordinates. */
    public void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        for (MotionEvent e : new MotionEvent[] {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0)}) {
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Taps day n of the calendar shown, on its number where the calendar draws it, as a finger would. */
    public void tapDay(int day) {
        View calendar = top() == null ? null : search(top().getWindow().getDecorView(), v -> v instanceof MonthlyCalendarView);
        PointF number = calendar == null ? null : new DrawnDays(calendar).numbers.get(day);
        if (number == null) {
            throw new IllegalArgumentException("no day " + day + " shown on\n" + describe());
        }
        int[] at = new int[2];
        calendar.getLocationInWindow(at);
        swipe(top().getWindow().getDecorView(), at[0] + number.x, at[1] + number.y, at[0] + number.x, at[1] + number.y);
    }

    /** Types text into the field with the given id name or shown text, replacing what it holds. */
    public void type(String idOrText, String text) {
        View view = find(idOrText);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("'" + idOrText + "' is no text field");
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Scrolls the view with the given id name or shown text to its end, as a user swipes through it. */
    public void scrollToEnd(String idOrText) {
        View view = find(idOrText);
        View content = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 ? ((ViewGroup) view).getChildAt(0) : view;
        view.scrollTo(view.getScrollX(), Math.max(0, content.getBottom() - view.getHeight()));
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Picks the options menu item of the top activity with the given title or id name ("home" = the up button). */
    public void menu(String titleOrId) {
        Activity activity = requireTop();
        // the options menu as the action bar builds it
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem picked = null;
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (titleOrId.equals(String.valueOf(item.getTitle())) || titleOrId.equals(idName(item.getItemId()))) {
                picked = item;
            }
        }
        if (picked != null) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, picked);
        } else if (titleOrId.equals("home")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else {
            throw new IllegalArgumentException("no menu item '" + titleOrId + "' on " + activity.getClass().getSimpleName());
        }
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Presses the Back key: the top dialog gets it first, then the screen; another app's screen is left. */
    public void back() {
        Entry top = stack.get(stack.size() - 1);
        if (top.outside != null) {
            leave(top, null);
        } else {
            Dialog dialog = topDialog();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    top.activity().dispatchKeyEvent(key);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Leaves another app's screen for the app's screen below it; a result (RESULT_OK) goes to the caller when it is below. */
    private void leave(Entry outside, Intent result) {
        stack.remove(outside);
        Entry below = stack.get(stack.size() - 1);
        below.controller.restart();
        if (result != null && outside.caller == below) {
            shadowOf(below.activity()).callOnActivityResult(outside.requestCode, Activity.RESULT_OK, result);
        }
        below.controller.resume();
        reportTasks();
    }

    /** Throws the exception on the main thread and, as the runtime does when a thread dies of one, hands it to the thread's handler. */
    public void crash(RuntimeException crash) {
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            throw crash;
        });
        try {
            run(100);
        } catch (RuntimeException thrown) {
            if (thrown != crash) {
                throw thrown;
            }
            Thread main = Looper.getMainLooper().getThread();
            main.getUncaughtExceptionHandler().uncaughtException(main, thrown);
            return;
        }
        throw new IllegalStateException("the crash did not reach the main thread");
    }

    // ------------------------------------------------------------------ what the user sees

    /** The foreground screen: the activity (or other app), its title, the texts of its visible views, and dialogs on top. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        if (stack.isEmpty()) {
            return "[the app has ended]";
        }
        Entry top = stack.get(stack.size() - 1);
        if (top.outside != null) {
            StringBuilder screen = new StringBuilder("[another app's screen: " + top.outside + "]");
            for (Account account : AccountPicker.ACTION_CHOOSE_ACCOUNT.equals(top.outside)
                    ? AccountManager.get(app).getAccountsByType("com.google") : new Account[0]) {
                screen.append("\n  ").append(account.name);
            }
            return screen.toString();
        }
        Activity activity = top.activity();
        text.append('[').append(activity.getClass().getSimpleName()).append(']');
        describe(activity.getWindow().getDecorView(), text, "\n  ");
        for (Dialog dialog : shownDialogs()) {
            text.append("\n  {dialog}");
            describe(dialog.getWindow().getDecorView(), text, "\n    ");
        }
        return text.toString();
    }

    /** The dialog shown on top, or null. */
    public Dialog topDialog() {
        List<Dialog> dialogs = shownDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** Whether a view with this id name or text is shown (screen or dialog). */
    public boolean shows(String idOrText) {
        return findOrNull(idOrText) != null;
    }

    /** The dialogs showing on the foreground activity's window, oldest first. */
    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !shown.contains(dialog) && ownerOf(dialog) == top()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void describe(View view, StringBuilder text, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            TextView label = (TextView) view;
            text.append(indent);
            if (view instanceof CompoundButton) {
                text.append(((CompoundButton) view).isChecked() ? "(x) " : "( ) ");
            }
            text.append(view instanceof EditText ? "[" + label.getText() + "]" : label.getText().toString().replace("\n", " / "));
            if (!view.isEnabled()) {
                text.append(" (disabled)");
            }
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable && ((ImageView) view).getImageAlpha() > 0) {
            // a picture the app made or read while running (an icon from its resources is no picture)
            Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (picture != null && shadowOf(picture).getCreatedFromResId() <= 0) {
                text.append(indent).append("(picture ").append(picture.getWidth()).append('x').append(picture.getHeight()).append(')');
            }
        }
        if (view instanceof MonthlyCalendarView) {
            text.append(indent).append("(days with a report: ").append(new DrawnDays(view).marks.entrySet().stream()
                    .map(mark -> mark.getKey() + " " + mark.getValue()).collect(Collectors.joining(", "))).append(')');
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            text.append(indent).append("page ").append(pager.getCurrentItem() + 1).append('/').append(pager.getAdapter().getCount());
        }
        for (View child : shownChildren(view)) {
            describe(child, text, indent);
        }
    }

    /** The children of a view group that can be seen: a closed drawer's are not. */
    private static List<View> shownChildren(View view) {
        List<View> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(group instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0
                        && !((DrawerLayout) group).isDrawerOpen(child))) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * What a calendar shows, read from its drawing: where each day's number is drawn (the middle of its digits), and
     * the mark drawn in a day's cell (the number drawn lowest, then rightmost, above and left of the mark's middle),
     * named by its resource.
     */
    private static final class DrawnDays extends Canvas {
        final Map<Integer, PointF> numbers = new TreeMap<>();
        final Map<Integer, String> marks = new TreeMap<>();

        DrawnDays(View calendar) {
            super(Bitmap.createBitmap(Math.max(1, calendar.getWidth()), Math.max(1, calendar.getHeight()), Bitmap.Config.ARGB_8888));
            calendar.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            if (text.matches("\\d+")) {
                float width = paint.measureText(text);
                PointF middle = new PointF(x + (paint.getTextAlign() == Paint.Align.LEFT ? width / 2
                        : paint.getTextAlign() == Paint.Align.RIGHT ? -width / 2 : 0), y + (paint.ascent() + paint.descent()) / 2);
                numbers.put(Integer.valueOf(text), middle);
            }
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            Map.Entry<Integer, PointF> cell = null;
            for (Map.Entry<Integer, PointF> number : numbers.entrySet()) {
                PointF at = number.getValue();
                if (at.y <= dst.top && at.x <= dst.centerX() && (cell == null || at.y > cell.getValue().y
                        || (at.y == cell.getValue().y && at.x > cell.getValue().x))) {
                    cell = number;
                }
            }
            int resource = shadowOf(bitmap).getCreatedFromResId();
            if (cell != null) {
                marks.put(cell.getKey(), resource > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resource) : "mark");
            }
        }
    }

    private View find(String idOrText) {
        View view = findOrNull(idOrText);
        for (AbsListView list : lists(top() == null ? null : top().getWindow().getDecorView(), new ArrayList<>())) {
            // as a user scrolls a list to find a row
            for (int position = 0; view == null && topDialog() == null && position < list.getCount(); position++) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idle();
                view = findOrNull(idOrText);
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shown as '" + idOrText + "' on\n" + describe());
        }
        return view;
    }

    private static List<AbsListView> lists(View view, List<AbsListView> found) {
        if (view != null && view.isShown()) {
            if (view instanceof AbsListView) {
                found.add((AbsListView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    lists(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
        return found;
    }

    private View findOrNull(String idOrText) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = shownDialogs();
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View found = search(root, idOrText);
            if (found != null) {
                return found;
            }
            if (!dialogs.isEmpty() && root == dialogs.get(0).getWindow().getDecorView()) {
                return null; // a dialog on top takes the input
            }
        }
        return null;
    }

    private View search(View view, String idOrText) {
        return search(view, v -> idOrText.equals(idName(v.getId()))
                || (v instanceof TextView && idOrText.contentEquals(((TextView) v).getText())));
    }

    /** The first shown view (depth first) that is wanted, or null. */
    private static View search(View view, java.util.function.Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        for (View child : shownChildren(view)) {
            View found = search(child, wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String idName(int id) {
        if (id == View.NO_ID || (id >>> 24) != 0x7F) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Activity requireTop() {
        Activity top = top();
        if (top == null) {
            throw new IllegalStateException("no activity of the app is in the foreground");
        }
        return top;
    }

    // ------------------------------------------------------------------ the activity manager's part

    private void start(Intent intent, Entry caller, int requestCode) {
        Entry covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // another app's screen (settings, browser, share target): the app's screen goes to the background
            pause(covered);
            stop(covered);
            stack.add(new Entry(null, intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getType() != null ? " " + intent.getType() : "")
                    + (component != null ? " to " + component.flattenToShortString() : "")
                    + (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null ? " with " + intent.getParcelableExtra(Intent.EXTRA_STREAM)
                            + ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 ? " (not allowed to read it)" : "") : ""),
                    caller, requestCode));
            reportTasks();
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(component.getClassName(), true, app.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component, e);
        }
        pause(covered);
        Entry entry = new Entry(Robolectric.buildActivity(activityClass, intent), null, caller, requestCode);
        stack.add(entry);
        reportTasks();
        entry.controller.setup();
        stop(covered);
    }

    private static void pause(Entry entry) {
        if (entry != null && entry.controller != null && !entry.activity().isFinishing()) {
            entry.controller.pause();
        }
    }

    private static void stop(Entry entry) {
        if (entry != null && entry.controller != null && !entry.activity().isFinishing()) {
            entry.controller.stop();
        }
    }

    /** Acts on what the app asked of the activity manager since the last look: starts, finishes, permission requests. */
    private void sweep() {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            Entry top = stack.get(stack.size() - 1);
            ShadowActivity.IntentForResult started = top.controller == null ? null
                    : shadowOf(top.activity()).getNextStartedActivityForResult();
            if (started != null) {
                Context starter = HostInstrumentation.STARTERS.poll();
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    // the system's permission dialog is answered below
                    Entry caller = top;
                    for (Entry entry : stack) {
                        if (entry.activity() != null && entry.activity() == starter) {
                            caller = entry;
                        }
                    }
                    start(started.intent, caller, started.requestCode);
                }
                changed = true;
                continue;
            }
            for (Entry entry : new ArrayList<>(stack)) {
                if (entry.activity() != null && stack.contains(entry) && entry.activity().isFinishing()) {
                    finish(entry);
                    changed = true;
                    break;
                }
            }
            if (!changed && top.controller != null) {
                changed = answerPermissions(top);
            }
        }
        Activity top = top();
        if (top != null) {
            createSurfaces(top.getWindow().getDecorView());
        }
    }

    /** As the window compositor does, gives the shown surface views of the screen their surface (once each). */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (surfaced.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void finish(Entry entry) {
        if (HostActivity.AFFINITY_FINISHED.remove(entry.activity())) {
            // finishAffinity: the activities of the task below it end too
            for (Entry below : new ArrayList<>(stack.subList(0, stack.indexOf(entry)))) {
                if (below.controller != null && !below.activity().isFinishing()) {
                    below.activity().finish();
                }
            }
        }
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        stack.remove(entry);
        if (wasTop) {
            entry.controller.pause();
            Entry next = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (next != null && next.controller != null && !next.activity().isFinishing()) {
                reportTasks();
                next.controller.restart();
                if (entry.requestCode >= 0 && entry.caller == next) {
                    shadowOf(next.activity()).callOnActivityResult(entry.requestCode,
                            shadowOf(entry.activity()).getResultCode(), shadowOf(entry.activity()).getResultIntent());
                }
                next.controller.resume();
            }
            entry.controller.stop();
        }
        entry.controller.destroy();
        reportTasks();
    }

    /** Answers a permission request as a user who grants it: the system's dialog covers the screen meanwhile. */
    private boolean answerPermissions(Entry entry) {
        ShadowActivity.PermissionsRequest request = shadowOf(entry.activity()).getLastRequestedPermission();
        if (request == null || request == entry.answered) {
            return false;
        }
        entry.answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        entry.controller.pause();
        entry.activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        entry.controller.resume();
        return true;
    }

    /** Tells ActivityManager.getRunningTasks about the task: its base and top activity. */
    private void reportTasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = componentOf(stack.get(0));
            task.topActivity = componentOf(stack.get(stack.size() - 1));
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private ComponentName componentOf(Entry entry) {
        return entry.controller == null ? new ComponentName("android", "outside")
                : new ComponentName(app, entry.activity().getClass());
    }
}
