/*
 * Stand-in for the native DLNA libraries libctrlpt, libdms and libdmr (test host only): the one
 * simulated LAN behind ShadowCtrlPt, ShadowDMS and ShadowPlayerDNRControl. It holds the remote
 * media servers, the TV dongle renderers, the control point's choices and cursor, the phone's
 * own server and renderer, and posts the native events back to Java from one daemon thread,
 * never while holding LOCK. The public static methods are the API for runs and tests.
 *
 * Configuration: the class-path resource /dlna.properties (stubs/dlna.properties), overridden by
 * system properties with the same keys:
 *   dlna.server.<n>.name, dlna.server.<n>.folder   remote media servers (folder: absolute or
 *                                                   relative to the working directory)
 *   dlna.renderer.<n>.name                          TV renderers ("iPush-...", no spaces)
 *   dlna.duration.<path below the folder or file name>=HH:MM:SS   a media file's duration
 * The address is always InetAddress.getLoopbackAddress(); ports are ephemeral.
 */
package dlna;

import com.ixlavik.dlna.CtrlPt;
import com.ixlavik.renderer.PlayerDNRControl;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Lan {

	static final Object LOCK = new Object();
	static final int GONE = -20402;
	static final int ALREADY_STARTED = -20009;

	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "dlna-events");
		t.setDaemon(true);
		return t;
	});

	private static volatile Lan lan;
	/** The last objects passed to nativeSetup / nativesetup; kept across resets like the app's statics. */
	private static volatile Object cpPeer, drPeer;

	/** A copy of the phone's own media server state (DMS.*). */
	public static final class PhoneServer {
		public final boolean started;
		public final int port;
		public final String name, uuid;
		public final List<String> sharedDirs;

		PhoneServer(Lan l) {
			started = l.phone.running();
			port = l.phone.port();
			name = l.phone.name;
			uuid = l.phone.uuid;
			sharedDirs = Collections.unmodifiableList(l.sharedPaths());
		}
	}

	/** A copy of the phone's own renderer state (PlayerDNRControl.*). */
	public static final class PhoneRenderer {
		public final boolean started;
		public final String name, uuid;
		/** Last SetStatus value ("STOPPED" after SetStopStatus), "" before any. */
		public final String status;
		/** Last writeData(position, duration) pair, "" before any. */
		public final String position, duration;
		/** Last URI another controller set with Controller.setAVTransportURI. */
		public final String uri;

		PhoneRenderer(Lan l) {
			started = l.drStarted;
			name = l.drName;
			uuid = l.drUuid;
			status = l.drStatus;
			position = l.drPosition;
			duration = l.drDuration;
			uri = l.drUri;
		}
	}

	private final Properties conf;
	private final InetAddress host;
	private Object mark;
	private final Map<String, MediaServer> servers = new LinkedHashMap<>();
	private final Map<String, Renderer> renderers = new LinkedHashMap<>();
	private final MediaServer phone;
	private boolean cpRunning, networkUp = true;
	private String chosenDmr, chosenDms, cursor = MediaServer.ROOT;
	private final ThreadLocal<Integer> listStatus = new ThreadLocal<>();
	private volatile int lastListStatus = -1;
	private boolean drStarted;
	private String drName = "", drStatus = "", drPosition = "", drDuration = "", drUri = "";
	private final String drUuid;

	private Lan(Object mark) {
		this.mark = mark;
		conf = config();
		host = InetAddress.getLoopbackAddress();
		phone = new MediaServer(this, uuid("phone-dms"), "", null);
		drUuid = uuid("phone-dmr");
		for (int n : indexes("server")) {
			String name = conf.getProperty("dlna.server." + n + ".name");
			String folder = conf.getProperty("dlna.server." + n + ".folder", "");
			addServerLocked(name, folder);
		}
		for (int n : indexes("renderer")) {
			addRendererLocked(conf.getProperty("dlna.renderer." + n + ".name"));
		}
	}

	// ---- the current LAN

	/**
	 * The LAN of the current test, under LOCK. Robolectric runs @Resetter methods only for shadows
	 * listed by a generated ShadowProvider, so the LAN also notices a new test by the new
	 * ActivityThread Robolectric sets up for it, and then rebuilds itself.
	 */
	private static Lan cur() {
		Object mark = RuntimeEnvironment.getActivityThread();
		Lan l = lan;
		if (l != null && l.mark == null) {
			l.mark = mark;
		}
		if (l != null && mark != null && l.mark != mark) {
			for (HttpServer h : l.shutdownLocked()) {
				stopLater(h);
			}
			l = null;
		}
		if (l == null) {
			l = new Lan(mark);
			lan = l;
		}
		return l;
	}

	private List<HttpServer> shutdownLocked() {
		List<HttpServer> out = new ArrayList<>();
		for (MediaServer s : servers.values()) {
			out.add(s.detach());
		}
		out.add(phone.detach());
		return out;
	}

	/** Stops a detached HTTP server on the dispatcher thread. */
	private static void stopLater(HttpServer h) {
		if (h != null) {
			EVENTS.execute(() -> h.stop(0));
		}
	}

	private static void stopAll(List<HttpServer> list) {
		for (HttpServer h : list) {
			if (h != null) {
				h.stop(0);
			}
		}
	}

	/** Stops every HTTP server and rebuilds the LAN from the configuration on next use. */
	public static void reset() {
		List<HttpServer> dead = Collections.emptyList();
		synchronized (LOCK) {
			if (lan != null) {
				dead = lan.shutdownLocked();
				lan = null;
			}
		}
		stopAll(dead);
	}

	/** Waits (at most 5 s) until every event queued so far has been posted to the main looper. */
	public static boolean flush() {
		try {
			EVENTS.submit(() -> { }).get(5, TimeUnit.SECONDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---- API for runs and tests

	/** The address of every device: the loopback address, as text. */
	public static String host() {
		return hostLiteral(InetAddress.getLoopbackAddress());
	}

	/** Adds a remote media server serving a folder; posts "dms add". Returns its uuid. */
	public static String addServer(String name, String folder) {
		return call(l -> l.addServerLocked(name, folder));
	}

	/** Removes a remote media server by uuid or name; posts "dms remove". */
	public static boolean removeServer(String uuidOrName) {
		return call(l -> {
			MediaServer s = l.servers.remove(l.find(l.servers, uuidOrName));
			if (s != null) {
				stopLater(s.detach());
				l.cpEvent("dms", "remove", s.uuid, s.name);
			}
			return s != null;
		});
	}

	/** Adds a TV renderer; posts "dmr add". Returns its uuid. */
	public static String addRenderer(String name) {
		return call(l -> l.addRendererLocked(name));
	}

	/** Removes a TV renderer by uuid or name; posts "dmr remove" and, if it was chosen, "dmr lost". */
	public static boolean removeRenderer(String uuidOrName) {
		return call(l -> {
			Renderer r = l.renderers.remove(l.find(l.renderers, uuidOrName));
			if (r != null) {
				l.cpEvent("dmr", "remove", r.uuid, r.label(l.ip()));
				if (r.uuid.equals(l.chosenDmr)) {
					l.cpEvent("dmr", "lost", r.uuid, r.label(l.ip()));
				}
			}
			return r != null;
		});
	}

	/** The uuid of a remote server, a renderer or the phone's server with this name, or null. */
	public static String uuidOf(String name) {
		return call(l -> {
			String u = l.find(l.servers, name);
			u = u != null ? u : l.find(l.renderers, name);
			return u == null && l.phone.name.equals(name) ? l.phone.uuid : u;
		});
	}

	/** A copy of a renderer's transport by uuid or name, or null. */
	public static Renderer.State renderer(String uuidOrName) {
		return call(l -> {
			Renderer r = l.renderers.get(l.find(l.renderers, uuidOrName));
			return r == null ? null : new Renderer.State(r);
		});
	}

	/** The network drops: posts "dmr lost" with uuid "", and actions fail with -20402. */
	public static void networkDown() {
		call(l -> {
			l.networkUp = false;
			l.cpEvent("dmr", "lost", "", "");
			return null;
		});
	}

	/** The network is back: posts "dmc restart". */
	public static void networkUp() {
		call(l -> {
			l.networkUp = true;
			l.cpEvent("dmc", "restart", "", "");
			return null;
		});
	}

	public static PhoneServer phoneServer() {
		return call(PhoneServer::new);
	}

	public static PhoneRenderer phoneRenderer() {
		return call(PhoneRenderer::new);
	}

	// ---- building

	private String addServerLocked(String name, String folder) {
		File dir = resolve(folder);
		String u = uuid("dms:" + name + ":" + dir.getAbsolutePath());
		if (!servers.containsKey(u)) {
			MediaServer s = new MediaServer(this, u, name, dir);
			s.start(host);
			servers.put(u, s);
			cpEvent("dms", "add", u, name);
		}
		return u;
	}

	private String addRendererLocked(String name) {
		String u = uuid("dmr:" + name);
		if (!renderers.containsKey(u)) {
			Renderer r = new Renderer(u, name);
			renderers.put(u, r);
			cpEvent("dmr", "add", u, r.label(ip()));
		}
		return u;
	}

	private String find(Map<String, ?> map, String uuidOrName) {
		if (map.containsKey(uuidOrName)) {
			return uuidOrName;
		}
		for (Map.Entry<String, ?> e : map.entrySet()) {
			Object v = e.getValue();
			String n = v instanceof Renderer ? ((Renderer) v).name : ((MediaServer) v).name;
			if (n.equals(uuidOrName)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static File resolve(String path) {
		File f = new File(path);
		if (f.isAbsolute()) {
			return f;
		}
		File a = new File(System.getProperty("user.dir"), path);
		String basedir = System.getProperty("basedir");
		if (!a.exists() && basedir != null && new File(basedir, path).exists()) {
			return new File(basedir, path);
		}
		return a;
	}

	private static Properties config() {
		Properties p = new Properties();
		try (InputStream in = Lan.class.getResourceAsStream("/dlna.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			// no configuration: an empty LAN
		}
		for (String k : System.getProperties().stringPropertyNames()) {
			if (k.startsWith("dlna.")) {
				p.setProperty(k, System.getProperty(k));
			}
		}
		return p;
	}

	private List<Integer> indexes(String kind) {
		Pattern pat = Pattern.compile("dlna\\." + kind + "\\.(\\d+)\\.name");
		TreeMap<Integer, String> found = new TreeMap<>();
		for (String k : conf.stringPropertyNames()) {
			Matcher m = pat.matcher(k);
			if (m.matches()) {
				found.put(Integer.parseInt(m.group(1)), k);
			}
		}
		return new ArrayList<>(found.keySet());
	}

	private static String uuid(String seed) {
		return "uuid:" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}

	static String hostLiteral(InetAddress a) {
		String s = a.getHostAddress();
		return a instanceof Inet6Address ? "[" + s + "]" : s;
	}

	private String ip() {
		return host.getHostAddress();
	}

	// ---- media facts

	private static final Map<String, String> MIME = new LinkedHashMap<>();

	static {
		String[] t = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "mp3", "audio/mpeg", "wav", "audio/x-wav", "m4a", "audio/mp4",
				"aac", "audio/aac", "ogg", "audio/ogg", "flac", "audio/flac", "mp4", "video/mp4",
				"3gp", "video/3gpp", "mkv", "video/x-matroska", "avi", "video/x-msvideo", "webm", "video/webm"};
		for (int i = 0; i < t.length; i += 2) {
			MIME.put(t[i], t[i + 1]);
		}
	}

	/** The mime type of a media file name, or null if it is not media. */
	static String mime(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/** Configured duration, else exact for WAV, else an estimate from the size; 0 for images. */
	long durationOf(File f, String relKey) {
		String mime = mime(f.getName());
		if (mime == null || mime.startsWith("image")) {
			return 0;
		}
		String v = conf.getProperty("dlna.duration." + relKey, conf.getProperty("dlna.duration." + f.getName()));
		long ms = v == null ? -1 : parseClock(v);
		if (ms >= 0) {
			return ms;
		}
		if (mime.equals("audio/x-wav")) {
			ms = wavMs(f);
			if (ms > 0) {
				return ms;
			}
		}
		long bytesPerSecond = mime.startsWith("audio") ? 16000 : 250000;
		return f.length() <= 0 ? 0 : Math.max(1000, f.length() * 1000 / bytesPerSecond);
	}

	private static long wavMs(File f) {
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			byte[] h = new byte[12];
			in.readFully(h);
			if (!new String(h, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
				return -1;
			}
			long byteRate = 0;
			while (in.getFilePointer() + 8 <= in.length()) {
				byte[] c = new byte[8];
				in.readFully(c);
				String id = new String(c, 0, 4, StandardCharsets.US_ASCII);
				long size = le(c, 4);
				if (id.equals("fmt ")) {
					byte[] fmt = new byte[16];
					in.readFully(fmt);
					byteRate = le(fmt, 8);
					in.seek(in.getFilePointer() + size - 16 + (size & 1));
				} else if (id.equals("data")) {
					return byteRate > 0 ? size * 1000 / byteRate : -1;
				} else {
					in.seek(in.getFilePointer() + size + (size & 1));
				}
			}
		} catch (IOException e) {
			// not a readable WAV
		}
		return -1;
	}

	private static long le(byte[] b, int o) {
		return (b[o] & 0xffL) | (b[o + 1] & 0xffL) << 8 | (b[o + 2] & 0xffL) << 16 | (b[o + 3] & 0xffL) << 24;
	}

	static String clock(long ms) {
		long s = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** Parses "H:MM:SS[.fff]", "MM:SS" or "SS" to ms; -1 if it is not a time. */
	static long parseClock(String v) {
		if (v == null || !v.trim().matches("\\d+(:\\d+){0,2}(\\.\\d+)?")) {
			return -1;
		}
		String[] parts = v.trim().split(":");
		double s = 0;
		for (String p : parts) {
			s = s * 60 + Double.parseDouble(p);
		}
		return Math.round(s * 1000);
	}

	// ---- events (posted from the dispatcher thread, never under LOCK)

	private void cpEvent(String kind, String action, String uuid, String devName) {
		if (!cpRunning) {
			return;
		}
		Lan me = this;
		EVENTS.execute(() -> {
			Object peer = cpPeer;
			if (peer == null || lan != me) {
				return;
			}
			try {
				ReflectionHelpers.callStaticMethod(CtrlPt.class, "postEvent",
						ClassParameter.from(Object.class, peer), ClassParameter.from(String.class, kind),
						ClassParameter.from(String.class, action), ClassParameter.from(String.class, uuid),
						ClassParameter.from(String.class, devName), ClassParameter.from(String.class, ""));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}

	/** Another controller on the LAN sends an event to the phone's renderer. */
	static boolean toPhoneRenderer(int what, String[] args, String arg1, String arg2) {
		Lan me;
		synchronized (LOCK) {
			me = cur();
			if (!me.drStarted || !me.networkUp || drPeer == null) {
				return false;
			}
			if (args != null) {
				me.drUri = args[0];
			}
		}
		EVENTS.execute(() -> {
			Object peer = drPeer;
			if (peer == null || lan != me) {
				return;
			}
			try {
				if (args != null) {
					ReflectionHelpers.callStaticMethod(PlayerDNRControl.class, "postEvent",
							ClassParameter.from(Object.class, peer), ClassParameter.from(int.class, what),
							ClassParameter.from(String[].class, args));
				} else {
					ReflectionHelpers.callStaticMethod(PlayerDNRControl.class, "postEvent",
							ClassParameter.from(Object.class, peer), ClassParameter.from(int.class, what),
							ClassParameter.from(String.class, arg1), ClassParameter.from(String.class, arg2));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
		return true;
	}

	// ---- natives: the shadows call these through call(), under LOCK

	/** Runs f on the current LAN under LOCK. */
	static <T> T call(Function<Lan, T> f) {
		synchronized (LOCK) {
			return f.apply(cur());
		}
	}

	static void cpSetup(Object peer) {
		cpPeer = peer;
	}

	static void drSetup(Object peer) {
		drPeer = peer;
	}

	int deviceInit() {
		cpRunning = true;
		if (networkUp) {
			for (Renderer r : renderers.values()) {
				cpEvent("dmr", "add", r.uuid, r.label(ip()));
			}
			for (MediaServer s : visibleServers()) {
				cpEvent("dms", "add", s.uuid, s.name);
			}
		}
		return 0;
	}

	int deviceStop() {
		cpRunning = false;
		return 0;
	}

	private List<MediaServer> visibleServers() {
		List<MediaServer> out = new ArrayList<>(servers.values());
		if (phone.running()) {
			out.add(phone);
		}
		return out;
	}

	private MediaServer server(String uuid) {
		if (uuid == null || !networkUp) {
			return null;
		}
		if (uuid.equals(phone.uuid)) {
			return phone.running() ? phone : null;
		}
		return servers.get(uuid);
	}

	private Renderer renderer() {
		return chosenDmr == null ? null : renderers.get(chosenDmr);
	}

	/** Renderers and/or servers whose name contains the text (all for null), in discovery formats. */
	String[] search(String text, boolean dmr, boolean dms) {
		List<String> out = new ArrayList<>();
		if (!cpRunning || !networkUp) {
			return new String[0];
		}
		String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
		if (dmr) {
			for (Renderer r : renderers.values()) {
				if (r.name.toLowerCase(Locale.ROOT).contains(t)) {
					out.add(r.discovery(ip()));
				}
			}
		}
		if (dms) {
			for (MediaServer s : visibleServers()) {
				if (s.name.toLowerCase(Locale.ROOT).contains(t)) {
					out.add(s.name + "\n" + s.uuid);
				}
			}
		}
		return out.toArray(new String[0]);
	}

	boolean chooseDMR(String uuid) {
		boolean ok = uuid != null && networkUp && renderers.containsKey(uuid);
		chosenDmr = ok ? uuid : null;
		return ok;
	}

	boolean chooseDMS(String uuid) {
		if (server(uuid) == null) {
			return false;
		}
		chosenDms = uuid;
		cursor = MediaServer.ROOT;
		return true;
	}

	String[] contentList() {
		MediaServer s = server(chosenDms);
		if (s == null) {
			setListStatus(chosenDms == null ? -1 : GONE);
			return null;
		}
		if (!s.isContainer(cursor)) {
			cursor = MediaServer.ROOT;
		}
		List<String> list = s.list(cursor);
		setListStatus(list.isEmpty() && cursor.equals(MediaServer.ROOT) ? -1 : 0);
		return list.toArray(new String[0]);
	}

	private void setListStatus(int code) {
		listStatus.set(code);
		lastListStatus = code;
	}

	int contentListResult() {
		Integer v = listStatus.get();
		return v != null ? v : lastListStatus;
	}

	Void cddown(String id) {
		MediaServer s = server(chosenDms);
		if (s != null && id != null) {
			if (id.isEmpty() || s.isContainer(id)) {
				cursor = id.isEmpty() ? MediaServer.ROOT : id;
			} else if (s.fileOf(id) != null) {
				cursor = MediaServer.parentOf(id);
			}
		}
		return null;
	}

	int cdup() {
		if (server(chosenDms) == null || cursor.equals(MediaServer.ROOT)) {
			return -1;
		}
		cursor = MediaServer.parentOf(cursor);
		return 0;
	}

	String getFileDetails(String id) {
		MediaServer s = server(chosenDms);
		return s == null || id == null ? "" : s.details(id);
	}

	int openFile(String id) {
		if (!networkUp) {
			return GONE;
		}
		Renderer r = renderer();
		if (r == null) {
			return -1;
		}
		if (id != null && id.startsWith("http://")) {
			loadUrl(r, id);
			return 0;
		}
		MediaServer s = server(chosenDms);
		if (s == null) {
			return chosenDms == null ? -2 : GONE;
		}
		File f = s.fileOf(id);
		if (f == null || !f.isFile()) {
			return -2;
		}
		r.load(s.url(id), f.getName(), mime(f.getName()), durationOf(f, s.relKey(id)));
		return 0;
	}

	/** Loads a URL; title, mime and duration come from the file when a server of the LAN serves it. */
	private void loadUrl(Renderer r, String url) {
		String path = url.replaceFirst("[?#].*$", "");
		for (MediaServer s : visibleServers()) {
			String base = s.base();
			if (base != null && path.startsWith(base + "/")) {
				String rawPath = path.substring(base.length());
				File f = s.resolvePath(rawPath);
				if (f != null) {
					r.load(url, f.getName(), mime(f.getName()), durationOf(f, s.keyOfPath(rawPath)));
					return;
				}
			}
		}
		String title = MediaServer.dec(path.substring(path.lastIndexOf('/') + 1));
		String m = mime(title);
		r.load(url, title, m == null ? "" : m, 0);
	}

	int openLocalFile(int port, String path) {
		if (!networkUp) {
			return GONE;
		}
		Renderer r = renderer();
		File f = path == null ? null : new File(path);
		if (r == null || port <= 0 || port != phone.port() || !f.isFile()) {
			return -1;
		}
		String m = mime(f.getName());
		r.load(phone.export(f), f.getName(), m == null ? "application/octet-stream" : m,
				durationOf(f, f.getAbsolutePath()));
		return 0;
	}

	/** A transport action on the chosen renderer: -20402 when the network is down, -1 when none is chosen. */
	int transport(ToIntFunction<Renderer> action) {
		if (!networkUp) {
			return GONE;
		}
		Renderer r = renderer();
		return r == null ? -1 : action.applyAsInt(r);
	}

	String position(boolean duration) {
		Renderer r = renderer();
		return clock(r == null ? 0 : duration ? r.duration() : r.position());
	}

	// ---- the phone's media server (DMS.*)

	int dmsStart(String name) {
		if (phone.running()) {
			return ALREADY_STARTED;
		}
		phone.name = name == null ? "" : name;
		if (!phone.start(host)) {
			return -1;
		}
		cpEvent("dms", "add", phone.uuid, phone.name);
		return 0;
	}

	int dmsStop() {
		if (!phone.running()) {
			return -1;
		}
		stopLater(phone.detach());
		cpEvent("dms", "remove", phone.uuid, phone.name);
		return 0;
	}

	int dmsAddDir(String entry) {
		File d = entry == null ? null : new File(entry);
		if (d == null || !d.isDirectory()) {
			return -1;
		}
		phone.shared.put(Integer.toHexString(d.getAbsolutePath().hashCode()), d);
		return 0;
	}

	int dmsDelDir(String entry) {
		for (Map.Entry<String, File> e : phone.shared.entrySet()) {
			if (e.getValue().getPath().equals(entry) || e.getValue().getAbsolutePath().equals(entry)) {
				phone.shared.remove(e.getKey());
				return 0;
			}
		}
		return -1;
	}

	List<String> sharedPaths() {
		List<String> out = new ArrayList<>();
		for (File f : phone.shared.values()) {
			out.add(f.getPath());
		}
		return out;
	}

	MediaServer phone() {
		return phone;
	}

	/** A rename shows as "remove" then "add", since the app de-duplicates "add" by uuid. */
	int dmsRename(String name) {
		if (phone.running()) {
			cpEvent("dms", "remove", phone.uuid, phone.name);
			cpEvent("dms", "add", phone.uuid, name);
		}
		phone.name = name == null ? "" : name;
		return 0;
	}

	// ---- the phone's renderer (PlayerDNRControl.*)

	int drStart(String name) {
		if (drStarted) {
			return ALREADY_STARTED;
		}
		drStarted = true;
		drName = name == null ? "" : name;
		return 0;
	}

	int drStop() {
		drStarted = false;
		return 0;
	}

	boolean drIsStart() {
		return drStarted;
	}

	String drName() {
		return drName;
	}

	String drUuid() {
		return drUuid;
	}

	int drRename(String name) {
		drName = name == null ? "" : name;
		return 0;
	}

	int drStatus(String status) {
		drStatus = status == null ? "" : status;
		return 0;
	}

	Void drData(String position, String duration) {
		drPosition = position == null ? "" : position;
		drDuration = duration == null ? "" : duration;
		return null;
	}
}
