/*
 * Stand-in for the native libctrlpt (test host only): Robolectric shadow of
 * com.ixlavik.dlna.CtrlPt with an @Implementation for every native method, each delegating to
 * the simulated LAN (Lan). The Java methods of CtrlPt stay real.
 */
package dlna;

import com.ixlavik.dlna.CtrlPt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = CtrlPt.class, isInAndroidSdk = false)
public class ShadowCtrlPt {

	@Implementation
	protected static void nativeSetup(Object ctrlpt_this) {
		Lan.cpSetup(ctrlpt_this);
	}

	@Implementation
	protected static int deviceInit() {
		return Lan.call(l -> l.deviceInit());
	}

	@Implementation
	protected static int deviceStop() {
		return Lan.call(l -> l.deviceStop());
	}

	@Implementation
	protected static int play() {
		return Lan.call(l -> l.transport(Renderer::play));
	}

	@Implementation
	protected static int pause() {
		return Lan.call(l -> l.transport(Renderer::pause));
	}

	@Implementation
	protected static int scale(String value) {
		return Lan.call(l -> l.transport(r -> r.rotate(value)));
	}

	@Implementation
	protected static String getDuration() {
		return Lan.call(l -> l.position(true));
	}

	@Implementation
	protected static int getTransportState() {
		return Lan.call(l -> l.transport(Renderer::code));
	}

	@Implementation
	protected static void stop() {
		Lan.call(l -> l.transport(r -> {
			r.stop();
			return 0;
		}));
	}

	@Implementation
	protected static int seek(String value) {
		long ms = Lan.parseClock(value);
		return Lan.call(l -> l.transport(r -> ms < 0 ? -1 : r.seek(ms)));
	}

	@Implementation
	protected static int openFile(String url) {
		return Lan.call(l -> l.openFile(url));
	}

	@Implementation
	protected static int openNullFile() {
		return Lan.call(l -> l.transport(r -> {
			r.clear();
			return 0;
		}));
	}

	@Implementation
	protected static void setVolume(int value) {
		Lan.call(l -> l.transport(r -> {
			r.setVolume(value);
			return 0;
		}));
	}

	@Implementation
	protected static int getVolume() {
		return Lan.call(l -> l.transport(Renderer::volume));
	}

	@Implementation
	protected static void setMute(boolean status) {
		Lan.call(l -> l.transport(r -> {
			r.setMute(status);
			return 0;
		}));
	}

	@Implementation
	protected static int isMute() {
		return Lan.call(l -> l.transport(r -> r.mute() ? 1 : 0));
	}

	@Implementation
	protected static String getPosition() {
		return Lan.call(l -> l.position(false));
	}

	@Implementation
	protected static void cddown(String arg) {
		Lan.call(l -> l.cddown(arg));
	}

	@Implementation
	protected static int cdup() {
		return Lan.call(l -> l.cdup());
	}

	@Implementation
	protected static Object[] ContentList() {
		return Lan.call(l -> l.contentList());
	}

	@Implementation
	protected static int ContentListResult() {
		return Lan.call(l -> l.contentListResult());
	}

	@Implementation
	protected static boolean chooseDMR(String data) {
		return Lan.call(l -> l.chooseDMR(data));
	}

	@Implementation
	protected static boolean chooseDMS(String data) {
		return Lan.call(l -> l.chooseDMS(data));
	}

	@Implementation
	protected static Object[] find(String FriendlyName) {
		return Lan.call(l -> l.search(FriendlyName, true, true));
	}

	@Implementation
	protected static Object[] discoveryDMR() {
		return Lan.call(l -> l.search(null, true, false));
	}

	/** Records are searched again on every discovery, so there is no cache to forget. */
	@Implementation
	protected static void cleanDMRListRecord() {
	}

	@Implementation
	protected static Object[] discoveryDMS() {
		return Lan.call(l -> l.search(null, false, true));
	}

	@Implementation
	protected static void cleanDMSListRecord() {
	}

	@Implementation
	protected static String getFileDetails(String url) {
		return Lan.call(l -> l.getFileDetails(url));
	}

	@Implementation
	protected static int openLocalFile(int port, String url) {
		return Lan.call(l -> l.openLocalFile(port, url));
	}

	@Implementation
	protected static String EncryptUri(String url) {
		return url;
	}

	@Resetter
	public static void reset() {
		Lan.reset();
	}
}
