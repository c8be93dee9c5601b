/*
 * Writes one session log for the server or a client to log_<kind>#<id>.txt in the working
 * directory, replacing any earlier file with that name. Text is buffered and reaches the file only
 * on flush or close. Write errors are printed, or ignored in flush, and never thrown.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class LogRecorder {

	BufferedWriter handle;
	public static final int LOG_SERVER = 1;
	public static final int LOG_CLIENT = 2;
	public static final int LOG_UNKNOWN = 3;
	private String [] logName = {"Server","Client","Unknown"};
	
	public LogRecorder(int type, String id) throws IOException {
		if (type!=LOG_SERVER && type!=LOG_CLIENT)
		    type = LOG_UNKNOWN;
		handle = new BufferedWriter(
		      new FileWriter("log_"+logName[type-1]+"#"+id+".txt"));
		handle.write("Session For ");
		handle.write(logName[type-1]);
		handle.write("\n");
	}
	
	/**
	 * Unlike addInfo, adds no line break after the text.
	 */
	public void addErrorLog(String log) {
		try {
			handle.write("ERROR: ");
		    handle.write(log);
		} catch(IOException e ) {
		    e.printStackTrace();
		} // end catch
	}
	public void addInfo(String log) {
	    try {
	    	handle.write(log);
	    	handle.write("\n");
	    } catch(IOException e ) {
		    e.printStackTrace();
		} // end catch
	}
	
	public void close() {
		try {
			handle.close();
		} catch(IOException e ) {
		    e.printStackTrace();
		} // end catch
	}
	public void flush() {
		try {
			handle.flush();
		} catch(IOException e ) {
		} // end catch
	}
}
