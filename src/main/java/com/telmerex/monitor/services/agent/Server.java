package com.telmerex.monitor.services.agent;

import com.telmerex.util.ThreadUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server main class. This class is a TCP/IP server socket
 * for receiving messages from any local monitoring agent
 */

public class Server implements Runnable {

    private static Logger log = LoggerFactory.getLogger(Server.class);

    /**
     * Used when the constructor is given -1.
     */
    private static int DEFAULT_MAXIMUM_CONCURRENT_CONNECTIONS = 15;

    /**
     * Stays -1 after the constructor, and run then sets no read time out (0) on accepted sockets.
     */
    private static int DEFAULT_CONNECTION_TIMEOUT = -1;

    /**
     * Poll interval in milliseconds for start and stop. Start gives up after 10 polls, about 2
     * seconds. Stop polls at most 11 times, about 2.2 seconds.
     */
    private static int START_AND_STOP_WAIT_TIME = 200;

    /**
     * The port to connect to
     */

    private final int connectPort;

    /**
     * Message processor, contains the handleMessage method
     */

    private final MessageHandler messageHandler;

    /**
     * Keep track of whether the server was successfully started
     * or not
     */

    private volatile boolean running = false;

    /**
     * The server process has stopped
     */

    private volatile boolean stopped = false;

    private Set openConnections;

    private int connectionTimeOut;

    private int maximumConcurrentConnections;

    private int networkReceiveBufferSize = -1;

    /**
     * The constructor of the server socket. The server will use
     * these paramters to setup the parameters of the server socket
     * and to create individual server connection threads and the
     * main server thread that is listening for incoming connections
     *
     * @param connectPort Use this TCP/IP port to connect to
     * @param processor call processor.handleMessage to get responses
     *  to messages
     * @param maximumConcurrentConnections set the number of maximum
     *  concurrent connections (or -1 if a default is to be taken)
     * @param connectionTimeOut set the time out on the incoming
     *  receiver connections (or -1 for no time out)
     * @param networkReceiveBufferSize set the size of the network
     *  receive buffer or -1: do not make any particular setting
     *  for the network receive buffer
     */

    public Server(int connectPort, MessageHandler processor,
            int maximumConcurrentConnections,
            int connectionTimeOut, int networkReceiveBufferSize) {

        // Synchronized because connection threads remove themselves while the accept loop and stop
        // read the set.
        this.openConnections = Collections.synchronizedSet(new HashSet());

        this.messageHandler = processor;

        if (this.messageHandler == null) {
            throw new NullPointerException("Message handler must be set");
        }

        // A connect port of 0 or -1 selects the default port

        if (connectPort == 0 || connectPort == -1) {
            this.connectPort = Connection.DEFAULT_SERVER_PORT;
        }
        else {
            this.connectPort = connectPort;
        }

        // Only -1 selects the default. Any other value is kept, so 0 refuses every connection.
        if (maximumConcurrentConnections != -1) {
            this.maximumConcurrentConnections = maximumConcurrentConnections;
        }
        else {
            this.maximumConcurrentConnections =
                DEFAULT_MAXIMUM_CONCURRENT_CONNECTIONS;
        }

        if (connectionTimeOut != -1) {
            this.connectionTimeOut = connectionTimeOut;
        }
        else {
            this.connectionTimeOut = DEFAULT_CONNECTION_TIMEOUT;
        }

        // Only positive sizes are applied. Anything else leaves -1, meaning the socket default is
        // kept.
        if (networkReceiveBufferSize > 0) {
            this.networkReceiveBufferSize = networkReceiveBufferSize;
        }
    }

    /**
     * Starts the server socket
     */

    public synchronized void start() {

        if (!running) {
            // The listener sets running once its server socket is bound. If binding fails it never
            // does, and this loop throws after about 2 seconds.
            ThreadUtils.startDaemonThread(this);

            // Now, wait until it has started

            int count = 10;

            while (!running) {
                ThreadUtils.sleepSomeMilliSeconds(START_AND_STOP_WAIT_TIME);

                if (--count == 0) {
                    throw new RuntimeException(
                        "Could not start listener thread, check the logs for details");
                }
            }
        }
    }

