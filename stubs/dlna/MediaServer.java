/*
 * Stand-in for the native libctrlpt / libdms (test host only): one media server of the
 * simulated LAN. A remote server serves one real folder as its content tree; the phone's own
 * server (libdms) serves each shared folder as a top-level container plus the files exported by
 * CtrlPt.openLocalFile. Both are reached over a small HTTP server on the loopback address.
 *
 * Object ids: the root is "0"; a child of X named n is X + "/" + n (for the phone's server the
 * first segment is a key of the shared folder). The item URL is http://<host>:<port>/m/<id
 * without "0/">, each segment URL-encoded. All state is guarded by Lan.LOCK.
 */
package dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class MediaServer {

	static final String ROOT = "0";

	private static final ExecutorService HTTP_POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "dlna-http");
		t.setDaemon(true);
		return t;
	});

	final String uuid;
	String name;
	/** The served folder of a remote server; null for the phone's server. */
	final File folder;
	/** Phone's server: shared folders by key, in the order they were added. */
	final Map<String, File> shared = new LinkedHashMap<>();
	/** Phone's server: files exported by openLocalFile, by token. */
	final Map<String, File> exported = new HashMap<>();
	private final Lan lan;
	private HttpServer http;
	private String base;

	MediaServer(Lan lan, String uuid, String name, File folder) {
		this.lan = lan;
		this.uuid = uuid;
		this.name = name;
		this.folder = folder;
	}

	boolean isPhone() {
		return folder == null;
	}

	/** Binds an ephemeral port on the host address; false if that fails. */
	boolean start(InetAddress host) {
		try {
			HttpServer h = HttpServer.create(new InetSocketAddress(host, 0), 0);
			h.setExecutor(HTTP_POOL);
			h.createContext("/", this::serve);
			// The server's dispatcher thread inherits the daemon flag of the thread that starts it.
			Thread t = new Thread(h::start, "dlna-http-start");
			t.setDaemon(true);
			t.start();
			t.join();
			http = h;
			base = "http://" + Lan.hostLiteral(host) + ":" + h.getAddress().getPort();
			return true;
		} catch (IOException | InterruptedException e) {
			return false;
		}
	}

	/** Detaches the HTTP server; the caller stops it outside the lock. */
	HttpServer detach() {
		HttpServer h = http;
		http = null;
		base = null;
		return h;
	}

	boolean running() {
		return http != null;
	}

	int port() {
		return http == null ? -1 : http.getAddress().getPort();
	}

	String base() {
		return base;
	}

	// ---- content tree

	/** The file or folder of an object id (not the root), or null. */
	File fileOf(String id) {
		if (id == null || !id.startsWith(ROOT + "/")) {
			return null;
		}
		String[] segs = id.substring(2).split("/", -1);
		File f;
		int i = 0;
		if (isPhone()) {
			f = shared.get(segs[0]);
			i = 1;
		} else {
			f = folder;
		}
		if (f == null) {
			return null;
		}
		for (; i < segs.length; i++) {
			String s = segs[i];
			if (s.isEmpty() || s.equals(".") || s.equals("..") || !visible(s)) {
				return null;
			}
			f = new File(f, s);
		}
		if (!f.exists() || (f.isFile() && Lan.mime(f.getName()) == null)) {
			return null;
		}
		return f;
	}

	boolean isContainer(String id) {
		if (ROOT.equals(id)) {
			return true;
		}
		File f = fileOf(id);
		return f != null && f.isDirectory();
	}

	static String parentOf(String id) {
		int i = id.lastIndexOf('/');
		return i < 0 ? null : id.substring(0, i);
	}

	String titleOf(String id) {
		File f = fileOf(id);
		if (f == null) {
			return "";
		}
		if (isPhone() && parentOf(id).equals(ROOT)) {
			return f.getName().isEmpty() ? f.getPath() : f.getName();
		}
		return f.getName();
	}

	/** The children of a container in the ContentList grammar. */
	List<String> list(String id) {
		List<String> out = new ArrayList<>();
		if (ROOT.equals(id) && isPhone()) {
			for (String key : shared.keySet()) {
				String cid = ROOT + "/" + key;
				if (isContainer(cid)) {
					out.add("Container:" + titleOf(cid) + "\n" + cid);
				}
			}
			return out;
		}
		File dir = ROOT.equals(id) ? folder : fileOf(id);
		String[] names = dir == null ? null : dir.list();
		if (names == null) {
			return out;
		}
		Arrays.sort(names);
		for (String n : names) {
			String cid = id + "/" + n;
			File f = visible(n) ? fileOf(cid) : null;
			if (f == null) {
				continue;
			}
			if (f.isDirectory()) {
				out.add("Container:" + n + "\n" + cid);
			} else {
				out.add("Item:" + n + "\n" + cid + "\n" + Lan.mime(n) + "\n" + url(cid));
			}
		}
		return out;
	}

	String url(String id) {
		StringBuilder b = new StringBuilder(base == null ? "" : base).append("/m");
		for (String s : id.substring(2).split("/")) {
			b.append('/').append(enc(s));
		}
		return b.toString();
	}

	/** The "Key:Value" lines of getFileDetails, or "" for an unknown id. */
	String details(String id) {
		File f = fileOf(id);
		if (f == null) {
			return "";
		}
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(f.lastModified()));
		if (f.isDirectory()) {
			return "Title:" + titleOf(id) + "\nType:container\nDate:" + date;
		}
		String mime = Lan.mime(f.getName());
		StringBuilder b = new StringBuilder();
		b.append("Title:").append(f.getName());
		b.append("\nSize:").append(f.length());
		b.append("\nType:").append(mime);
		b.append("\nDate:").append(date);
		long dur = lan.durationOf(f, relKey(id));
		if (dur > 0) {
			b.append("\nDuration:").append(Lan.clock(dur));
		}
		String art = mime.startsWith("audio") ? artOf(id) : null;
		if (art != null) {
			b.append("\nAlbumArtURI:").append(art);
		}
		b.append("\nURL:").append(url(id));
		return b.toString();
	}

	/** The URL of cover.jpg or folder.jpg next to an item, or null. */
	private String artOf(String id) {
		String parent = parentOf(id);
		for (String n : new String[] {"cover.jpg", "folder.jpg"}) {
			String cid = parent + "/" + n;
			if (!ROOT.equals(parent) || !isPhone()) {
				File f = fileOf(cid);
				if (f != null && f.isFile()) {
					return url(cid);
				}
			}
		}
		return null;
	}

	/** The key for per-file settings: the path below the served folder (absolute for the phone). */
	String relKey(String id) {
		if (isPhone()) {
			File f = fileOf(id);
			return f == null ? "" : f.getAbsolutePath();
		}
		return id.substring(2);
	}

	/** Exports a local file of the phone; returns its URL. */
	String export(File f) {
		String token = Integer.toHexString(f.getAbsolutePath().hashCode());
		exported.put(token, f);
		return base + "/f/" + token + "/" + enc(f.getName());
	}

	/** The per-file settings key of a raw request path that resolvePath accepts. */
	String keyOfPath(String rawPath) {
		if (rawPath.startsWith("/f/")) {
			return resolvePath(rawPath).getAbsolutePath();
		}
		StringBuilder id = new StringBuilder(ROOT);
		for (String s : rawPath.substring(3).split("/")) {
			id.append('/').append(dec(s));
		}
		return relKey(id.toString());
	}

	/** The file behind a raw request path, or null. */
	File resolvePath(String rawPath) {
		String[] segs = rawPath.split("/");
		if (segs.length < 3 || !segs[0].isEmpty()) {
			return null;
		}
		if (segs[1].equals("f") && isPhone()) {
			File f = exported.get(segs[2]);
			return f != null && f.isFile() ? f : null;
		}
		if (!segs[1].equals("m")) {
			return null;
		}
		StringBuilder id = new StringBuilder(ROOT);
		for (int i = 2; i < segs.length; i++) {
			id.append('/').append(dec(segs[i]));
		}
		File f = fileOf(id.toString());
		return f != null && f.isFile() ? f : null;
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			File f;
			synchronized (Lan.LOCK) {
				f = resolvePath(ex.getRequestURI().getRawPath());
			}
			if (!method.equals("GET") && !method.equals("HEAD")) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			if (f == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String mime = Lan.mime(f.getName());
			ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
			long len = f.length();
			if (method.equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", Long.toString(len));
				ex.sendResponseHeaders(200, -1);
				return;
			}
			ex.sendResponseHeaders(200, len == 0 ? -1 : len);
			try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
				in.transferTo(out);
			}
		} finally {
			ex.close();
		}
	}

	private static boolean visible(String name) {
		return !name.startsWith(".") && name.indexOf('\n') < 0 && name.indexOf('\r') < 0;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
