/*
 * True when the os.name property starts with Mac; missing counts as false.
 */
package app.annotation;

class PlatformUtils {
	static boolean isMacOs() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
