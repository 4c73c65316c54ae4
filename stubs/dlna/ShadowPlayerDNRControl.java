/*
 * Stand-in for the native libdmr (test host only): Robolectric shadow of
 * com.ixlavik.renderer.PlayerDNRControl, the phone's own renderer, with an @Implementation for
 * every native method, each delegating to the simulated LAN (Lan). Remote commands to this
 * renderer come from dlna.Controller. The Java methods of PlayerDNRControl stay real.
 */
package dlna;

import com.ixlavik.renderer.PlayerDNRControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = PlayerDNRControl.class, isInAndroidSdk = false)
public class ShadowPlayerDNRControl {

	@Implementation
	protected static void nativesetup(Object playcontrol) {
		Lan.drSetup(playcontrol);
	}

	/** Called as writeData(position, duration): the answer to a remote GetPositionInfo. */
	@Implementation
	protected static void writeData(String position, String duration) {
		Lan.call(l -> l.drData(position, duration));
	}

	@Implementation
	protected static String EncryptUri(String uri) {
		return uri;
	}

	@Implementation
	protected static String getDeviceUUID() {
		return Lan.call(l -> l.drUuid());
	}

	@Implementation
	protected static int deviceStart(String serviceName) {
		return Lan.call(l -> l.drStart(serviceName));
	}

	@Implementation
	protected static int deviceStop() {
		return Lan.call(l -> l.drStop());
	}

	@Implementation
	protected static int SetStatus(String status) {
		return Lan.call(l -> l.drStatus(status));
	}

	@Implementation
	protected static int SetStopStatus() {
		return Lan.call(l -> l.drStatus("STOPPED"));
	}

	@Implementation
	protected static int modifyName(String name) {
		return Lan.call(l -> l.drRename(name));
	}

	@Implementation
	protected static boolean isStart() {
		return Lan.call(l -> l.drIsStart());
	}

	@Implementation
	protected static String getDeviceName() {
		return Lan.call(l -> l.drName());
	}

	@Implementation
	protected static boolean checkPlatformLegal() {
		return true;
	}

	@Resetter
	public static void reset() {
		Lan.reset();
	}
}
