import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The protocol, through Server and ClientHandler as the window joins them */
public class ServerTest {
	private static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		// ten seconds of a tone, as media
		byte[] tone = new byte[80000];
		// 80000 signed 8-bit samples at 8000 per second in mono last 10 s; i / 4.0 radians per
		// sample gives 8000 / (8π) ≈ 318 Hz at amplitude 100 of 127.
		for (int i = 0; i < tone.length; i++)
			tone[i] = (byte) (100 * Math.sin(i / 4.0));
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		File wav = new File("tone.wav").getAbsoluteFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), format,
				tone.length), AudioFileFormat.Type.WAVE, wav);
		MediaManager media = new MediaManager();
		media.addMedia("Tone", "file://" + wav.getPath(), "A tone");
		media.setUpMedia();
		server = new Server();
		server.setMediaManager(media);
		new Thread(server).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stopServer();
	}

	@Test
	public void rightLoginListsMediaAndLogsOut() throws Exception {
		TestClient c = TestClient.login("sampleuser", "samplepass");
		assertTrue(c.read().startsWith("+ Welcome"));
		c.send("/list");
		// Each entry takes three lines: the title, the key that /media takes ("0" or "capture"),
		// and the description, followed by the "/###" terminator.
		String[] list = { "Tone", "0", "A tone", "Live Program", "capture",
				"Television Program :)", "/###" };
		for (String line : list)
			assertEquals(line, c.read());
		// The error echoes the whole unknown command line.
		assertEquals("- Unknown Command /play 0", c.ask("/play 0"));
		assertEquals("Good bye. and have a nice day :)", c.ask("/logout"));
	}

	@Test
	public void clientWithTheHighestNumberIsServed() throws Exception {
		// number MAX_CONNECTION is handed out once all the others are in use
		List<TestClient> clients = new ArrayList<TestClient>();
		// The loop condition is checked only after a login's replies arrive, so each new client
		// has taken its number by then.
		while (ClientList.onlyList.getClientAt(Server.MAX_CONNECTION) == null) {
			TestClient c = TestClient.login("sampleuser", "samplepass");
			clients.add(c);
			assertTrue(c.read().startsWith("+ Welcome"));
			assertEquals("- Unknown Command /play", c.ask("/play")); // once authorized
		}
		for (TestClient c : clients)
			assertEquals("Good bye. and have a nice day :)", c.ask("/logout"));
		// Waits for every slot to be freed so the later tests can connect.
		while (ClientList.onlyList.getClientAt(Server.MAX_CONNECTION) != null)
			Thread.sleep(10);
	}

	@Test
	public void wrongPasswordClosesConnection() throws Exception {
		// The server sends one line and then closes; two reads make sure EOF comes rather than a
		// further line.
		TestClient c = TestClient.login("sampleuser", "wrong");
		assertEquals("- Wrong user name / password. ", c.read());
		try {
			c.read();
			c.read();
			fail("connection left open");
		} catch (EOFException e) {
		} // end catch
	}

	@Test
	public void mediaIsSentOverRtpUntilStopped() throws Exception {
		TestClient c = TestClient.login("sampleuser", "samplepass");
		c.read();
		assertEquals("- Syntax Error", c.ask("/media"));
		String reply = c.ask("/media 0");
		// The reply is "+ ", the port and a trailing space, hence trim before substring(2).
		assertTrue(reply, reply.matches("\\+ \\d+ "));
		int port = Integer.parseInt(reply.trim().substring(2));
		// Binding the announced port here works only because the server's sockets take free local
		// ports.
		assertTrue(TestClient.receive(port, 2000)[0] > 0);
		assertEquals("- Stop Existing one", c.ask("/media 0"));
		assertEquals("+ Stopped", c.ask("/stop"));
		// Lets packets already in flight pass before checking that none arrive.
		Thread.sleep(300);
		assertEquals(0, TestClient.receive(port, 1000)[0]);
		// another media after /stop
		assertEquals(reply, c.ask("/media 0"));
		assertTrue(TestClient.receive(port, 2000)[0] > 0);
		assertEquals("+ Stopped", c.ask("/stop"));
	}

	@Test
	public void deletedMediaTakesItsSourceAlong() throws Exception {
		// Gone points at a missing file, so its source can't be set up; after index 0 is deleted,
		// getSource(0) refers to Gone and is null, showing that sources shift along with the
		// entries.
		MediaManager media = new MediaManager();
		media.addMedia("Tone", "file://" + new File("tone.wav").getAbsolutePath(), "A tone");
		media.addMedia("Gone", "file:///no/such.wav", "No such file");
		media.setUpMedia();
		assertNotNull(media.getSource(0));
		media.delMedia(0);
		assertNull(media.getSource(0));
	}

	@Test
	public void liveTvIsSentAsJpegOverRtp() throws Exception {
		TestClient c = TestClient.login("sampleuser", "samplepass");
		c.read();
		assertEquals("- No TV card", c.ask("/media capture"));
		TVCardStandIn.register();
		String reply = c.ask("/media capture");
		// Unlike file media, this reply has no trailing space.
		assertTrue(reply, reply.matches("\\+ \\d+"));
		int[] seen = TestClient.receive(Integer.parseInt(reply.substring(2)), 2000);
		assertTrue(seen[0] > 0);
		// TestClient.receive takes the low 7 bits of byte 1 as the payload type, and 26 is the
		// static type assigned to JPEG.
		assertEquals(26, seen[1]); // JPEG/RTP
		assertEquals("+ Stopped", c.ask("/stop"));
	}
}
