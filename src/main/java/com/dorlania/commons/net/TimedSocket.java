package com.dorlania.commons.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket whose connect gives up after a timeout.
 */
public class TimedSocket {

	/**
	 * Returns a socket connected to host:port, waiting at most timeout milliseconds for the connect.
	 */
	public static Socket getSocket(String host, int port, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			// A timeout of 0 waits without limit, as Socket.connect defines.
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			// The unconnected socket is closed so it does not leak, then the original error is
			// rethrown.
			socket.close();
			throw e;
		}
		return socket;
	}
}
