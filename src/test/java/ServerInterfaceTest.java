import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Row;

/** The admin window as the program builds it, its buttons found by their text */
public class ServerInterfaceTest {
	private static ServerInterface window;

	@BeforeClass
	public static void openWindow() throws Exception {
		// the user presses OK on every message
		Thread ok = new Thread() {
			// Polls every 50 ms and disposes any showing JDialog, so modal messages from the
			// window never block the button clicks; an interrupt ends it, and as a daemon it does
			// not keep the JVM alive.
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							w.dispose();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					} // end catch
				}
			}
		};
		ok.setDaemon(true);
		ok.start();
		TVCardStandIn.register();
		window = new ServerInterface();
		press("Start Server", 0);
		new TestClient(); // greeted before the media is ready
		press("Start Media", 0);
	}

	@AfterClass
	public static void stopServer() {
		press("Stop Server", 0);
	}

	/**
	 * Depth-first over the whole tree, adding matches in tree order to found, which is returned;
	 * components on tabs that are not selected are still children, so they are found too.
	 */
	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	/**
	 * which picks among buttons sharing a text in tree order, e.g. "Add Media" 0 opens the media
	 * tab and 1 submits the form; too few matches throw IndexOutOfBoundsException.
	 */
	private static void press(String text, int which) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		for (AbstractButton b : find(window, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				buttons.add(b);
		buttons.get(which).doClick();
	}

	private static List<String> list(TestClient c) throws Exception {
		List<String> lines = new ArrayList<String>();
		c.send("/list");
		// Collects lines up to the "/###" terminator; a closed connection throws instead of
		// looping.
		for (String s = c.read(); !s.equals("/###"); s = c.read())
			lines.add(s);
		return lines;
	}

	/**
	 * Reads password.mdb from the working directory and matches the title against the Label column
	 * of MList.
	 */
	private static boolean inDatabaseFile(String title) throws Exception {
		for (Row row : DatabaseBuilder.open(new File("password.mdb")).getTable("MList"))
			if (title.equals(row.getString("Label")))
				return true;
		return false;
	}

	@Test
	public void disconnectDropsTheSelectedClientOnly() throws Exception {
		JTable clients = find(window, JTable.class, new ArrayList<JTable>()).get(0);
		TestClient first = TestClient.login("sampleuser", "samplepass");
		// Discards the welcome line.
		first.read();
		assertTrue(first.ask("/media capture").startsWith("+ "));
		TestClient second = TestClient.login("sampleuser", "samplepass");
		second.read();
		list(second); // served once its row is added
		assertEquals(2, clients.getRowCount());
		// Row 1 is taken to be the second client, so rows are expected in connection order;
		// Disconnect acts on the selected row.
		clients.setRowSelectionInterval(1, 1);
		press("Disconnect", 0);
		try {
			second.read();
			fail("second client still connected");
		} catch (EOFException e) {
		} // end catch
		// The row is removed after the socket closes, so this waits up to 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && clients.getRowCount() > 1; i++)
			Thread.sleep(100);
		assertEquals(1, clients.getRowCount());
		// Column 2 shows the client's state; the first client must still be watching the capture.
		assertEquals(ClientHandler.WATCHING_TV, clients.getValueAt(0, 2));
		assertEquals("+ Stopped", first.ask("/stop"));
	}

	@Test
	public void mediaAddedAndDeletedReachesClients() throws Exception {
		press("Add Media", 0);
		JTabbedPane tabs = find(window, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		assertEquals("Media Management", tabs.getTitleAt(tabs.getSelectedIndex()));
		TestClient c = TestClient.login("sampleuser", "samplepass");
		c.read();
		// These are the form fields that the second Add Media button reads.
		window.mTitle.setText("News");
		window.mDesc.setText("The news");
		window.mPos.setText("file:///news.mov");
		press("Add Media", 1);
		assertEquals("News", list(c).get(0));
		assertTrue(inDatabaseFile("News"));
		window.filList.setSelectedIndex(0);
		press("Delete Media", 0);
		// With News deleted, the capture entry, which comes after file media, is first again.
		assertEquals("Live Program", list(c).get(0));
		assertTrue(!inDatabaseFile("News"));
	}
}
