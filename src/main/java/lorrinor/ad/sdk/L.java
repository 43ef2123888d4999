/*
 * Same logging method shapes, but each body is empty, so these calls log nothing; DEBUG is a
 * constant false.
 */
package lorrinor.ad.sdk;

public class L {
	public static final String tag = "lorrinor";
	
	public static final boolean DEBUG = false;
	
	public static void e(String msg){
	}
	
	public static void w(String msg){
	}
	
	public static void i(String msg){
	}
	
	public static void d(String msg){
	}
	
	public static void v(String msg){
	}
}
