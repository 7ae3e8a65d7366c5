/*
 * Hands out serial numbers from 1 to 65535 in a cycle, without locks, using compare-and-set.
 */
package com.netease.cc.common.tcp.helper;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadSafeCounter
{
    private static final AtomicInteger counterVal = new AtomicInteger(1);

    // counter递增，达到65536后，重新回到1
    public static int next()
    {
        while (true)
        {
            int existingValue = counterVal.get();
            // Returns the current value and stores the next one; 65535 + 1 mod 65536 is 0, which
            // becomes 1, so 0 is never issued. If another thread changed the value first, the CAS
            // fails and the loop retries.
            int newValue = (existingValue + 1) % 0x10000;

            if (newValue == 0)
                newValue = 1;

            if (counterVal.compareAndSet(existingValue, newValue))
            {
                return existingValue;
            }
        }
    }
}
