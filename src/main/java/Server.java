/*
 * Listens on the fixed handshake port in its own thread. For each accepted socket it takes a free
 * number from ClientList, stores the socket under that number and starts a ClientHandler thread
 * named Client#<number>. The loop ends when accept throws, for example after stopServer closes the
 * socket from another thread; run then notifies the event handler and closes and clears the socket
 * and log. myMediaManager must be set before clients connect, because each handler takes a port
 * from it when it is built.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JOptionPane;

/**
 * The server is run in a separate thread. This thread listens for
 * connections and hands each client to its own handler thread.
 */
public class Server implements Runnable {

	public static final int MAX_CONNECTION = 100;
	public static final int BUET_VIDEO_SERVER_HANDSHAKE_PORT = 12345;
	private ServerEventHandler serverEventHandler;
	private void showError(String errMsg) {
		JOptionPane.showMessageDialog(null,errMsg);
	}
	public MediaManager myMediaManager = null;
	private ServerSocket serverSocket;
	/**
	 * Indexed by client number, so slot 0 stays empty.
	 */
	private Socket [] clients = new Socket [MAX_CONNECTION + 1];
	private LogRecorder logServer;
	private String serverLogString;
	/**
	 * Handler threads change these counts only through the synchronized methods below.
	 */
	private int counter = 0;
	private int authorizedCounter = 0;
	public Server() {
		// test
		serverLogString = "_test";
		serverEventHandler = new ServerEventHandlerAdapter();
	}
	public void setServerEventHandler(ServerEventHandler x) {
		serverEventHandler = x;
	}
	private void doCleanUp() {
		serverSocket = null;
		logServer = null;
	}
	public void stopServer() {
		try {
			if (serverSocket != null)
				serverSocket.close();
			if (logServer != null)
				logServer.close();
		} catch( IOException e ) {
			e.printStackTrace();
		} // end catch

	}// end method stopServer

	public void run() {
		try {
			runServer();
		} // end try
		catch( IOException e ) {
			System.err.println("Server Can't Start");
			e.printStackTrace();
		} // end catch
		finally {
			serverEventHandler.serverStops();
			stopServer();
			doCleanUp();
		}
	}
	public void setMediaManager(MediaManager m) {
		myMediaManager = m;
	}
	private void runServer() throws IOException {

		// The second argument is the backlog: up to MAX_CONNECTION connections may wait before
		// accept takes them.
		serverSocket = new ServerSocket(BUET_VIDEO_SERVER_HANDSHAKE_PORT,MAX_CONNECTION);
		System.out.println("Server Started Listening on port " +
		                    BUET_VIDEO_SERVER_HANDSHAKE_PORT);
		logServer = new LogRecorder(LogRecorder.LOG_SERVER,serverLogString);
		serverEventHandler.serverStarts();
		logServer.addInfo("Server Started\n");
		try {
			while (true) {
				Socket socket = listenForConnection();
				// Counted before the handler starts; the handler's closeConnection lowers the
				// count when it ends.
				clientConnected();
				// EmptyStackException is not an IOException, so when all numbers are taken it
				// leaves runServer and only run's finally block handles it.
				int clientNumber = ClientList.onlyList.getNextUserNumber();
				clients[clientNumber] = socket;
				ClientHandler clientHandler = new ClientHandler(this,
				                   clients[clientNumber],clientNumber);
				// Handlers share the server's listener, so one listener sees both server and
				// client events.
				clientHandler.setClientEventHandler(serverEventHandler);
				logServer.addInfo("New Client "+clients[clientNumber].
				                            getInetAddress().getHostAddress() + "\n");
				serverEventHandler.newClientConnected(clients[clientNumber].
				                            getInetAddress().getHostAddress());
				new Thread (clientHandler,"Client#"+clientNumber).start();
			}
		} catch( IOException e ) {
			System.err.println("System Unable to connect");
		} //end catch
	}// end runServer

	private Socket listenForConnection() throws IOException {
		Socket conn = serverSocket.accept();
		logServer.addInfo("New Connection from "+conn.getInetAddress().getHostAddress()
		                  +"\n");
		return conn;
	}// end listenForConnection
	public synchronized int getConnetionNumber() {
		return counter;
	}
	public synchronized void clientConnected() {
		counter++;
	}
	public synchronized void clientDisconnected(int number) {
		counter--;
	}
	public synchronized void clientAuthorized(int number) {
		authorizedCounter++;
	}
	public synchronized void clientQuit() {
		authorizedCounter--;
	}
	/**
	 * Closing the socket makes the handler's blocked read throw an IOException, so that thread
	 * runs closeConnection and frees its number and port.
	 */
	public void disconnectClient(int clientNumber) {
		if (clientNumber<0||clientNumber>MAX_CONNECTION)return;
		try {
			if (clients[clientNumber] != null) {
				clients[clientNumber].close();
				clients[clientNumber] = null;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
