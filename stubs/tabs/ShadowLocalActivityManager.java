// Stand-in for Robolectric: runs the activities of an ActivityGroup's tabs.
// The real LocalActivityManager launches them through a live ActivityThread, which the test host
// lacks. This one builds each with Robolectric.buildActivity and moves it through its lifecycle
// like the real one (single mode): a tab's activity is created on first start, the previously
// shown one is paused, and starting a known id with an equal intent reuses its activity.
// The activity's window is handed back, so the real TabHost adds its decor view as tab content.
package tabs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private static final int INITIALIZING = 0;
	private static final int CREATED = 1;
	private static final int STARTED = 2;
	private static final int RESUMED = 3;

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, Record> records = new LinkedHashMap<>();
	private Record resumed;
	private int curState = INITIALIZING;
	private boolean finishing;

	private static class Record {
		final String id;
		final Intent intent;
		final ActivityController<? extends Activity> controller;
		int state = INITIALIZING;

		Record(String id, Intent intent, ActivityController<? extends Activity> controller) {
			this.id = id;
			this.intent = intent;
			this.controller = controller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		// The saved-state bundle is ignored, so each tab activity starts without saved instance
		// state, whereas the real manager restores each tab's saved state from it.
		curState = CREATED;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (curState == INITIALIZING) {
			throw new IllegalStateException("Activities can't be added until the containing group has been created.");
		}
		Record r = records.get(id);
		if (resumed != null && resumed != r && curState == RESUMED) {
			moveToState(resumed, STARTED);
		}
		// A changed intent or FLAG_ACTIVITY_CLEAR_TOP always destroys and rebuilds the tab here.
		// The real manager instead hands a same-component intent carrying FLAG_ACTIVITY_CLEAR_TOP
		// or FLAG_ACTIVITY_SINGLE_TOP to the running activity through onNewIntent. This stub never
		// delivers a new intent.
		if (r != null && (!r.intent.filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			destroy(r);
			records.remove(id);
			r = null;
		}
		if (r == null) {
			r = new Record(id, intent, Robolectric.buildActivity(activityClass(intent), intent));
			Shadows.shadowOf(r.activity()).setParent(parent());
			records.put(id, r);
		}
		moveToState(r, curState);
		resumed = r;
		return r.activity().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		Record r = records.get(id);
		return r == null ? null : r.activity();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return resumed == null ? null : resumed.activity();
	}

	@Implementation
	protected String getCurrentId() {
		return resumed == null ? null : resumed.id;
	}

	@Implementation
	protected void dispatchResume() {
		curState = RESUMED;
		if (resumed != null) {
			moveToState(resumed, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (finishing) {
			this.finishing = true;
		}
		curState = STARTED;
		if (resumed != null) {
			moveToState(resumed, STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		curState = CREATED;
		for (Record r : records.values()) {
			moveToState(r, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (Record r : records.values()) {
			if (finishing) {
				r.activity().finish();
			}
			destroy(r);
		}
		records.clear();
		resumed = null;
	}

	private void moveToState(Record r, int desired) {
		ActivityController<? extends Activity> c = r.controller;
		if (r.state == INITIALIZING) {
			c.create().start().postCreate(null);
			r.state = STARTED;
			if (desired == RESUMED) {
				c.resume();
				r.state = RESUMED;
			}
			return;
		}
		if (desired == r.state) {
			return;
		}
		if (r.state == RESUMED) {
			if (finishing) {
				r.activity().finish();
			}
			c.pause();
			r.state = STARTED;
		}
		if (r.state == STARTED && desired == CREATED) {
			c.stop();
			r.state = CREATED;
		}
		if (r.state == CREATED && desired != CREATED) {
			c.restart();
			r.state = STARTED;
		}
		if (r.state == STARTED && desired == RESUMED) {
			c.resume();
			r.state = RESUMED;
		}
	}

	private void destroy(Record r) {
		if (r.state != INITIALIZING) {
			moveToState(r, CREATED);
			r.controller.destroy();
		}
		if (resumed == r) {
			resumed = null;
		}
	}

	private Activity parent() {
		return ReflectionHelpers.getField(realManager, "mParent");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		if (intent.getComponent() == null) {
			throw new IllegalArgumentException("Tab content intents must name their activity: " + intent);
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No activity class for " + intent, e);
		}
	}
}
