package com.telmerex.monitor.heartbeat;

/**
 * The state of one thread as reported in a heartbeat.
 */
public class ThreadData
{
    private final int threadId;
    private final String threadName;
    private final boolean responding;
    private final long threadReportTime;
    private final long reportTime;

    /**
     * @param threadReportTime
     *    the time the service reported for this thread
     * @param reportTime
     *    the time the agent received the heartbeat
     */
    public ThreadData(int threadId, String threadName, boolean responding, long threadReportTime, long reportTime)
    {
        this.threadId = threadId;
        this.threadName = threadName;
        this.responding = responding;
        this.threadReportTime = threadReportTime;
        this.reportTime = reportTime;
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

    public long getThreadReportTime()
    {
        return threadReportTime;
    }

    public long getReportTime()
    {
        return reportTime;
    }
}
