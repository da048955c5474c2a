package com.telrinia.sso.ssoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is a small cache to cache details of the logged in user
 */
class UserCache {
    private static Logger logger = Logger.getLogger(UserCache.class);
    // one instance of user cache
    private static UserCache cache;
    // key is the User object and the value is the Session
    private HashMap<User, Session> map = new HashMap<User, Session>();
    // key is the session id and the value is the Session
    private HashMap<String, Session> sessionMap = new HashMap<String, Session>();
    // clean up thread
    private Thread cleanupThread;

    /**
     * Creates the cache and starts its clean up thread
     */
    private UserCache() {
        // The cleanup thread is a daemon, so it does not keep the JVM running on its own.
        cleanupThread = new Thread(new CacheCleanup());
        cleanupThread.setDaemon(true);
        cleanupThread.start();
    }

    /**
     * Returns one instance of usercache. This is a singleton. Take a look at double check locking
     *
     * @return instance of UserCache
     */
    static UserCache getInstance() {
        if (cache == null) {
            synchronized (UserCache.class) {
                // The second null check stops a thread that passed the first check while another
                // held the lock from creating a second cache and cleanup thread.
                if (cache == null) {
                    cache = new UserCache();
                }
            }
        }
        return cache;
    }

    /**
     * This stops only the cleanup thread. getInstance keeps returning this instance, which from
     * then on drops expired sessions only when they are looked up.
     */
    void shutdown() {
        if(cleanupThread != null) {
            cleanupThread.interrupt();
        }
    }

    /**
     * Gets the session details for the given session id
     *
     * @param sessionId
     * @return session
     */
    synchronized Session getUserSession(String sessionId) {
        return sessionMap.get(sessionId);
    }

    /**
     * Gets the session for the given user id and ou
     *
     * @param uid
     * @param ou
     * @return session
     */
    synchronized Session getUserSession(String uid, String ou) {
        User u = SSOCFactory.getInstance().createUser(uid);
        u.setOu(ou);
        return getUserSession(u);
    }

    /**
     * Gets the session object for the given user
     *
     * @param u
     * @return session
     */
    synchronized Session getUserSession(User u) {
        // Expiry is checked on every read, so an expired session is never returned even if the
        // cleanup pass has not yet run.
        Session s = map.get(u);
        long current = System.currentTimeMillis();
        if ((s != null) && (s.isExpiring(current, 0L))) {// cache invalidation
            remove(u, s);
            s = null;
        }
        return s;
    }

    /**
     * Puts the given user and session into the cache
     *
     * @param u
     * @param s
     */
    public synchronized void put(User u, Session s) {
        long current = System.currentTimeMillis();
        // An already expiring session is not stored. Any session the user already has is left in
        // place.
        if (!s.isExpiring(current, 0L)) {  //only when the session is not expiring, add it to the cache
            Session old = map.put(u, s);
            // This keeps the two maps in step. Each session id in sessionMap belongs to the
            // session currently held for some user, so a replaced session can no longer be found
            // by its id.
            if (old != null) {  // the user's earlier session is replaced
                sessionMap.remove(old.getSessionId());
            }
            sessionMap.put(s.getSessionId(), s);
        }
    }

    /**
     * Removes the cached item from both cache
     *
     * @param u
     * @param s
     */
    void remove(User u, Session s) {
        // This method takes no lock itself. Callers must hold this cache's monitor, as
        // getUserSession and cleanup do.
        map.remove(u);
        sessionMap.remove(s.getSessionId());
    }

    /**
     * Cleans up timedout sessions
     */
    private void cleanup() {
        // Entries are collected first and removed afterwards, because removing from map while
        // iterating its entrySet would throw ConcurrentModificationException.
        List<Map.Entry<User, Session>> list = new ArrayList<Map.Entry<User, Session>>();
        long current = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<User, Session> e : map.entrySet()) {
                Session s = e.getValue();
                if (s.isExpiring(current, 0L)) {// cache invalidation
                    list.add(e);
                }
            }
            for (Map.Entry<User, Session> e : list) {
                remove(e.getKey(), e.getValue());
            }
        }
    }

    class CacheCleanup implements Runnable {
        public void run() {
            try {
                while (true) {
                    // A pass runs every 60000 ms (one minute), and the first pass comes one minute
                    // after the cache is created.
                    Thread.sleep(60000L);
                    cleanup();
                    // An interrupt that arrives during cleanup() is caught here.
                    // Thread.interrupted() also clears the flag.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } catch (InterruptedException ie) {
                logger.info("Cache cleanup thread interrupted quitting");
            } catch (Throwable t) {
                // Any other error ends the thread for good.
                logger.fatal("fatal error in session cache cleanup.", t);
            }
        }
    }

}
