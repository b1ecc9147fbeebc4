/*
 * Checks the floating toolbar that AppContext.showFloatView attaches once AppHost has left the
 * main screen. Positions are read from the toolbar's window layout params, and clicks and touches
 * are dispatched straight to its views. The tests cover the start position, the main button and
 * how the toolbar comes back, the arrow that folds the tool strip, the info dialog, and placement
 * by setPostion and by dragging.
 */
package com.zalrezo.elfin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.floatview.FloatViewToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

@RunWith(RobolectricTestRunner.class)
public class FloatViewToolBarTest {

    private AppContext app;
    private FloatViewToolBar toolbar;

    @Before
    public void leaveMain() throws Exception {
        app = AppHost.leaveMain();
        toolbar = app.floatViewToolBar;
    }

    @Test
    public void leavingMainShowsToolbarAtRightEdgeMidHeight() {
        assertNotNull(toolbar.getParent());
        // The toolbar starts at the right edge, centred vertically. On a 480x800 screen a 60x200
        // toolbar sits at x 420, y 300.
        assertEquals(app.widthPixels - toolbar.getLayoutParams().width, toolbar.getLayoutParams().x);
        assertEquals(app.heightPixels / 2 - toolbar.getLayoutParams().height / 2, toolbar.getLayoutParams().y);
    }

    @Test
    public void mainButtonBringsBackMainAndHidesToolbarUntilMainIsLeftAgain() {
        // Another app's activity is reported on top, so MainActivity is not in front when the main
        // button is clicked.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("other.app", "other.app.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        toolbar.findViewById(R.id.iv_floatview_main).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, toolbar.getVisibility());

        // Stopping a fresh MainActivity calls showFloatView again, which must reuse the existing
        // toolbar and make it visible rather than add a second one.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertSame(toolbar, app.floatViewToolBar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void arrowHidesAndShowsToolStrip() {
        ImageView arrow = toolbar.findViewById(R.id.iv_floatview_arrow);
        View tool = toolbar.findViewById(R.id.llyt_floatview_tool);
        // Each click toggles: the first hides the strip and shows the left arrow, the second
        // restores both.
        arrow.performClick();
        assertEquals(View.GONE, tool.getVisibility());
        assertEquals(R.drawable.ic_floatview_arrow_left, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.VISIBLE, tool.getVisibility());
        assertEquals(R.drawable.ic_floatview_arrow_right, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void infoShowsScriptDescriptionUntilOk() {
        toolbar.findViewById(R.id.iv_floatview_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.script_name), shadowOf(dialog).getTitle());
        WebView rtd = dialog.findViewById(R.id.webview_dalog_rtd);
        // The description is loaded as a file URL from the app's assets.
        assertEquals("file:///android_asset/script.rtd", shadowOf(rtd).getLastLoadedUrl());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismiss goes through a message on the main looper, so the looper must run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setPostionPlacesToolbarAndDragMovesIt() {
        // Expected top is 0.4 of the screen height, truncated by the int cast: 320 on an
        // 800-pixel-high screen.
        toolbar.setPostion(0.5f, 1);
        assertEquals((int) (app.heightPixels * 0.4f), toolbar.getLayoutParams().y);
        // Only the movement between move events counts: the second move is 50 pixels lower than
        // the first, so y must grow by exactly 50 whatever the first move did.
        toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 110, 0));
        int y = toolbar.getLayoutParams().y;
        toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 160, 0));
        assertEquals(y + 50, toolbar.getLayoutParams().y);
    }
}
