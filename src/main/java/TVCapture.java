import java.io.IOException;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.protocol.SourceCloneable;

/**
 * The TV capture card, found among JMF's capture devices, turned into RTP
 * once. This is a singleton class: every viewer gets a clone of the picture.
 */
public class TVCapture {
	private static TVCapture onlyCapture;
	private DataSource tvSource;

	public static synchronized TVCapture getInstance() {
		// a card that couldn't be read is looked for again
		if (onlyCapture == null || onlyCapture.tvSource == null)
			onlyCapture = new TVCapture();
		return onlyCapture;
	}

	/**
	 * Every device and video format is tried in turn. The first whose realized RAW_RTP processor
	 * can be cloned and started is kept, and both loops stop there.
	 */
	private TVCapture() {
		Vector devices = CaptureDeviceManager.getDeviceList(null);
		for (int i = 0; i < devices.size() && tvSource == null; i++) {
			CaptureDeviceInfo info = (CaptureDeviceInfo) devices.get(i);
			Format[] formats = info.getFormats();
			for (int j = 0; j < formats.length && tvSource == null; j++) {
				if (!(formats[j] instanceof VideoFormat))
					continue;
				Processor p = null;
				try {
					p = Manager.createRealizedProcessor(new ProcessorModel(
							info.getLocator(), null, new ContentDescriptor(
									ContentDescriptor.RAW_RTP)));
					tvSource = Manager.createCloneableDataSource(p.getDataOutput());
					// the clones get the picture only while the card itself is read
					PushBufferStream[] streams = ((PushBufferDataSource) tvSource)
							.getStreams();
					for (int k = 0; k < streams.length; k++)
						streams[k].setTransferHandler(new BufferTransferHandler() {
							public void transferData(PushBufferStream stream) {
								try {
									stream.read(new Buffer());
								} catch (IOException e) {
									e.printStackTrace();
								} // end catch
							}
						});
					tvSource.connect();
					p.start();
					tvSource.start();
				} catch (Exception e) {
					e.printStackTrace();
					tvSource = null;
					if (p != null)
						p.close();
				} // end catch
			}
		}
	}

	/** The live picture as RTP, for one viewer, or null with no card */
	public synchronized DataSource getDataSource() {
		if (tvSource == null)
			return null;
		// Each call gives a new clone; the card itself is opened once.
		return ((SourceCloneable) tvSource).createClone();
	}
}
