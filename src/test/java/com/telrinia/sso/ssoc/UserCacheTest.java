/*
 * Checks that the cache's background cleanup drops a session that has sat idle too long, and that
 * SSOClient.shutdown ends the cleanup thread.
 */
package com.telrinia.sso.ssoc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class UserCacheTest
{
    @Test
    public void cleanupDropsExpiredSessionsUntilShutdown() throws Exception
    {
        Directory.start("External");
        Session s = new SSOClient().authenticate(null, "alice", "secret1");
        // The session is backdated 31 minutes so the cleanup treats it as expired.
        s.setLastAccessTime(System.currentTimeMillis() - 31 * 60 * 1000L);

        // The test polls every 500 ms for up to 75 seconds because the cleanup runs on its own
        // schedule.
        long deadline = System.currentTimeMillis() + 75000L;
        while (UserCache.getInstance().getUserSession(s.getSessionId()) != null)
        {
            assertTrue("expired session still cached", System.currentTimeMillis() < deadline);
            Thread.sleep(500L);
        }

        // The private cleanupThread field is read by reflection so the test can join the thread
        // after shutdown.
        Field field = UserCache.class.getDeclaredField("cleanupThread");
        field.setAccessible(true);
        Thread cleanupThread = (Thread) field.get(UserCache.getInstance());
        SSOClient.shutdown();
        cleanupThread.join(5000L);
        assertFalse(cleanupThread.isAlive());
    }
}
