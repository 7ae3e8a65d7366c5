/*
 * Tests RuntimeCollectManager's four checks (Java crash, native crash, ANR and main-thread block)
 * as set by DefaultConfig.Builder. The AppCrashHandlerRule installs its own default handler before
 * each test and exits the manager afterward. The tests can then tell whether enter replaced that
 * handler, whether a crash reached it, and whether exit restored it. Each check reports to a
 * Recorder disposer, which keeps the last info, extra and care list. Native and ANR reports are
 * produced by calling the handlers' static upcall methods through reflection.
 */
package com.netease.epay.brick.rcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.netease.epay.brick.rcollect.anr.AnrHandler;
import com.netease.epay.brick.rcollect.jni.NativeHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RuntimeCollectManagerTest {

    /**
     * Keeps the last dispose arguments and care list; volatile because crashes and blocks are
     * disposed from other threads.
     */
    static class Recorder extends DefaultDisposer {
        volatile String info;
        volatile Object extra;
        volatile List<String> cares;
        /**
         * Counted down on the first dispose only, so the block test can wait for that first
         * report.
         */
        final CountDownLatch disposed = new CountDownLatch(1);

        @Override
        public void dispose(String info, Object extra) {
            this.info = info;
            this.extra = extra;
            disposed.countDown();
        }

        @Override
        public void foundCareList(List<String> list) {
            cares = list;
        }
    }

    @Rule
    public final AppCrashHandlerRule app = new AppCrashHandlerRule();
    /**
     * The rule field is declared first and so is already set; its handler is the default once
     * before runs, which makes it the handler enter should replace.
     */
    private final Thread.UncaughtExceptionHandler previous = app.handler;
    private final Recorder recorder = new Recorder();

    /**
     * Turns each check on or off explicitly, leaving the other builder defaults as they are.
     */
    private static DefaultConfig.Builder only(boolean java, boolean nativeCrash, boolean anr, boolean block) {
        return DefaultConfig.Builder.create().enableJavaCrashCheck(java).enableNativeCrashCheck(nativeCrash)
                .enableAnrCheck(anr).enableBlockCheck(block);
    }

    /**
     * init comes before enter so the manager has the config when it installs the checks.
     */
    private static void enter(IConfig config) {
        RuntimeCollectManager.getInst().init(config);
        RuntimeCollectManager.getInst().enter(RuntimeEnvironment.getApplication());
    }

    @Test
    public void javaCrashOnThreadIsDisposedWithCaresAndPassedOn() throws Exception {
        IAnalyzer careAnalyzer = new DefaultAnalyzer() {
            @Override
            public List<String> careAbout() {
                // Only names that occur in the crash are expected back: the list is narrowed to
                // IllegalStateException.
                return Arrays.asList("IllegalStateException", "OutOfMemoryError");
            }
        };
        enter(only(true, false, false, false).javaCrashAnalyzer(careAnalyzer).javaDisposer(recorder).build());

        // crashOn joins the thread, so the disposer and the rule's handler have both run before
        // the assertions.
        AppCrashHandlerRule.crashOn("pay-worker", () -> {
            throw new IllegalStateException("pay page gone");
        });

        assertTrue(recorder.info, recorder.info.contains("IllegalStateException: pay page gone"));
        assertTrue(recorder.info.contains("\tat "));
        // The crash is passed on to the handler the manager replaced, and the same Throwable is
        // given to the disposer as extra.
        assertSame(app.passedOn, recorder.extra);
        assertEquals(Arrays.asList("IllegalStateException"), recorder.cares);
    }

    @Test
    public void exitRestoresPreviousHandlerUnlessReplacedSince() {
        // A builder with no enable calls still installs a handler, so the Java check is on by
        // default.
        enter(DefaultConfig.Builder.create().javaDisposer(recorder).build());
        assertNotSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        // all four checks are undone without the native library
        RuntimeCollectManager.getInst().exit();
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());

        enter(only(true, false, false, false).javaDisposer(recorder).build());
        Thread.UncaughtExceptionHandler later = (t, e) -> { };
        // A handler set after enter is not the manager's, so exit leaves it in place instead of
        // restoring the older one.
        Thread.setDefaultUncaughtExceptionHandler(later);
        RuntimeCollectManager.getInst().exit();
        assertSame(later, Thread.getDefaultUncaughtExceptionHandler());
    }

    private static void slowWork(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    // The main Looper runs its own loop (and so its message logging) only in this mode.
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    @Test
    public void mainThreadBlockOverThresholdIsReportedWithStack() throws Exception {
        // Only the block check is on, with a 200 ms threshold.
        enter(only(false, false, false, true).blockThreshold(200).blockDisposer(recorder).build());
        Handler main = new Handler(Looper.getMainLooper());

        main.post(() -> slowWork(20));
        shadowOf(Looper.getMainLooper()).idle();
        // A 20 ms task stays under 200 ms; the 400 ms sleep gives the check time to report if it
        // were going to.
        Thread.sleep(400);
        assertNull(recorder.info);

        main.post(() -> slowWork(700));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.disposed.await(2, TimeUnit.SECONDS));
        // The report names the threshold and carries the stack sampled while slowWork was running.
        assertTrue(recorder.info, recorder.info.startsWith("main thread blocked over 200ms\n"));
        assertTrue(recorder.info.contains("RuntimeCollectManagerTest.slowWork"));
        // The extra is the Looper's ">>>>> Dispatching to " log line for the slow message.
        assertTrue(String.valueOf(recorder.extra).startsWith(">>>>> Dispatching to "));
    }

    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    @Test
    public void configOffRegistersNothing() throws Exception {
        // With all four checks off, the thresholds and disposers given change nothing: no handler
        // is installed and no block is reported.
        enter(only(false, false, false, false).blockThreshold(100).javaDisposer(recorder).blockDisposer(recorder).build());
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());

        new Handler(Looper.getMainLooper()).post(() -> slowWork(400));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder.info);
    }

    // What the absent librcollect.so would call back with.
    private static void upcall(Class<?> cls, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod with setAccessible reaches the private static callback; the null
        // receiver works because the method is static.
        Method m = cls.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(null, args);
    }

    @Test
    public void nativeCrashAndAnrUpcallsReachTheDisposer() throws Exception {
        // Native crash and ANR checks on, with both reporting to the same recorder.
        enter(only(false, true, true, false).nativeDisposer(recorder).anrDisposer(recorder).build());
        File tombstone = File.createTempFile("tombstone", ".txt");
        try (FileOutputStream out = new FileOutputStream(tombstone)) {
            out.write("signal 11 (SIGSEGV)".getBytes());
        }

        upcall(NativeHandler.class, "crashCallback",
                new Class<?>[]{String.class, String.class, boolean.class, boolean.class, String.class},
                tombstone.getPath(), "signal 11 (SIGSEGV)\n", true, true, "main");
        // The report starts with the message, followed by stack lines indented by four spaces; the
        // extra is the tombstone path.
        assertTrue(recorder.info.startsWith("signal 11 (SIGSEGV)\n    at "));
        assertEquals(tombstone.getPath(), recorder.extra);
        byte[] cleaned = Files.readAllBytes(tombstone.toPath());
        // After the report, the tombstone's first byte is 0 where it was the 's' of "signal".
        assertEquals(0, cleaned[0]);

        File traces = File.createTempFile("traces", ".txt");
        Files.write(traces.toPath(), ("----- pid 1 -----\n\"main\" prio=5 tid=1 Blocked\n"
                + "  at com.example.Pay.lock(Pay.java:10)\n\n\"other\" prio=5\n").getBytes());
        upcall(AnrHandler.class, "traceCallback", new Class<?>[]{String.class, String.class}, traces.getPath(), "");
        // Only the "main" thread's block is kept, from its header to the blank line, without the
        // pid line or the "other" thread.
        assertEquals("\"main\" prio=5 tid=1 Blocked\n  at com.example.Pay.lock(Pay.java:10)\n", recorder.info);
        assertEquals(traces.getPath(), recorder.extra);

        RuntimeCollectManager.getInst().exit();
        // Cleared first so that a report left over from before exit cannot make the final
        // assertion pass.
        recorder.info = null;
        upcall(NativeHandler.class, "crashCallback",
                new Class<?>[]{String.class, String.class, boolean.class, boolean.class, String.class},
                tombstone.getPath(), "signal 6", false, false, null);
        // After exit, a native crash upcall no longer reaches the disposer.
        assertNull(recorder.info);
    }
}
