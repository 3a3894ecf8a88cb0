package loopback;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the game server, which is not part of this project: it listens on loopback and
 * answers each request (a 9-byte header, command at offset 3 and body length at offset 5, then the
 * body) with a packet of the same header and body.
 * Run: java stubs/server/loopback/GameServer.java PORT [big]
 */
public class GameServer implements Runnable {
	private final ServerSocket serverSocket;
	private final boolean bigEndian;

	public GameServer(int port, boolean bigEndian) throws IOException {
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.bigEndian = bigEndian;
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(() -> answer(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answer(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] header = new byte[9];
			while (true) {
				in.readFully(header);
				byte[] body = new byte[readShort(header, 5)];
				in.readFully(body);
				out.write(header);
				out.write(body);
				out.flush();
			}
		} catch (IOException e) {
			// The client closed the link.
		}
	}

	private int readShort(byte[] b, int offset) {
		int first = b[offset] & 0xff, second = b[offset + 1] & 0xff;
		return bigEndian ? (first << 8 | second) : (second << 8 | first);
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("big"));
		System.out.println("game server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
