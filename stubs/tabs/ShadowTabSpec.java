// Stand-in for Robolectric: lets the real TabHost.TabSpec keep its indicator and content.
// Robolectric's own TabSpec shadow stores them aside where the real TabHost never sees them;
// this one replaces it and shadows nothing.
package tabs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
