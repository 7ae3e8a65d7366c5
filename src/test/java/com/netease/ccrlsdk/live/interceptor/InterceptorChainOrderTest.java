/*
 * Checks InterceptorChain's order and ending with fake steps that log their run and park their
 * callback in pending, so the test decides when and how each step answers. The chain's callback
 * logs each progress report and the final success or failure into the same list as the steps. The
 * asserted log shows the order of progress reports, step runs and the final result.
 * OpenLiveChain.lastStatus is compared after each run.
 */
package com.netease.ccrlsdk.live.interceptor;

import static org.junit.Assert.assertEquals;

import com.netease.ccrlsdk.live.OpenLiveChain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterceptorChainOrderTest {

    /**
     * One shared log for step runs and chain reports, so their relative order can be asserted.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Indexed by step: pending.get(i) answers step s{i}, and exists only once that step has run.
     */
    private final List<Interceptor.Callback> pending = new ArrayList<>();

    /** Records its run and keeps the callback, so the test answers for it. */
    private Interceptor step(final String name) {
        return new Interceptor() {
            @Override
            public void intercept(Callback callback) {
                log.add(name);
                pending.add(callback);
            }

            @Override
            public void release() {
            }
        };
    }

    /**
     * Builds steps named s0 to s{steps-1}; onStart is ignored and not logged.
     */
    private InterceptorChain chain(int steps) {
        List<Interceptor> list = new ArrayList<>();
        for (int i = 0; i < steps; i++) {
            list.add(step("s" + i));
        }
        InterceptorChain chain = new InterceptorChain(list);
        chain.callback = new InterceptorChain.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int passed, int total) {
                log.add(passed + "/" + total);
            }

            @Override
            public void onSuccess() {
                log.add("success");
            }

            @Override
            public void onFail(String tip, boolean showTip, boolean canRetry) {
                log.add("fail:" + tip + ":" + showTip);
            }
        };
        return chain;
    }

    @Test
    public void runsInOrderAndEndsInSuccess() {
        chain(3).start();
        pending.get(0).onSuccess();
        pending.get(1).onSuccess();
        pending.get(2).onSuccess();
        // Progress "k/3" is reported before step sk runs; the last success gives "success", with
        // no "3/3".
        assertEquals(Arrays.asList("0/3", "s0", "1/3", "s1", "2/3", "s2", "success"), log);
        // In both tests lastStatus equals the number of steps that succeeded: 3 here.
        assertEquals(3, OpenLiveChain.lastStatus);
    }

    @Test
    public void stopsAtFirstFailureAndIgnoresLateAnswers() {
        chain(3).start();
        pending.get(0).onSuccess();
        // The failure reaches the chain with its tip and showTip as given: "fail:tip:false".
        pending.get(1).onFail("tip", false, true);
        // a second answer of a failed or passed step changes nothing
        pending.get(1).onSuccess();
        pending.get(0).onSuccess();
        pending.get(1).onFail("again", true, true);
        // s2 never ran and nothing was logged after the first failure.
        assertEquals(Arrays.asList("0/3", "s0", "1/3", "s1", "fail:tip:false"), log);
        // Only s0 had succeeded, so lastStatus is 1.
        assertEquals(1, OpenLiveChain.lastStatus);
    }
}
