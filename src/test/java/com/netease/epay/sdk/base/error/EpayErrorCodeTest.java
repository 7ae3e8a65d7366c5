/*
 * Checks that SdkConfig.init loads the error-code mapping, so that appending a standard code also
 * queues an EPayErrorInfo watch. It also checks that a code lookup made while MappingErrorManager
 * has no instance returns promptly with the raw code rather than blocking.
 */
package com.netease.epay.sdk.base.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.epay.sdk.base.EpayTestSupport;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EpayErrorCodeTest {

    @Test
    public void codesAreMappedFromErrorCodeJsonAndReported() {
        // The eaten list keeps entries from earlier tests, so the count is taken first and the new
        // watch is found as the last entry.
        int before = PacManHelper.getEaten().size();
        SdkConfig.init(RuntimeEnvironment.getApplication());
        assertEquals("网络错误[FC0006]", ErrorCodeUtil.appendStdCodeIfNeed("FC0006", "网络错误"));
        // The report is added asynchronously, so the test waits for the list to grow past the
        // earlier size.
        EpayTestSupport.await(() -> PacManHelper.getEaten().size() > before);
        List<Watch> eaten = PacManHelper.getEaten();
        Watch watch = eaten.get(eaten.size() - 1);
        assertEquals("EPayErrorInfo", watch.action);
        assertEquals("FC0006", watch.extras.get("stdCode"));
        assertEquals("FC0006", watch.extras.get("rawCode"));
        assertEquals("3", watch.extras.get("level"));
        // A code absent from the table has no mapping level.
        assertNull(MappingErrorManager.getInstance().getMappingLevel("FC9999"));
    }

    @Test
    public void lookupBeforeTheTableLoadStartsAnswersAtOnce() throws Exception {
        // The singleton is cleared through reflection so that getInstance has to build a fresh
        // manager during the lookup.
        Field instance = MappingErrorManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object loaded = instance.get(null);
        instance.set(null, null);
        try {
            // The lookup runs on a daemon thread with a 5-second limit, so a lookup that waited on
            // the table load fails the test instead of hanging it.
            FutureTask<String> lookup = new FutureTask<>(() -> MappingErrorManager.getInstance().getMappingCode("FC0006"));
            Thread thread = new Thread(lookup);
            thread.setDaemon(true);
            thread.start();
            assertEquals("FC0006", lookup.get(5, TimeUnit.SECONDS));
        } finally {
            // Putting the loaded instance back keeps the mapping available to later tests.
            instance.set(null, loaded);
        }
    }
}
