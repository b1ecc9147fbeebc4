/*
 * Checks the script-log list on the main screen under Robolectric by launching MainActivity and
 * reading the ListView lv_main_scriptlog. The first test writes two log files under the app's
 * files directory before launch, so the rows come from files present at startup. It then switches
 * to manage mode and selects a row. The second test launches with no files written and expects an
 * empty list.
 */
package com.zalrezo.elfin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.adpter.ScriptLogListViewAdapter;
import com.zalrezo.elfin.constant.APPConstant;
import com.zalrezo.elfin.entity.ScriptLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

@RunWith(RobolectricTestRunner.class)
public class ScriptLogListTest {

    @Test
    public void listsLogFilesAndSelectsThemInManageMode() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), APPConstant.LOG_DIR);
        dir.mkdirs();
        // A file of 1229 bytes shows as 1.2KB (1229 / 1024 ≈ 1.20) and one of 2048 bytes as 2.0KB,
        // so these two sizes check the one-decimal KB text.
        Files.write(new File(dir, "a.log").toPath(), new byte[1229]);
        Files.write(new File(dir, "b.log").toPath(), new byte[2048]);
        MainActivity main = AppHost.<MainActivity>launch().get();
        ListView list = main.findViewById(R.id.lv_main_scriptlog);
        assertEquals("a.log 1.2KB arrow", row(list, 0));
        assertEquals("b.log 2.0KB arrow", row(list, 1));

        main.findViewById(R.id.tb_main_manage).performClick();
        // Running queued main-looper work applies the manage-mode change before a row's checkbox
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.cb_listviewitem_scriptlog_select).performClick();
        assertTrue(((ScriptLog) list.getItemAtPosition(0)).isSelect());
        ((ScriptLogListViewAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.log 1.2KB checked", row(list, 0));
        assertEquals("b.log 2.0KB unchecked", row(list, 1));
    }

    @Test
    public void absentLogFolderGivesEmptyList() throws Exception {
        MainActivity main = AppHost.<MainActivity>launch().get();
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_main_scriptlog)).getCount());
    }

    /**
     * Reduces a row to "name size mark", where mark is "arrow" if the arrow image is shown,
     * otherwise "checked" or "unchecked" if the checkbox is shown, otherwise "none". For example,
     * row 0 gives "a.log 1.2KB checked" once it is selected in manage mode.
     */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        CheckBox select = row.findViewById(R.id.cb_listviewitem_scriptlog_select);
        String mark = row.findViewById(R.id.img_listviewitem_scriptlog_select).isShown() ? "arrow"
                : select.isShown() ? (select.isChecked() ? "checked" : "unchecked") : "none";
        return ((TextView) row.findViewById(R.id.tv_listviewitem_scriptlog_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_listviewitem_scriptlog_size)).getText() + " " + mark;
    }
}
