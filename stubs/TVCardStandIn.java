/*
 * Stand-in launcher for a machine with no TV card: registers the stand-in
 * card (lantv.media.protocol.tvcard.DataSource) with JMF, then starts the
 * admin window.
 */
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.PackageManager;

public class TVCardStandIn {
	public static void register() {
		Vector<String> prefixes = PackageManager.getProtocolPrefixList();
		if (!prefixes.contains("lantv")) {
			prefixes.add("lantv");
			PackageManager.setProtocolPrefixList(prefixes);
		}
		CaptureDeviceManager.addDevice(new CaptureDeviceInfo("TV Card (stand-in)",
				new MediaLocator("tvcard://0"),
				new Format[] { lantv.media.protocol.tvcard.DataSource.FORMAT }));
	}

	public static void main(String[] args) {
		register();
		ServerInterface.main(args);
	}
}
