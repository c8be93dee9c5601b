/*
 * Manual test client: connects to the host and port given as arguments, builds its object streams
 * output-first as the server does, then repeatedly prints one received String and sends one line
 * typed into a dialog. Cancelling the dialog sends null, and the loop ends after that send.
 */
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import javax.swing.JOptionPane;

public class ClientTester {
	private static String readString() {
		return JOptionPane.showInputDialog("Input String :");
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("Specify IP address and Socket");
			System.out.println("Usage: ClientTester <ServerIP> <Port>");
			System.exit(0);
		}
		try {
			Socket s = new Socket(args[0], Integer.parseInt(args[1]));
			ObjectOutputStream cout = new ObjectOutputStream(s
					.getOutputStream());
			cout.flush();
			ObjectInputStream cin = new ObjectInputStream(s.getInputStream());
			System.out.println(cin.available());
			String string;
			do {
				System.out.println((String) cin.readObject());
				string = readString();
				cout.writeObject(string);
				cout.flush();
			} while (string != null);
		} catch (Throwable x) {
			x.printStackTrace();
		}
	}
}
