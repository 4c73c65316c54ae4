/*
 * Stand-in for the native libctrlpt (test host only): a TV dongle renderer of the simulated LAN
 * and its AVTransport. It keeps the pushed item and its state; the position advances with real
 * time while PLAYING and, at a known duration, the transport ends in STOPPED. Guarded by Lan.LOCK.
 */
package dlna;

public final class Renderer {

	/** A copy of a renderer's transport, for assertions. */
	public static final class State {
		public final String uuid, name, uri, title, mime;
		/** NO_MEDIA, LOADED, PLAYING, PAUSED or STOPPED. */
		public final String state;
		public final long positionMs, durationMs;
		public final int volume;
		public final boolean mute;
		/** Degrees, 0, 90, 180 or 270 (rotateright adds 90). */
		public final int rotation;

		State(Renderer r) {
			uuid = r.uuid;
			name = r.name;
			uri = r.uri;
			title = r.title;
			mime = r.mime;
			positionMs = r.position();
			durationMs = r.durationMs;
			state = r.state;
			volume = r.volume;
			mute = r.mute;
			rotation = r.rotation;
		}

		@Override
		public String toString() {
			return name + " " + state + " " + uri + " " + positionMs + "/" + durationMs + "ms vol " + volume;
		}
	}

	final String uuid, name;
	private String uri = "", title = "", mime = "";
	private String state = "NO_MEDIA";
	private long durationMs, baseMs, sinceMs;
	private int volume = 45, rotation;
	private boolean mute;

	Renderer(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	/** "<name> (<ip>)\n<uuid>", the discovery element. */
	String discovery(String ip) {
		return label(ip) + "\n" + uuid;
	}

	String label(String ip) {
		return name + " (" + ip + ")";
	}

	private static long now() {
		return System.nanoTime() / 1000000L;
	}

	private boolean image() {
		return mime.startsWith("image");
	}

	long position() {
		if (!state.equals("PLAYING") || image()) {
			return image() ? 0 : baseMs;
		}
		long p = baseMs + now() - sinceMs;
		if (durationMs > 0 && p >= durationMs) {
			state = "STOPPED";
			baseMs = durationMs;
			return durationMs;
		}
		return p;
	}

	long duration() {
		return durationMs;
	}

	void load(String uri, String title, String mime, long durationMs) {
		this.uri = uri;
		this.title = title;
		this.mime = mime == null ? "" : mime;
		this.durationMs = Math.max(0, durationMs);
		state = "LOADED";
		baseMs = 0;
		rotation = 0;
	}

	void clear() {
		load("", "", "", 0);
		state = "NO_MEDIA";
	}

	/** 1 PLAYING, -4 PAUSED, -6 STOPPED, 0 NO_MEDIA or LOADED. */
	int code() {
		position();
		switch (state) {
		case "PLAYING":
			return 1;
		case "PAUSED":
			return -4;
		case "STOPPED":
			return -6;
		default:
			return 0;
		}
	}

	int play() {
		if (uri.isEmpty()) {
			return -1;
		}
		if (!state.equals("PLAYING")) {
			if (durationMs > 0 && baseMs >= durationMs) {
				baseMs = 0;
			}
			state = "PLAYING";
			sinceMs = now();
		}
		return 0;
	}

	int pause() {
		if (!state.equals("PLAYING")) {
			return -1;
		}
		baseMs = position();
		if (!state.equals("PLAYING")) {
			return -1;
		}
		state = "PAUSED";
		return 0;
	}

	void stop() {
		if (!uri.isEmpty()) {
			state = "STOPPED";
		}
		baseMs = 0;
	}

	int seek(long ms) {
		if (uri.isEmpty() || ms < 0) {
			return -1;
		}
		position();
		baseMs = durationMs > 0 ? Math.min(ms, durationMs) : ms;
		sinceMs = now();
		return 0;
	}

	int rotate(String how) {
		if (!image()) {
			return -1;
		}
		if ("rotateright".equals(how)) {
			rotation = (rotation + 90) % 360;
		} else if ("rotateleft".equals(how)) {
			rotation = (rotation + 270) % 360;
		} else {
			return -1;
		}
		return 0;
	}

	void setVolume(int v) {
		volume = Math.max(0, Math.min(100, v));
	}

	int volume() {
		return volume;
	}

	void setMute(boolean m) {
		mute = m;
	}

	boolean mute() {
		return mute;
	}
}
