/*
 * Serves one connected socket on its own thread. run opens the object streams, processClient
 * checks the login and then reads String commands until /logout, a null message or an error, and
 * closeConnection releases everything in the finally block. The commands are /media followed by a
 * media index or "capture", /stop and /list. A second /media is refused while either transmitter
 * is set. The handler borrows a base port from the server's MediaManager when it is built, returns
 * it on close, and reports each change to the Server counters, the shared ClientList and the event
 * handler.
 */
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.media.Format;
import javax.media.protocol.DataSource;

public class ClientHandler implements Runnable {
	// streams
	private Socket client;
	private Server myBoss;
	private ObjectInputStream clientIn;
	private ObjectOutputStream clientOut;
	private LogRecorder logClient;
	private String user, pass;
	/**
	 * Base port taken from the media manager's pool; track j is sent on portNumber + 2*j, so a
	 * client with base 20000 and two tracks uses 20000 and 20002.
	 */
	private int portNumber;
	/**
	 * Starts as the no-op adapter so callbacks work even if setClientEventHandler is never called.
	 */
	private ServerEventHandler clientEventHandler;
	/**
	 * Holds one of the four codes below: BEING_AUTHORIZED until login, then IDLE, and
	 * WATCHING_VIDEO or WATCHING_TV while a transmitter runs.
	 */
	private int currentActivity = BEING_AUTHORIZED;
	private int clientNumber;
	public static final int BEING_AUTHORIZED = 0;
	public static final int IDLE = 1;
	public static final int WATCHING_VIDEO = 2;
	public static final int WATCHING_TV = 3;

	public void setClientEventHandler(ServerEventHandler x) {
		clientEventHandler = x;
	}

	/**
	 * avTransmitter is set while a media entry streams and rtpTransmitter while the capture source
	 * streams; either one being non-null blocks a new /media.
	 */
	private AVTransmitter avTransmitter = null;
	private RTPTransmitter rtpTransmitter;

	/**
	 * Used to handle a client. One generic handle for all clients.
	 */
	ClientHandler(Server server, Socket s, int clientNum) {
		myBoss = server;
		client = s;
		clientEventHandler = new ServerEventHandlerAdapter();
		// Pops a port from the shared stack; closeConnection pushes it back, so the port is only
		// returned once the handler reaches closeConnection.
		portNumber = myBoss.myMediaManager.getAvailablePortNumber();
		clientNumber = clientNum;
	}

	private void getStreams() throws IOException {
		// set up output stream for objects
		clientOut = new ObjectOutputStream(client.getOutputStream());
		// The header must be flushed before the input stream is built, because the
		// ObjectInputStream constructor blocks until it reads the peer's header; if both sides
		// waited for input first, neither would proceed.
		clientOut.flush(); // flush output buffer to send header
		// set up input stream for objects
		clientIn = new ObjectInputStream(client.getInputStream());
	}

	private void closeConnection() {
		try {
			if (clientIn != null)
				clientIn.close();
			clientOut.close();
			client.close();
		} catch (IOException ioException) {
			System.err
					.println("Error occurs during closing streams for client");
		} finally {
			if (logClient != null)
				logClient.close();
			if (avTransmitter != null) {
				avTransmitter.stop();
				avTransmitter = null;
			}
			if (rtpTransmitter != null) {
				rtpTransmitter.stop();
				rtpTransmitter = null;
			}
			myBoss.myMediaManager.addPort(portNumber);
			clientIn = null;
			clientOut = null;
			client = null;
			avTransmitter = null;
			myBoss.clientDisconnected(clientNumber);
			clientEventHandler.clientDisconnected(clientNumber);
			// Also pushes clientNumber back onto the free-number stack for reuse.
			ClientList.onlyList.deleteClient(clientNumber);
			System.out.println("Connection Closed Successfully");
		}
	}

	/**
	 * Reads two Strings, "/user <name>" and "/pass <password>", each needing exactly one token
	 * after the keyword; the password token must equal searchPass(name). For example "/user guest"
	 * and "/pass x1" pass only when the stored password for guest is "x1"; an unknown user gives
	 * null, which matches no token.
	 */
	private boolean authorizeClient() throws IOException,
			ClassNotFoundException {
		// send welcome message
		sendMessage("+ Welcome to Buet Video Server\n"
				+ "          __|__\n" + "   .____o(\"\")o____."
				+ "\n        \"    '    \"\n");
		sendMessage("+ Send your User name and Password to connect\n");
		user = (String) clientIn.readObject();
		pass = (String) clientIn.readObject();
		clientEventHandler.clientMessage(client.getInetAddress()
				.getHostAddress(), user + " " + pass);

		if (user == null || pass == null)
			return false;
		else {
			StringTokenizer t1 = new StringTokenizer(user);
			StringTokenizer t2 = new StringTokenizer(pass);

			if (t1.nextToken().equals("/user")
					&& t2.nextToken().equals("/pass")
					&& t1.countTokens() == 1 && t2.countTokens() == 1
					&& t2.nextToken().equals(
							DatabaseManager.dataMan.searchPass(t1.nextToken()))) {
				sendMessage("+ Welcome " + user + "U r now authorized ");
				return true;
			} else {
				sendMessage("- Wrong user name / password. ");
				return false;
			}
		}
	}

	private void sendMessage(String msg) throws IOException {
		clientOut.writeObject(msg);
		clientOut.flush();
	}

