/**
 * Plain holder for one media row: title, locator string and description.
 */
public class MediaDescriptor {
	String  title;
	String  mediaLocator;
	String description;
	
	MediaDescriptor(String t,String m,String d) {
		title = t;
		mediaLocator = m;
		description = d;
	}
}
