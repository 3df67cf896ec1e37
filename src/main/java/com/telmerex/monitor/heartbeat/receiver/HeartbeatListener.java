/*
 * Receives heartbeat datagrams on a UDP port in a loop meant to run on its own thread. Each
 * accepted packet becomes a HeartbeatResultEvent on the shared event queue, stamped with the time
 * it was received. Unless remote heartbeats are monitored, packets are accepted only from the
 * local host's own address or a loopback address. stop() clears a flag that the loop checks after
 * each receive or one-second timeout, and the socket is closed when the loop ends.
 */
package com.telmerex.monitor.heartbeat.receiver;

import com.telmerex.monitor.EventQueue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for heartbeats.
 */
public class HeartbeatListener implements Runnable
{
    /**
     * Receive buffer size in bytes; the socket cuts datagrams longer than this short.
     */
    public static final int MAX_HEARTBEAT_MESSAGE_SIZE = 0x8000;

    private final static Logger log = LoggerFactory.getLogger(HeartbeatListener.class);

    private boolean monitorRemoteHeartbeats;
    private InetAddress agentAddress;
    private final int port;
    private final EventQueue queue;
    private DatagramSocket socket;
    /**
     * Volatile so a stop() call from another thread is seen by the receiving loop.
     */
    private volatile boolean process = true;

    public HeartbeatListener(EventQueue queue, int port, boolean monitorRemoteHeartbeats)
    {
        this.queue = queue;
        this.port = port;
        this.monitorRemoteHeartbeats = monitorRemoteHeartbeats;

        // The local address is resolved even when remote heartbeats are allowed, so a failure here
        // aborts construction in either case.
        try
        {
            agentAddress = InetAddress.getLocalHost();
        }
        catch (UnknownHostException e)
        {
            String message = "Unable to obtain InetAddress of localhost";
            log.error("TMA-HB-40001 " + message);
            throw new RuntimeException(message, e);
        }
    }

    private boolean acceptHeartbeat(InetAddress remoteAddress)
    {
        if (monitorRemoteHeartbeats)
        {
            return true;
        }

        if ((!agentAddress.equals(remoteAddress)) && (!remoteAddress.isLoopbackAddress()))
        {
            log.warn("TMA-HB-20001 Access from " + remoteAddress.toString() + " is denied");
            return false;
        }

        return true;
    }

    public void stop()
    {
        process = false;
    }

    public void run()
    {
        try
        {
            // Opened outside the loop's try block, so a failure here ends run with an exception
            // and no stop message is logged.
            socket = new DatagramSocket(port);
            socket.setSoTimeout(1000); // 1 second
            log.info("TMA-HB-10000 Listening for heartbeats on port "+port);
        }
        catch (SocketException e)
        {
            String message = "Unable to open a socket on port " + port;
            log.error("TMA-HB-40001 " + message);
            throw new RuntimeException(message, e);
        }

        byte[] buffer = new byte[MAX_HEARTBEAT_MESSAGE_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

        try
        {
            while (process)
            {
                try
                {
                    socket.receive(packet);
                    if (acceptHeartbeat(packet.getAddress()))
                    {
                        long eventTime = System.currentTimeMillis();
                        byte[] data = packet.getData();
                        int offset = packet.getOffset();
                        int length = packet.getLength();
                        // The packet buffer is reused by the next receive, so the payload is
                        // copied into its own array before it is queued.
                        byte[] message = new byte[length];
                        System.arraycopy(data, offset, message, 0, length);
                        queue.offer(new HeartbeatResultEvent(eventTime, message));
                    }
                }
                catch (InterruptedIOException e)
                {
                    // This exception is thrown when we run into a timeout.
                    // A timeout is used to check the value of the process-flag.
                    // Just ignore the exception and let the loop continue.
                }
            }
        }
        catch (IOException e)
        {
            // Any other I/O error ends listening; the finally block still closes the socket.
            log.error("TMA-HB-40001 " + e.getMessage());
        }
        finally
        {
            if (socket != null)
            {
                socket.close();
            }
            log.info("TMA-HB-10000 Stop listening for heartbeats on port " + port);
        }
    }
}
