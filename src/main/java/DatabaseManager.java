/*
 * Opens one JDBC connection when the shared dataMan instance is created and runs every query
 * through it: password lookup for logins, plus reading, inserting and deleting rows of the MList
 * media table. The connection URL is driver followed by databaseName and post. If opening fails,
 * the error is printed and con stays null; getMediaList then throws SQLException naming the URL,
 * while searchPass catches the failure and returns null.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Performs the database operations for user passwords and the media list.
 * This is a singleton class.
 */
public class DatabaseManager {
	private final String CLASS_NAME = "net.ucanaccess.jdbc.UcanaccessDriver";
	private String databaseName = "password.mdb";
	// must change the driver string to appropriate place
	private String driver = "jdbc:ucanaccess://";
	private String post = "";
	public static DatabaseManager dataMan = new DatabaseManager();
	private Connection con;

	private DatabaseManager() {
		try {
			Class.forName(CLASS_NAME);
			driver += databaseName + post;
			con = DriverManager.getConnection(driver, "", "");
		}// establish database connection
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the name as a parameter and returns the second column of the first matching row, or
	 * null when no row matches or any exception occurs.
	 */
	public String searchPass(String user) {
		String p = null;
		PreparedStatement state;
		try {
			state = con.prepareStatement(
					"SELECT * FROM userpass WHERE [user] = ?",
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			state.setString(1, user);
			ResultSet rs = state.executeQuery();
			if (rs.next())p = rs.getString(2);
			state.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return p;
	}

	protected void finalize() throws Throwable {
		con.close();
	}

	/**
	 * Each row becomes a MediaDescriptor built from its first three columns, taken as title,
	 * locator and description, in the order the query returns them.
	 */
	public Vector<MediaDescriptor> getMediaList() throws SQLException {
		if (con == null) throw new SQLException("No connection to " + driver);
		Statement state = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = state.executeQuery("SELECT * FROM MList");
		Vector <MediaDescriptor> v = new Vector<MediaDescriptor>();
		while(rs.next()) {
			v.addElement(new MediaDescriptor(rs.getString(1),rs.getString(2),rs.getString(3)));
		}
		state.close();
		return v;
	}

	/**
	 * Deletes every row whose Path equals loc, so duplicate paths are all removed.
	 */
	public void deleteMedia(String loc) throws SQLException {
		PreparedStatement state = con.prepareStatement("DELETE FROM MList Where Path = ?",
		ResultSet.TYPE_SCROLL_INSENSITIVE,
		ResultSet.CONCUR_READ_ONLY);
		state.setString(1, loc);
		state.executeUpdate();
		state.close();
	}

	public void insertMedia(String lbl,String path,String desc) throws SQLException {
		PreparedStatement state = con.prepareStatement(
			"INSERT INTO MLIST(Label,Path,Description) VALUES(?,?,?)",
		ResultSet.TYPE_SCROLL_INSENSITIVE,
		ResultSet.CONCUR_READ_ONLY);
		state.setString(1, lbl);
		state.setString(2, path);
		state.setString(3, desc);
		state.executeUpdate();
		state.close();
	}
}
