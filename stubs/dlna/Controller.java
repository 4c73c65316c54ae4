/*
 * Stand-in for the native libdmr (test host only): ANOTHER control point on the simulated LAN
 * that drives the phone's own renderer. Each call becomes the event libdmr would post through
 * PlayerDNRControl.postEvent, delivered from Lan's dispatcher thread to the last registered
 * PlayerDNRControl; the test then idles the main looper (Lan.flush() first). Every call returns
 * false, and posts nothing, unless the phone's renderer is started (PlayerDNRControl.deviceStart),
 * the network is up and a PlayerDNRControl exists.
 */
package dlna;

public final class Controller {

	private Controller() {
	}

	/** SetAVTransportURI: event 13 with {url, title, type, picUrl}; type "video", "audio" or "image". */
	public static boolean setAVTransportURI(String url, String title, String type, String picUrl) {
		return Lan.toPhoneRenderer(13, new String[] {url, title, type, picUrl == null ? "" : picUrl}, null, null);
	}

	public static boolean play() {
		return Lan.toPhoneRenderer(5, null, "", "");
	}

	public static boolean pause() {
		return Lan.toPhoneRenderer(3, null, "", "");
	}

	public static boolean stop() {
		return Lan.toPhoneRenderer(11, null, "", "");
	}

	/** Seek to a clock time "HH:MM:SS": event 9 with arg2 = the time. */
	public static boolean seek(String time) {
		return Lan.toPhoneRenderer(9, null, "", time);
	}

	public static boolean next() {
		return Lan.toPhoneRenderer(1, null, "", "");
	}

	public static boolean previous() {
		return Lan.toPhoneRenderer(7, null, "", "");
	}

	/** GetPositionInfo: event 19; the answer is Lan.phoneRenderer().position / .duration (writeData). */
	public static boolean getPositionInfo() {
		return Lan.toPhoneRenderer(19, null, Lan.phoneRenderer().uri, "");
	}

	/** SetMute: event 17 with arg2 "1" or "0". */
	public static boolean mute(boolean on) {
		return Lan.toPhoneRenderer(17, null, "", on ? "1" : "0");
	}
}
