/*
 * Serves one accepted client socket for a single request: run reads lines up to a blank line into
 * a Message, passes it to the server's MessageHandler, writes the reply through sendData and then
 * closes the socket. The Server adds each instance to its open-connection set before starting it,
 * and run removes it again when it ends. stop, called from another thread, closes the socket so
 * that a blocked read fails.
 */
package com.telmerex.monitor.services.agent;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ServerConnectionThread extends Connection implements Runnable {

    private static Logger log = LoggerFactory
        .getLogger(ServerConnectionThread.class);

    private final Server server;

    /**
     * Set by stop before the socket is closed, so run can tell an expected IO error from a real
     * one.
     */
    private boolean stopping;

    public ServerConnectionThread(Socket socket, Server server)
        throws IOException {

        super();

        setSocket(socket);

        this.server = server;
        this.stopping = false;
    }

    void stop() {

        this.stopping = true;

        try {
            closeSocket();
        }
        catch(IOException e) {
            log.error(LogCodes.ERROR +
                "Error while closing connection socket during stop", e);
        }
    }

    public void run() {

        try {
            try {
                log.debug(LogCodes.DEBUG +
                    "Started processing new server connection");

                Message message = readCommand();

                handleCommand(message);

                log.debug(LogCodes.DEBUG +
                    "Stopped processing server connection");
            }
            catch (IOException e) {
                // A stop closes the socket, which shows up here as an IO error
                if (this.stopping) {
                    log.debug(LogCodes.DEBUG + "Hard close of connection: " +
                            e.getMessage());
                }
                else {
                    log.error(LogCodes.ERROR +
                        "Terminating connection because of IO error", e);
                }
            }
        }
        finally {
            // Frees the slot counted against the server's connection limit, whether the request
            // succeeded or failed.
            this.server.removeOpenConnection(this);

            try {
                closeSocket();
            }
            catch (IOException e) {
                log.error(LogCodes.ERROR +
                    "Error while closing connection socket", e);
            }
        }
    }

    private Message readCommand() throws IOException {

        StringBuffer buffer = new StringBuffer();

        // The loop ends at end of stream, on a read time out (readLine yields null for both) or at
        // the first blank line. Lines are joined without separators, so "<StatusRequest>",
        // "</StatusRequest>", "" gives "<StatusRequest></StatusRequest>", and a stream closed at
        // once gives an empty command.
        while (true) {
            String line = readLine();

            if (line == null) {
                break;
            }

            if (line.trim().length() == 0) {
                break;
            }

            buffer.append(line);
        }

        String command = buffer.toString();

        if (log.isDebugEnabled()) {
            log.debug(LogCodes.DEBUG + "Message: " + command);
        }

        return new Message(command);
    }

    private void handleCommand(Message message) throws IOException {

        String returnValue;

        try {
            MessageHandler processor = this.server.getMessageHandler();

            returnValue = processor.handleMessage(message);
        }
        catch (ProtocolException e) {
            // The handler has logged why the request is malformed.
            returnValue = null;
        }
        catch (Throwable t) {
            log.error(LogCodes.ERROR + "Could not handle the message", t);
            returnValue = null;
        }

        // Both catch branches leave returnValue null, and sendData then writes only the blank
        // terminating lines, so the client still sees where the reply ends.
        sendData(returnValue, true);
    }

}
