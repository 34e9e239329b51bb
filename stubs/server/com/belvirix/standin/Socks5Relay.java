// Stand-in for the qujing_api backend: the SOCKS5 relay that sends every app connection to the local stand-in.
package com.belvirix.standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SOCKS5 server on 127.0.0.1 that relays every CONNECT to 127.0.0.1:targetPort, never to the requested address. */
final class Socks5Relay {
	private final ServerSocket serverSocket;
	private final int targetPort;
	private final List<Closeable> open = new CopyOnWriteArrayList<>();

	Socks5Relay(int listenPort, int targetPort) throws IOException {
		this.targetPort = targetPort;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), listenPort));
		daemon(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket client = serverSocket.accept();
					open.add(client);
					daemon(() -> handle(client));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "socks5-relay");
		t.setDaemon(true);
		t.start();
	}

	private void handle(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			if (in.readUnsignedByte() != 5) {
				client.close();
				return;
			}
			in.readFully(new byte[in.readUnsignedByte()]); // offered auth methods
			// Always picks method 0 (no authentication), even when the client did not offer it,
			// where a standard SOCKS5 server answers 0xFF and closes.
			out.write(new byte[] {5, 0});
			out.flush();
			in.readUnsignedByte();
			int cmd = in.readUnsignedByte();
			in.readUnsignedByte();
			int atyp = in.readUnsignedByte();
			in.readFully(new byte[atyp == 1 ? 4 : atyp == 4 ? 16 : in.readUnsignedByte()]); // requested address: ignored
			in.readUnsignedShort();
			if (cmd != 1) {
				out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
				client.close();
				return;
			}
			Socket upstream = new Socket(Proxy.NO_PROXY);
			open.add(upstream);
			upstream.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), targetPort), 5000);
			out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			out.flush();
			pump(client.getInputStream(), upstream);
			pump(upstream.getInputStream(), client);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
				// closed already
			}
		}
	}

	private static void pump(InputStream from, Socket to) {
		daemon(() -> {
			byte[] buf = new byte[8192];
			try {
				OutputStream out = to.getOutputStream();
				int n;
				while ((n = from.read(buf)) > 0) {
					out.write(buf, 0, n);
					out.flush();
				}
				to.shutdownOutput();
			} catch (IOException ignored) {
				// connection closed
			}
		});
	}

	void close() {
		open.add(serverSocket);
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException ignored) {
				// closed already
			}
		}
	}
}
