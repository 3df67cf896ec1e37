package com.telmerex.monitor.services.agent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Base for one end of a line-based, UTF-8 text exchange over a socket. Requests end at an empty
 * line, and responses are always followed by one.
 */
abstract class Connection {

	/**
	 * Port number of the service by default
	 */

	public final static int DEFAULT_SERVER_PORT = 20132;

	/**
	 * Encoding used in communication
	 */

	public final static String ENCODING = "UTF-8";

	/**
	 * The client socket
	 */

	protected Socket socket;

	/**
	 * Input from the client
	 */

	protected BufferedReader input;

	/**
	 * Output to the client, this is the way results are reported
	 * back
	 */

	protected OutputStream output;

	/**
	 * This constructor is protected, an object cannot be
	 * created of this class
	 */

	protected Connection() {
	}

	/**
	 * Must be called before readLine or sendData, which use the reader and stream set here.
	 */
	protected void setSocket(Socket socket) throws IOException {

		this.socket = socket;
		// Decodes with the same encoding that sendStringData uses to encode, so both directions
		// agree.
		this.input = new BufferedReader(new InputStreamReader(socket
				.getInputStream(), ENCODING));
		this.output = socket.getOutputStream();
	}

	void closeSocket() throws IOException {
		// The socket is still null if setSocket was never called, so closing is then a no-op.
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * Reads text from the client at line granularity
	 * @return a line read from the socket (without any line
	 *  separator characters), or null at end of stream or on a time out
	 * @throws IOException on error on the network.
	 */

	protected String readLine() throws IOException {

		// A socket read time out raises SocketTimeoutException, a subclass of
		// InterruptedIOException. It is reported as null, the same as end of stream, so callers
		// end the request there.
		try {
			// Read the next line, the underlying communication layer
			// may signal no data available at the moment
			return input.readLine();
		}
		catch (InterruptedIOException e) {
			return null;
		}
	}

	/**
	 * Every response ends with exactly one empty line. For example, "abc" is sent as "abc\n\n",
	 * and "abc\n" gets one extra "\n". Null sends "\n\n".
	 */
	protected void sendData(String data, boolean flush) throws IOException {

		// Terminate the data with an empty line so it is clear to the client
		// where the response stops. If the data is null, only the
		// terminating empty line is sent.

		if (data == null) {
			sendStringData("\n");
			sendStringData("\n");
		}
		else {
			sendStringData(data);
			if (data.endsWith("\n")) {
				sendStringData("\n");
			}
			else {
				sendStringData("\n\n");
			}
		}

		if (flush) {
			output.flush();
		}
	}

	private void sendStringData(String data) throws IOException {

		// Encodes with the same encoding the reader was built with.
		byte[] array = data.getBytes(ENCODING);

		this.output.write(array);
	}
}
