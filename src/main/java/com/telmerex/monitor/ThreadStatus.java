/*
 * Keeps the last known state of one monitored thread, filled from heartbeat thread data. The last
 * report time follows every update, while the status change time moves only when the responding
 * flag flips, so it marks when the current state began. getCopy returns a separate object with the
 * same values that later updates leave unchanged.
 */
package com.telmerex.monitor;

import com.telmerex.monitor.heartbeat.ThreadData;

public class ThreadStatus
{
    private final int threadId;
    private final String threadName;
    private boolean responding;
    private long lastReportTime;
    private long statusChangeTime;

    public ThreadStatus(ThreadData data)
    {
        threadId = data.getThreadId();
        threadName = data.getThreadName();
        responding = data.isResponding();
        lastReportTime = data.getThreadReportTime();
        statusChangeTime = data.getReportTime();
    }

    private ThreadStatus(int threadId,
                 String threadName,
                 boolean responding,
                 long lastReportTime,
                 long statusChangeTime)
    {
        this.threadId = threadId;
        this.threadName = threadName;
        this.responding = responding;
        this.lastReportTime = lastReportTime;
        this.statusChangeTime = statusChangeTime;
    }

    public ThreadStatus getCopy()
    {
        return new ThreadStatus(threadId, threadName, responding, lastReportTime, statusChangeTime);
    }

    /**
     * Assumes data for the same thread, since id and name are not compared. Example: responding at
     * change time 1000, then data says not responding at report time 6000, so the change time
     * becomes 6000; a further non-responding report leaves it at 6000.
     */
    public void update(ThreadData data)
    {
        lastReportTime = data.getThreadReportTime();
        if (responding != data.isResponding())
        {
            responding = data.isResponding();
            statusChangeTime = data.getReportTime();
        }
    }

    public int getThreadId()
    {
        return threadId;
    }

    public String getThreadName()
    {
        return threadName;
    }

    public boolean isResponding()
    {
        return responding;
    }

    public long getLastReportTime()
    {
        return lastReportTime;
    }

    public long getStatusChangeTime()
    {
        return statusChangeTime;
    }
}
