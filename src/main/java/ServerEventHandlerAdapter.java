/**
 * Implements every ServerEventHandler callback as an empty method; Server and ClientHandler start
 * with it, so they can call their handler before a real one is set.
 */
public class ServerEventHandlerAdapter implements ServerEventHandler {

	public void clientAuthorized(int userNumber) {
		
	}

	public void clientDisconnected(int userNumber) {
		
	}

	public void clientMessage(String ip, String message) {
		
	}

	public void clientStateChanged(int userNumber, int activity) {
		
	}

	public void newClientConnected(String ip) {

	}

	public void serverStarts() {

	}

	public void serverStops() {

	}

}
