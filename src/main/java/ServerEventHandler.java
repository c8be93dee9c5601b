/**
 * Callbacks raised by Server and ClientHandler for server start and stop, raw client messages,
 * connections, logins, disconnects and activity changes, with each client identified by its
 * number.
 */
public interface ServerEventHandler {
	void serverStarts();
	void serverStops();
	void clientMessage(String ip,String message);
	void newClientConnected(String ip);
	void clientDisconnected(int userNumber);
	void clientAuthorized(int userNumber);
	void clientStateChanged(int userNumber,int activity);
}
