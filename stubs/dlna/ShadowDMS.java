/*
 * Stand-in for the native libdms (test host only): Robolectric shadow of com.ixlavik.server.DMS,
 * the phone's own media server, with an @Implementation for every native method, each
 * delegating to the simulated LAN (Lan).
 */
package dlna;

import com.ixlavik.server.DMS;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = DMS.class, isInAndroidSdk = false)
public class ShadowDMS {

	@Implementation
	protected static int start(String serviceNamq) {
		return Lan.call(l -> l.dmsStart(serviceNamq));
	}

	@Implementation
	protected static int stop() {
		return Lan.call(l -> l.dmsStop());
	}

	@Implementation
	protected static int addSharedDirEntry(String entry) {
		return Lan.call(l -> l.dmsAddDir(entry));
	}

	@Implementation
	protected static int delSharedDirEntry(String entry) {
		return Lan.call(l -> l.dmsDelDir(entry));
	}

	@Implementation
	protected static String[] getSharedDirEntries() {
		return Lan.call(l -> l.sharedPaths().toArray(new String[0]));
	}

	@Implementation
	protected static boolean isStart() {
		return Lan.call(l -> l.phone().running());
	}

	@Implementation
	protected static String getDeviceUUID() {
		return Lan.call(l -> l.phone().uuid);
	}

	@Implementation
	protected static int getServerPort() {
		return Lan.call(l -> l.phone().port());
	}

	@Implementation
	protected static String getServiceName() {
		return Lan.call(l -> l.phone().name);
	}

	@Implementation
	protected static int modifyName(String newName) {
		return Lan.call(l -> l.dmsRename(newName));
	}

	@Resetter
	public static void reset() {
		Lan.reset();
	}
}
