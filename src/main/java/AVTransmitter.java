/*
 * Builds a JMF Processor that turns a DataSource into raw RTP, picks one output format per usable
 * track, and hands the processor's output to an RTPTransmitter for the given address and port.
 * doSetup must come first: it blocks while the processor is configured and then realized, woken by
 * a controller listener that shares the failed flag and this object's monitor with waitForState.
 * startTransmission then starts the processor and the transmitter, and stop closes both. Failures
 * come back as message strings, with null meaning success.
 */
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

/**
 * Sends a media source to a client over RTP, track j on port + 2*j.
 */
public class AVTransmitter {
	private DataSource source;
	private String ipAddress;
	private String port;
	private Format format;
	private Processor processor;
	private RTPTransmitter rtpTransmitter;
	private int nTracks = 0;
	private boolean failed = false;
	private boolean started = false;

	public AVTransmitter(DataSource ds, String ip, String pb, Format fmt) {
		source = ds;
		ipAddress = ip;
		port = pb;
		format = fmt;
	}

	/**
	 * Returns false if interrupted or if a ControllerClosedEvent set failed; it depends on the
	 * listener added in doSetup calling notifyAll on every event, so it must not run before that
	 * listener exists.
	 */
	private synchronized boolean waitForState(int state) {
		while (processor.getState() < state && !failed) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			} // end catch
		}
		return !failed;
	}

	/** Returns null, or what went wrong */
	public String doSetup() {
		if (source == null)
			return "No such media";
		try {
			processor = Manager.createProcessor(source);
		} catch (Exception e) {
			return "Couldn't create processor: " + e.getMessage();
		} // end catch
		// Runs on JMF's event thread and wakes waitForState on every event so the state is checked
		// again; marking failure on close lets the wait end instead of hanging.
		processor.addControllerListener(new ControllerListener() {
			public void controllerUpdate(ControllerEvent e) {
				synchronized (AVTransmitter.this) {
					if (e instanceof ControllerClosedEvent)
						failed = true;
					AVTransmitter.this.notifyAll();
				}
			}
		});
		processor.configure();
		if (!waitForState(Processor.Configured))
			return "Couldn't configure processor";
		// Setting the RAW_RTP descriptor after configuring and before reading the track controls
		// makes getSupportedFormats offer formats for the RTP output.
		processor.setContentDescriptor(new ContentDescriptor(
				ContentDescriptor.RAW_RTP));
		TrackControl[] tracks = processor.getTrackControls();
		for (int i = 0; i < tracks.length; i++) {
			Format[] supported = tracks[i].getSupportedFormats();
			if (!tracks[i].isEnabled() || supported.length == 0) {
				tracks[i].setEnabled(false);
				continue;
			}
			// The first supported format is the default; with a preferred format, the last match
			// wins, e.g. supported [A, B, C] where B and C match gives C.
			Format chosen = supported[0];
			for (int j = 0; j < supported.length; j++)
				if (format != null && supported[j].matches(format))
					chosen = supported[j];
			tracks[i].setFormat(chosen);
			nTracks++;
		}
		if (nTracks == 0)
			return "No track can go out over RTP";
		processor.realize();
		if (!waitForState(Controller.Realized))
			return "Couldn't realize processor";
		// A port string that is not a number throws NumberFormatException out of doSetup instead
		// of returning a message.
		rtpTransmitter = new RTPTransmitter(ipAddress, Integer.parseInt(port),
				processor.getDataOutput());
		return null;
	}

	public int getNofTracks() {
		return nTracks;
	}

	/** Returns null, or what went wrong */
	public String startTransmission() {
		if (rtpTransmitter == null)
			return "Not set up";
		processor.start();
		// started lets stop call rtpTransmitter.stop only after a start was attempted.
		started = true;
		return rtpTransmitter.start();
	}

	public void stop() {
		if (started)
			rtpTransmitter.stop();
		// processor is null when doSetup was never called or failed before creating it.
		if (processor != null) {
			processor.stop();
			processor.close();
		}
	}
}
