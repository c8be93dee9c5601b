/**
 * Holds what ClientList keeps for one authorized client: its number, user name and address, plus a
 * ClientHandler activity code that starts as IDLE.
 */
public class ClientInfo {
	private int ClientNumber;
	private String UserName, ipAddress;
	private int currentActivity;

	public ClientInfo(int cn, String un, String ip) {
		ClientNumber = cn;
		UserName = new String(un);
		ipAddress = new String(ip);
		currentActivity = ClientHandler.IDLE;
	}

	public void setCurrentActivity(int ca) {
		currentActivity = ca;
	}

	public int getClientNumber() {
		return ClientNumber;
	}

	public int getCurrentActivity() {
		return currentActivity;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getUserName() {
		return UserName;
	}
}
