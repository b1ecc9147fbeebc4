/*
 * Runs the whole engine path under Robolectric. Before each test, AppHost leaves the main screen
 * so the toolbar exists, and the test notes how long target/engine.log already is. Engine effects
 * are then checked only in the text appended after that point. Runs go through RootShell using the
 * su command named by the rootipc.su property. The tests read both the app's STATE_SCRIPT and
 * MQRunner's state, waiting with AppHost.waitFor while the main looper runs. After each test,
 * every engine process is killed through MqAgent and the su property is restored.
 */
package com.zalrezo.elfin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalrezo.elfin.floatview.FloatViewToolBar;
import com.zalrezo.mobileanjian.ipc.LocalServerHandler;
import com.zalrezo.mobileanjian.ipc.MQRunner;
import com.zalrezo.mobileanjian.ipc.MqAgent;
import com.zalrezo.mobileanjian.ipc.RootShell;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.stuff.Script4Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oomiojmiojcom.bgaibddcboen.tssyjj.R;

/** The script engine stand-in from stubs/, started through the su and app_process stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private static final Path ENGINE_LOG = Paths.get("target/engine.log");
    /**
     * Read once when the class loads, before any test changes the property, so stopAll can put it
     * back.
     */
    private static final String SU = System.getProperty(RootShell.SU_SETTING);

    private AppContext app;
    private FloatViewToolBar toolbar;
    private int logStart;

    @Before
    public void leaveMain() throws Exception {
        app = AppHost.leaveMain();
        toolbar = app.floatViewToolBar;
        // Offset into the shared log, so that lines from earlier tests are cut off by engineLog.
        logStart = engineLog().length();
    }

    @After
    public void stopAll() {
        MqAgent.getInstance().killAll();
        System.setProperty(RootShell.SU_SETTING, SU);
    }

    private String engineLog() {
        try {
            // A missing log counts as empty text.
            return Files.exists(ENGINE_LOG) ? Files.readString(ENGINE_LOG).substring(logStart) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private int received(String pkg) {
        // A limit of -1 keeps trailing empty pieces, so n occurrences always give n+1 pieces. For
        // example, "xAyA" split on "A" gives ["x","y",""], length 3, count 2.
        return engineLog().split("received " + pkg, -1).length - 1;
    }

    private void runScript() throws Exception {
        app.runScript();
        // STATE_SCRIPT becomes 2 only when the engine's RUN_SCRIPT_OK reaches AppContext's status
        // Handler.
        AppHost.waitFor(() -> app.STATE_SCRIPT == 2);
    }

    @Test
    public void runButtonStartsEngineAsRootRunsScriptOnceAndStopButtonStopsIt() throws Exception {
        toolbar.findViewById(R.id.iv_floatview_run).performClick();
        AppHost.waitFor(() -> app.STATE_SCRIPT == 2);
        // A second run click while running is expected to send no new run, and the stop click
        // exactly one cmd 4.
        toolbar.findViewById(R.id.iv_floatview_run).performClick();
        toolbar.findViewById(R.id.iv_floatview_stop).performClick();
        AppHost.waitFor(() -> app.STATE_SCRIPT == 1);
        String lcPath = new File(app.getFilesDir(), "script.lc").getAbsolutePath();
        // The expected package text has the copied script's absolute path as its first arg2, which
        // ties the run to the copy made by runScript.
        assertEquals(1, received("cmd: 1 arg1: 0 arg1: 1 arg2: \"" + lcPath + "\" arg2: \"\" arg2: \"\" arg2: \"\" arg4: \"\" "));
        assertEquals(1, received("cmd: 4 "));
    }

    @Test
    public void unreadableScriptShowsEngineMessageAndFailsRun() throws Exception {
        // A first run proves the engine is up, so the later failure can only come from the
        // unreadable path.
        runScript();
        Script4Run missing = new Script4Run();
        missing.lcPath = "/nonexistent/script.lc";
        // MqAgent is called directly because AppContext.runScript always sends its own copied
        // path.
        MqAgent.getInstance().runScript(missing);
        AppHost.waitFor(() -> app.STATE_SCRIPT == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(missing.lcPath));
    }

    @Test
    public void pauseAndResumeReachEngineOnlyWhileLocalServerRuns() throws Exception {
        runScript();
        assertTrue(MqAgent.getInstance().pauseScript());
        assertTrue(MqAgent.getInstance().resumeScript());
        AppHost.waitFor(() -> received("cmd: 2 ") == 1 && received("cmd: 3 ") == 1);
        // Once every engine is killed, both calls are expected to return false.
        MqAgent.getInstance().killAll();
        assertFalse(MqAgent.getInstance().pauseScript());
        assertFalse(MqAgent.getInstance().resumeScript());
    }

    @Test
    public void firstScreenshotStartsEngineAndSendsBothNumbers() throws Exception {
        // No run came first, so the screenshot request itself has to start the engine, and cmd 24
        // must carry 7 then 3.
        MqAgent.getInstance().screenShot(7, 3);
        AppHost.waitFor(() -> received("cmd: 24 arg1: 7 arg1: 3 ") == 1);
    }

    @Test
    public void rotationMovesToolbarAndReachesEngine() throws Exception {
        runScript();
        // Switching the qualifiers to landscape and calling onConfigurationChanged by hand acts as
        // a rotation. The toolbar's x is then expected to equal the new screen width.
        RuntimeEnvironment.setQualifiers("+land");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertTrue(app.widthPixels > app.heightPixels);
        assertEquals(app.widthPixels, toolbar.getLayoutParams().x);
        AppHost.waitFor(() -> received("cmd: 15 arg1: ") == 1);
    }

    @Test
    public void exitEndsEngineAndNextRunStartsAnother() throws Exception {
        runScript();
        // Ending the engine closes its socket, and LocalServer then resets MQRunner to NOT_START.
        // The next run must start a fresh engine, which gives a second cmd 1 in the log.
        MqAgent.getInstance().killRootPs();
        AppHost.waitFor(() -> MQRunner.getInstance().getState() == MQRunner.State.NOT_START);
        app.runScript();
        AppHost.waitFor(() -> received("cmd: 1 ") == 2);
    }

    @Test
    public void rootWithoutEngineFailsRun() {
        // Sets up a root-granted, idle engine that is not actually connected. The run is expected
        // to fail at once and put STATE_SCRIPT back to 1 once the main looper runs.
        MQRunner.getInstance().setRootState(MQRunner.RootState.OBTAINED);
        MQRunner.getInstance().setState(MQRunner.State.IDLE);
        app.STATE_SCRIPT = 2;
        app.runScript();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.STATE_SCRIPT);
    }

    @Test
    public void runAndScreenshotWhileAskingRootAnswerAskingRoot() {
        // With root marked ASKING, both a run and a screenshot are expected to post ASKING_ROOT
        // straight away. hasMessages is checked before idling, while the message is still queued.
        MQRunner.getInstance().setRootState(MQRunner.RootState.ASKING);
        Handler status = MqAgent.getInstance().getHanderS();
        app.runScript();
        assertTrue(status.hasMessages(Command.ASKING_ROOT));
        shadowOf(Looper.getMainLooper()).idle();
        MqAgent.getInstance().screenShot(1, 1);
        assertTrue(status.hasMessages(Command.ASKING_ROOT));
    }

    @Test
    public void refusedSuShowsNoRootToast() throws Exception {
        // A su path that does not exist makes ProcessBuilder.start throw, so askRoot returns false
        // and RootShell sends ROOT_REFUSED.
        System.setProperty(RootShell.SU_SETTING, "/nonexistent/su");
        app.runScript();
        AppHost.waitFor(() -> "精灵没有获得root权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MQRunner.RootState.REFUSED, MQRunner.getInstance().getRootState());
        Thread.sleep(3500); // the MonitorThread's wait ends without a run
    }

    @Test
    public void engineThatNeverConnectsFailsStartAndLaterRunsSayIt() throws Exception {
        System.setProperty(RootShell.SU_SETTING, "sh"); // root, but no app_process to start the engine
        // Preset to 2 so that the wait below can pass only once a start failure resets it to 1.
        app.STATE_SCRIPT = 2;
        app.runScript();
        AppHost.waitFor(() -> app.STATE_SCRIPT == 1);
        assertEquals(MQRunner.State.START_FAILED, MQRunner.getInstance().getState());
        assertEquals("启动异常，脚本无法正常运行", ShadowToast.getTextOfLatestToast());
        // With the state at START_FAILED, a further run is expected to show the other toast at
        // once, without waiting for an engine.
        app.runScript();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("精灵启动异常，脚本无法正常运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesShowWithTheirDurationOrTheDefault() {
        Handler prompts = MqAgent.getInstance().getHanderA();
        // arg1 -1 is expected to fall back to the handler's default duration, and LENGTH_SHORT to
        // be kept as given.
        prompts.obtainMessage(Command.SHOW_MESSAGE, -1, 0, "a").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalServerHandler.DEFALT_TOAST_TIME, ShadowToast.getLatestToast().getDuration());
        prompts.obtainMessage(Command.SHOW_MESSAGE, Toast.LENGTH_SHORT, 0, "b").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
