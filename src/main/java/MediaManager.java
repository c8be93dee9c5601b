/*
 * Keeps three parallel vectors loaded from the database (title, mediaPosition, description), an
 * array of cloneable data sources built from them by setUpMedia, and a stack of base ports lent to
 * client handlers. The constructor loads the list and fills the port pool, and getSource returns
 * null for an entry until setUpMedia has built its source. getSource hands each caller its own
 * clone, so several clients can play the same entry.
 */
import java.sql.SQLException;
import java.util.Stack;
import java.util.Vector;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.protocol.DataSource;
import javax.media.protocol.SourceCloneable;

/**
 * Keeps the media list with its data sources, along with the pool of ports.
 */
public class MediaManager {

	public static final int MAX_DATASOURCE = 10;
	/**
	 * The pool holds 20000, 20004, 20008 and so on, one base per connection; the step of 4 leaves
	 * room for base and base+2 before the next base.
	 */
	private final int START_PORT = 20000;
	private final int STOP_PORT = 30000; 
	public Vector <String> mediaPosition = new Vector <String>();
	public Vector <String> description  = new Vector <String>();
	public Vector <String> title = new Vector <String>();
	/**
	 * Slot i holds the source for entry i of the vectors.
	 */
	private DataSource [] sources = new DataSource[MAX_DATASOURCE];
	private MediaLocator [] myLocator = new MediaLocator [MAX_DATASOURCE];
	private Stack <Integer> portNumber = new Stack <Integer> ();
	private int mediaCount;
	public int getAvailablePortNumber() {
		// Throws EmptyStackException once every port is lent; ports come back through addPort.
		return portNumber.pop();
	}
	public int getMediaCount() {return mediaCount;}
	public void addPort(int port) {
		portNumber.push(new Integer(port));
	}
	public DataSource getSource(int index) {
		// Out-of-range indexes and entries whose source failed to build return null.
		if (index<0 || index>=MAX_DATASOURCE || sources[index]==null)return null;
		return ((SourceCloneable)sources[index]).createClone();
	}
	private int readMediaPositions() throws SQLException {
		Vector <MediaDescriptor> v = DatabaseManager.dataMan.getMediaList();
		int len = v.size();
		for (int i=0;i<len;i++) {
			MediaDescriptor md = v.get(i);
			title.add(md.title);
			mediaPosition.add(md.mediaLocator);
			description.add(md.description);
		}
		return len;
	}
	/**
	 * Removes entry i from all three vectors and shifts the later sources up one slot so they stay
	 * aligned: deleting 2 moves sources[3] to sources[2] and clears the last slot.
	 */
	public void delMedia(int i)
	{
		title.removeElementAt(i);
		mediaPosition.removeElementAt(i);
		description.removeElementAt(i);
		// the sources below move up with their media
		if (i<MAX_DATASOURCE) {
			System.arraycopy(sources,i+1,sources,i,MAX_DATASOURCE-i-1);
			sources[MAX_DATASOURCE-1] = null;
		}
		mediaCount--;
	}
	/**
	 * Updates only the vectors; no data source is built here.
	 */
	public void addMedia(String title1,String pos1,String desc1 )
	{
		title.add(title1);
		mediaPosition.add(pos1);
		description.add(desc1);
		mediaCount++;
	}
	public MediaManager() throws SQLException {
		mediaCount = readMediaPositions();
		for (int i=0;i<Server.MAX_CONNECTION;i++) portNumber.push(new Integer(START_PORT+i*4));
	}
	public void setUpMedia() {
		for (int i=0;i<mediaCount;i++) {
			try {
				System.out.println("Creating Data Source for " + mediaPosition.get(i));
				sources[i] = Manager.createDataSource(
				new MediaLocator(mediaPosition.get(i)));
				System.out.println("Data Source Created " + mediaPosition.get(i));
				// Wraps the plain source as cloneable so getSource can give each client a separate
				// clone.
				sources[i] = Manager.createCloneableDataSource (
				sources[i]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.err.println("Problems Creating Data Sources");
			}
		} // end for
	}
}
