/*
 * Sends every stream of a push-buffer data source to one client over RTP, with one RTPManager per
 * stream and stream i on portBase + 2*i. start returns null once all sessions are started, or an
 * exception's text otherwise; stop removes the targets, disposes each manager and disconnects the
 * source.
 */
import java.net.InetAddress;

import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;

public class RTPTransmitter {

	String ipAddress;
	DataSource dataOutput;
	int portBase;
	private RTPManager [] rtpMgrs;
	public int [] portArray = new int[10];
	public RTPTransmitter(String ip, int port, DataSource ds) {
		dataOutput = ds;
		ipAddress = ip;
		portBase = port;
	}

	public String start() {
		// The source must be a PushBufferDataSource, or this cast throws ClassCastException.
		PushBufferDataSource pbds = (PushBufferDataSource)dataOutput;
		PushBufferStream [] pbss = pbds.getStreams();
		rtpMgrs = new RTPManager [pbss.length];
		for (int i=0;i<pbss.length;i++) {
			try {
				rtpMgrs[i] = RTPManager.newInstance();
				int port = portBase + 2 *i;
				portArray[i] = port;
				rtpMgrs[i].initialize(new RTPSocketAdapter(InetAddress.getByName(ipAddress),port));
				System.err.println("Created RTP session: " + ipAddress + " "+ port );
				SendStream sendStream = rtpMgrs[i].createSendStream( dataOutput, i);
				sendStream.start();
			} catch ( Exception e ) {
				// Returns at the first failure; managers already made stay in rtpMgrs for stop to
				// release, and stop skips the null slots.
				return e.toString();
			}
		}
		return null;
	}
	public void stop() {
		for (int i=0;i<rtpMgrs.length;i++) {
			if (rtpMgrs[i] == null) continue;
			rtpMgrs[i].removeTargets( "Session ended.");
			rtpMgrs[i].dispose();
		}
		dataOutput.disconnect();
	}
}
