public class MediaDescriptor {
	String  type;
	String  mediaLocator;
	String description;
	
	MediaDescriptor(String t,String m,String d) {
		type = t;
		mediaLocator = m;
		description = d;
	}
}