    public void stop() {

        if (running) {

            // Stop accepting connections

            this.stopped = false;
            // Resetting stopped first means the wait below sees only the true that the listener
            // sets in its finally block on this shutdown. The listener notices running is false
            // within its 1 second accept time out.
            this.running = false;

            // Close all open connections

            ServerConnectionThread[] temp = (ServerConnectionThread[])
                this.openConnections.toArray(new ServerConnectionThread[0]);

            // Works on an array copy because each connection thread removes itself from the set as
            // its socket closes.
            for (int index = 0; index < temp.length; ++index) {
                temp[index].stop();
            }

            int count = 10;

            // The listener may need up to a second to leave accept, so this waits up to about 2.2
            // seconds, then returns whether or not it stopped.
            while (!this.stopped && count >= 0) {
                ThreadUtils.sleepSomeMilliSeconds(START_AND_STOP_WAIT_TIME);
                --count;
            }
        }
    }

    public synchronized int getNumberOfOpenConnections() {
        return this.openConnections.size();
    }

    synchronized void addOpenConnection(ServerConnectionThread connectionThread) {
        this.openConnections.add(connectionThread);
    }

    synchronized void removeOpenConnection(ServerConnectionThread connectionThread) {
        this.openConnections.remove(connectionThread);
    }

    MessageHandler getMessageHandler() {
        return this.messageHandler;
    }

    @SuppressWarnings("resource")
    public void run() {

        try {
            // Create a server socket that only listens on the loopback
            // address, with a backlog of 50

            InetAddress localAddress = getLocalHost();
            // Binding to the address from getLocalHost makes the port reachable from this machine
            // only.
            ServerSocket serverSocket = new ServerSocket(this.connectPort,
                    50, localAddress);

            // Without this time out accept would block forever and a stop would never be seen.
            serverSocket.setSoTimeout(1000);

            log.info(LogCodes.INFO + "Listening for connections on port " +
                    this.connectPort);

            try {
                this.running = true;

                while (this.running) {
                    try {
                        // Fetch the next available socket connection. The accept
                        // times out after a second so the running flag is
                        // checked regularly

                        Socket socket = serverSocket.accept();

                        // Set the network time out before we pass the socket to the
                        // server connection thread

                        if (this.connectionTimeOut != -1) {
                            // Applied before the connection thread starts reading, so its first
                            // read already uses this time out.
                            socket.setSoTimeout(this.connectionTimeOut);
                        }
                        else {
                            socket.setSoTimeout(0);
                        }

                        if (this.networkReceiveBufferSize != -1) {
                            socket.setReceiveBufferSize(
                                this.networkReceiveBufferSize
                            );
                        }

                        // Make a thread and let it handle the incoming requests
                        // or refuse the connection if there are more than
                        // the maximum number of connections open

                        if (this.openConnections.size() <
                                this.maximumConcurrentConnections) {

                            // Added to the set before the thread starts, so the removal in the
                            // thread's finally block always comes after this add.
                            ServerConnectionThread connectionThread = new ServerConnectionThread(socket, this);

                            addOpenConnection(connectionThread);

                            ThreadUtils.startDaemonThread(connectionThread);
                        }
                        else {
                            log.error(LogCodes.ERROR +
                                "Too many concurrent clients, server connection denied");

                            // Refused clients get no response, only a closed socket.
                            socket.close();
                        }
                    }
                    catch (InterruptedIOException e) {
                        // Ignore, another round
                    }
                }
            }
            finally {
                // Signals stop() that the loop has ended, including after an IO error.
                this.stopped = true;
                this.running = false;

                log.info(LogCodes.INFO + "Stop listening for connections on port " +
                        this.connectPort);

                serverSocket.close();
            }
        }
        catch (IOException e) {
            // Also reached when the port cannot be bound. In that case running is never set, and
            // start() fails.
            log.error(LogCodes.ERROR +
                    "Could not accept further connections on port " +
                    this.connectPort, e);
        }

    }
    
	public InetAddress getLocalHost() throws UnknownHostException {
		return InetAddress.getByName("127.0.0.1");
	}

}
