// Stand-in for Robolectric: lets the real TabHost build tab content under the test host.
// Robolectric's own TabHost shadow only records tab specs; this one replaces it and shadows
// nothing, so every TabHost method runs the framework code.
package tabs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