	private void processClient() throws IOException, ClassNotFoundException {
		if (!authorizeClient())
			return;
		logClient = new LogRecorder(LogRecorder.LOG_CLIENT, client
				.getInetAddress().getHostAddress());
		logClient.addInfo("User: " + user + " "
				+ "Client from "
				+ client.getInetAddress().getHostAddress());
		ClientList.onlyList.newClientAuthorized(clientNumber, user, client
				.getInetAddress().getHostAddress());
		myBoss.clientAuthorized(clientNumber);
		clientEventHandler.clientAuthorized(clientNumber);
		currentActivity = IDLE;
		while (true) {
			String msg = (String) clientIn.readObject();
			logClient.addInfo(msg + "\n");
			logClient.flush();
			// A null command ends the session the same way /logout does.
			if (msg == null) {
				break;
			}
			StringTokenizer t = new StringTokenizer(msg);
			String m1 = t.hasMoreTokens() ? t.nextToken() : "";
			if (m1.equals("/logout")) {
				break;
			} else if (m1.equals("/media")) {
				if (myBoss.myMediaManager == null) {
					sendMessage("- Server not ready");
				}
				String m2 = t.hasMoreTokens() ? t.nextToken() : null;
				if (m2 == null) {
					sendMessage("- Syntax Error");
					continue;
				}
				if (avTransmitter != null || rtpTransmitter != null) {
					sendMessage("- Stop Existing one");
					continue;
				}
				if (m2.equals("capture")) {
					DataSource tv = TVCapture.getInstance().getDataSource();
					if (tv == null) {
						sendMessage("- No TV card");
						continue;
					}
					rtpTransmitter = new RTPTransmitter(client.getInetAddress()
							.getHostAddress(), portNumber, tv);
					// The reply is the base port only; RTPTransmitter.start puts stream i on
					// portNumber + 2*i.
					sendMessage("+ " + portNumber);
					currentActivity = WATCHING_TV;
					clientEventHandler.clientStateChanged(clientNumber,
							currentActivity);
					rtpTransmitter.start();
					continue;
				}
				int mediaId;
				try {
					// Any token other than "capture" that is not a number is a syntax error.
					mediaId = Integer.parseInt(m2);
				} catch (NumberFormatException e) {
					sendMessage("- Syntax Error");
					continue;
				} // end catch
				Format fmt = null;
				avTransmitter = new AVTransmitter(myBoss.myMediaManager
						.getSource(mediaId), client.getInetAddress()
						.getHostAddress(), Integer.toString(portNumber), fmt);
				// doSetup returns null on success and an error text otherwise; on failure the
				// transmitter is dropped so the client can try another /media.
				String result = avTransmitter.doSetup();
				if (result != null) {
					System.err.println("Error : " + result);
					avTransmitter.stop();
					avTransmitter = null;
					sendMessage("- " + result);
					continue;
				}
				// The reply lists one port per track: three tracks on base 20004 give "+ 20004
				// 20006 20008 ".
				int nTrack = avTransmitter.getNofTracks();
				StringBuffer ports = new StringBuffer("+ ");
				for (int j = 0; j < nTrack; j++) {
					ports.append(portNumber + 2 * j);
					ports.append(" ");
				}
				System.out.println(ports.toString());
				sendMessage(ports.toString());
				currentActivity = WATCHING_VIDEO;
				clientEventHandler
						.clientStateChanged(clientNumber, currentActivity);
				avTransmitter.startTransmission();
			} else if (m1.equals("/stop")) {
				// In IDLE nothing is stopped and no reply is sent, but the IDLE state event is
				// still raised.
				if (currentActivity == WATCHING_VIDEO) {
					avTransmitter.stop();
					avTransmitter = null;
					currentActivity = IDLE;
					sendMessage("+ Stopped");
				} else if (currentActivity == WATCHING_TV) {
					rtpTransmitter.stop();
					rtpTransmitter = null;
					currentActivity = IDLE;
					sendMessage("+ Stopped");
				}
				clientEventHandler.clientStateChanged(clientNumber, IDLE);
			} else if (m1.equals("/list")) {
				// Sends a title, index, description triple for each entry, then the same triple
				// for the capture entry, then "/###" as the end marker.
				MediaManager mm = myBoss.myMediaManager;
				int cnt = myBoss.myMediaManager.getMediaCount();
				for (int i = 0; i < cnt; i++) {
					sendMessage(mm.title.get(i));
					sendMessage(Integer.toString(i));
					sendMessage(mm.description.get(i));
				}
				sendMessage("Live Program");
				sendMessage("capture");
				sendMessage("Television Program :)");
				sendMessage("/###");
			} else {
				sendMessage("- Unknown Command " + msg);
			}
		}
	}

	/**
	 * The goodbye is sent only when processClient returns normally; closeConnection runs on every
	 * path.
	 */
	public void run() {
		try {
			getStreams();
			processClient();
			sendMessage("Good bye. and have a nice day :)");
		} // end try
		catch (IOException e) {
			System.err.println("Error occured with Client about IO "
					+ client.getInetAddress().getHostAddress());
			e.printStackTrace();
		}// end catch
		catch (ClassNotFoundException ex) {
			System.err.println("Unknown Object Found");
		}// end catch
		finally {
			closeConnection();
		}// end finally
	}// end method run
}// end class
