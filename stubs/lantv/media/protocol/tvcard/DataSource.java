/*
 * Stand-in for the TV capture card, which can't be had here: a JMF capture
 * DataSource (locator tvcard://0) that pushes a live picture, drawn with a
 * running frame counter and JPEG-encoded, ten frames a second.
 */
package lantv.media.protocol.tvcard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource {
	public static final Format FORMAT = new VideoFormat(VideoFormat.JPEG,
			new Dimension(320, 240), Format.NOT_SPECIFIED, Format.byteArray, 10f);
	private Picture picture = new Picture();

	static {
		ImageIO.setUseCache(false);
	}

	public String getContentType() {
		return ContentDescriptor.RAW;
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public void start() {
		if (picture.running)
			return;
		picture.running = true;
		new Thread(picture, "TV card").start();
	}

	public void stop() {
		picture.running = false;
	}

	public PushBufferStream[] getStreams() {
		return new PushBufferStream[] { picture };
	}

	public Object getControl(String type) {
		return null;
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Time getDuration() {
		return DURATION_UNBOUNDED;
	}

	/** The live picture: each frame is handed on when it is drawn */
	class Picture implements PushBufferStream, Runnable {
		volatile boolean running;
		private BufferTransferHandler handler;
		private byte[] frame;
		private long count = 0;

		public void run() {
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setFont(new Font("SansSerif", Font.BOLD, 28));
			while (running) {
				g.setColor(new Color(Color.HSBtoRGB(count % 100 / 100f, 0.6f, 0.8f)));
				g.fillRect(0, 0, 320, 240);
				g.setColor(Color.WHITE);
				g.drawString("LAN TV", 110, 100);
				g.drawString("Frame " + count, 90, 150);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(img, "jpg", out);
				} catch (IOException e) {
					e.printStackTrace();
				} // end catch
				synchronized (this) {
					frame = out.toByteArray();
				}
				if (handler != null)
					handler.transferData(this);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				} // end catch
			}
		}

		public synchronized void read(Buffer buffer) {
			buffer.setData(frame);
			buffer.setOffset(0);
			buffer.setLength(frame.length);
			buffer.setFormat(FORMAT);
			buffer.setSequenceNumber(count);
			buffer.setTimeStamp(count++ * 100000000L);
			buffer.setFlags(Buffer.FLAG_KEY_FRAME);
		}

		public Format getFormat() {
			return FORMAT;
		}

		public void setTransferHandler(BufferTransferHandler h) {
			handler = h;
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream() {
			return false;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}
	}
}
