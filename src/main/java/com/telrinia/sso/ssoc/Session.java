package com.telrinia.sso.ssoc;

import java.security.SecureRandom;
import java.util.Random;

public class Session
{
    /**
     * Shared SecureRandom supplies the unpredictable part of every session id.
     */
    static Random rand = new SecureRandom();
    private String sessionId;
    private long startTime;
    private long lastAccessTime;
    /**
     * In milliseconds: 30 * 60 * 1000 = 1,800,000, which is thirty minutes after the last access.
     */
    private long expires = 30 * 60 * 1000;
    private User user;

    public Session()
    {
        createSessionId();
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setLastAccessTime(long aLastAccessTime)
    {
        lastAccessTime = aLastAccessTime;
    }

    public long getLastAccessTime()
    {
        return lastAccessTime;
    }

    /**
     * Check if the current session is about to expire or not
     * @param current Current time
     * @param tm Time stamp difference to detect if expiring or not
     * @return true if the session is about to expire
     */
    public boolean isExpiring(long current, long tm)
    {
        // Example: with last access 0 and tm 60000, this is true once current exceeds 1,740,000,
        // one minute before the thirty minutes end.
        return current > (lastAccessTime + expires - tm);
    }
    
    void setSessionId(String aSessionId)
    {
        this.sessionId = aSessionId;
    }

    public void setStartTime(long t)
    {
        this.startTime = t;
    }

    public User getUser()
    {
        return user;
    }

    void setUser(User aUser)
    {
        this.user = aUser;
    }

    private void createSessionId()
    {
        long now = System.currentTimeMillis();
        long random = rand.nextLong();
        StringBuilder sb = new StringBuilder();
        // Hex of the time followed by hex of a random long. Neither part is padded, so ids vary in
        // length, up to 32 hex digits.
        sb.append(Long.toHexString(now)).append(Long.toHexString(random));
        sessionId = sb.toString();
    }

    /**
     * Compares equals by comparing the sessionId only
     */
    @Override
    public boolean equals(Object o)
    {
        // Equality and hashCode use only the id, so sessions with the same id count as one in sets
        // and maps.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Session lSession = (Session) o;
        return sessionId != null ? sessionId.equals(lSession.sessionId) : lSession.sessionId == null;

    }

    @Override
    public int hashCode()
    {
        return sessionId != null ? sessionId.hashCode() : 0;
    }
}
