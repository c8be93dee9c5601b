/*
 * Implements JMF's RTPConnector with two UDP sockets, one for data and one for control, each
 * wrapped in a SockStream. A SockStream sends everything written to it to one fixed far address
 * and port, and a daemon thread receives on the same socket and pushes each packet to the
 * session's transfer handler. The session writes through the OutputDataStream side and reads
 * through the PushSourceStream side of the same object. close closes both sockets, which also ends
 * both receive threads.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushSourceStream;
import javax.media.protocol.SourceTransferHandler;
import javax.media.rtp.OutputDataStream;
import javax.media.rtp.RTPConnector;

/**
 * Carries one RTP session over UDP: data to the given port, control (RTCP)
 * to port + 1. The local sockets take free ports, so that a client on this
 * machine can bind the ports it is told.
 */
public class RTPSocketAdapter implements RTPConnector {
	private DatagramSocket dataSock, ctrlSock;
	private SockStream dataStream, ctrlStream;

	public RTPSocketAdapter(InetAddress addr, int port) throws IOException {
		dataSock = new DatagramSocket();
		ctrlSock = new DatagramSocket();
		dataStream = new SockStream(dataSock, addr, port);
		// Each SockStream starts its thread in its constructor, so packets that arrive before
		// setTransferHandler is called are received but never handed on.
		ctrlStream = new SockStream(ctrlSock, addr, port + 1);
	}

	public PushSourceStream getDataInputStream() {
		return dataStream;
	}

	public OutputDataStream getDataOutputStream() {
		return dataStream;
	}

	public PushSourceStream getControlInputStream() {
		return ctrlStream;
	}

	public OutputDataStream getControlOutputStream() {
		return ctrlStream;
	}

	public void close() {
		dataSock.close();
		ctrlSock.close();
	}

	/**
	 * Buffer sizes are set and read on the data socket only; the control socket keeps its
	 * defaults.
	 */
	public void setReceiveBufferSize(int size) throws IOException {
		dataSock.setReceiveBufferSize(size);
	}

	/**
	 * Gives -1 when the socket option can't be read.
	 */
	public int getReceiveBufferSize() {
		try {
			return dataSock.getReceiveBufferSize();
		} catch (IOException e) {
			return -1;
		} // end catch
	}

	public void setSendBufferSize(int size) throws IOException {
		dataSock.setSendBufferSize(size);
	}

	public int getSendBufferSize() {
		try {
			return dataSock.getSendBufferSize();
		} catch (IOException e) {
			return -1;
		} // end catch
	}

	/**
	 * A negative fraction asks JMF to use its default RTCP bandwidth.
	 */
	public double getRTCPBandwidthFraction() {
		return -1;
	}

	public double getRTCPSenderBandwidthFraction() {
		return -1;
	}

	/**
	 * Sends to the far end, and hands what comes back to the RTP session.
	 */
	class SockStream extends Thread implements PushSourceStream, OutputDataStream {
		private DatagramSocket sock;
		private InetAddress addr;
		private int port;
		private SourceTransferHandler handler;
		private DatagramPacket received;

		SockStream(DatagramSocket s, InetAddress a, int p) {
			sock = s;
			addr = a;
			port = p;
			setDaemon(true);
			start();
		}

		/**
		 * The whole range goes out as one datagram; the result is len on success and -1 when send
		 * fails.
		 */
		public int write(byte[] data, int offset, int len) {
			try {
				sock.send(new DatagramPacket(data, offset, len, addr, port));
			} catch (IOException e) {
				return -1;
			} // end catch
			return len;
		}

		/**
		 * The loop ends once close() closes the socket, since the blocked receive then throws and
		 * break exits. A fresh 2048-byte buffer per packet keeps an earlier packet from being
		 * overwritten in place.
		 */
		public void run() {
			while (!sock.isClosed()) {
				DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
				try {
					sock.receive(p);
				} catch (IOException e) {
					break;
				} // end catch
				// The handler runs on this thread, so a read it makes sees this packet before the
				// next receive replaces received.
				received = p;
				if (handler != null)
					handler.transferData(this);
			}
		}

		public int read(byte[] buffer, int offset, int length) {
			// Copies at most length bytes from the start of the packet, e.g. a 1500-byte datagram
			// read into 1024 bytes gives 1024 and the rest is lost.
			int len = Math.min(length, received.getLength());
			System.arraycopy(received.getData(), 0, buffer, offset, len);
			return len;
		}

		/**
		 * Equals the receive buffer size, so one read can take a whole datagram.
		 */
		public int getMinimumTransferSize() {
			return 2048;
		}

		public void setTransferHandler(SourceTransferHandler h) {
			handler = h;
		}

		public ContentDescriptor getContentDescriptor() {
			return null;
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
