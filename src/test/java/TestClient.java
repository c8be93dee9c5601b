import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** A client speaking the server's object streams, as ClientTester does */
public class TestClient {
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public TestClient() throws Exception {
		// Connection is retried 100 ms apart, about 5 s in all, while the server starts; after
		// that the IOException is thrown.
		for (int tries = 0; socket == null; tries++) {
			try {
				socket = new Socket("127.0.0.1", Server.BUET_VIDEO_SERVER_HANDSHAKE_PORT);
			} catch (IOException e) {
				if (tries > 50)
					throw e;
				Thread.sleep(100);
			} // end catch
		}
		// A missing reply fails the test after 20 s instead of hanging it.
		socket.setSoTimeout(20000);
		// The output header is flushed before the input stream is made. The ObjectInputStream
		// constructor waits for the peer's header, so both sides waiting first would block.
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
		read(); // greeting
		read(); // asks for user name and password
	}

	public static TestClient login(String user, String pass) throws Exception {
		TestClient c = new TestClient();
		c.send("/user " + user);
		c.send("/pass " + pass);
		return c;
	}

	public void send(String msg) throws IOException {
		out.writeObject(msg);
		out.flush();
	}

	public String read() throws Exception {
		return (String) in.readObject();
	}

	public String ask(String msg) throws Exception {
		send(msg);
		return read();
	}

	/** The packets that reach port within ms, and the RTP payload type of the last */
	public static int[] receive(int port, int ms) throws IOException {
		// Binds port itself, so only RTP data is counted; RTCP goes to port + 1.
		DatagramSocket d = new DatagramSocket(port);
		// The short timeout lets the loop check its deadline.
		d.setSoTimeout(100);
		byte[] b = new byte[4096];
		int[] seen = { 0, -1 };
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			try {
				d.receive(new DatagramPacket(b, b.length));
				seen[0]++;
				// The low 7 bits of the second RTP header byte, without the marker bit, are the
				// payload type.
				seen[1] = b[1] & 0x7f;
			} catch (SocketTimeoutException e) {
			} // end catch
		}
		d.close();
		return seen;
	}
}
