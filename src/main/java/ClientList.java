/*
 * Holds a single shared table of authorized clients, indexed by client number, and a stack of free
 * numbers from 1 to Server.MAX_CONNECTION. The constructor pushes them in reverse, so pops hand
 * out 1, 2, 3 first; deleteClient clears a slot and pushes its number back, so the most recently
 * freed number is reused next.
 */
import java.util.Stack;

/**
 * Singleton list of the authorized clients and pool of free client numbers.
 */
public class ClientList {
	/**
	 * One slot more than MAX_CONNECTION so numbers index directly; slot 0 is never handed out.
	 */
	private ClientInfo [] cList = new ClientInfo [Server.MAX_CONNECTION + 1];
	private int totalElem = 0;
	public static ClientList onlyList = new ClientList();
	private Stack <Integer> userNumber = new Stack <Integer>();
	public ClientList getInstance() {
		return onlyList;
	}
	private ClientList() {
		for (int i=Server.MAX_CONNECTION;i>=1;i--)
			userNumber.push(new Integer(i));
	}
	public synchronized void newClientAuthorized(int cn,String un,String ip) {
		cList[cn] = new ClientInfo(cn,un,ip);
		totalElem++;
	}

	public synchronized void deleteClient(int cn) {
		if (cList[cn] != null)
			totalElem--;
		cList[cn] = null;
		reuseUserNumber(cn);
	}
	public synchronized int getTotalAuthorizedClients() {
		return totalElem;
	}
	public synchronized ClientInfo getClientAt(int i) {
		return cList[i];
	}
	public int getNextUserNumber() {
		// Throws EmptyStackException once every number is in use.
		int i = userNumber.pop();
		System.out.println(Integer.toString(i)+" supply");
		return i;
	}
	public void reuseUserNumber(int num) {
		userNumber.push(new Integer(num));
		System.out.println(Integer.toString(num)+" number returned");
	}
}
