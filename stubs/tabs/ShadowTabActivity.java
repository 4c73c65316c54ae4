// Stand-in for Robolectric: lets the real TabActivity find and set up its TabHost.
// Robolectric's own TabActivity shadow hands out a detached TabHost; this one replaces it, so
// getTabHost() and getTabWidget() run the framework code on the layout's @android:id/tabhost.
package tabs;

import android.app.Activity;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
	@RealObject
	private TabActivity realTabActivity;

	// ShadowActivityGroup answers this from a field nobody sets; answer like the real ActivityGroup.
	@Override
	@Implementation
	protected Activity getCurrentActivity() {
		return realTabActivity.getLocalActivityManager().getCurrentActivity();
	}
}
