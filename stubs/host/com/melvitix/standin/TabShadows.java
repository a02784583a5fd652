/*
 * Host-side Robolectric shadows, not part of the app. Robolectric's stock shadows fake TabHost,
 * TabSpec, ActivityGroup and TabActivity (no tabs, no child onCreate), its ShadowActivity.getParent
 * ignores the real parent and its finish leaves a child's parent running, and
 * SdkSandboxActivityAuthority fails when a child activity launches.
 * These shadows, registered in robolectric.properties, let the real tab code run.
 */
package com.melvitix.standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class TabShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(SdkSandboxActivityAuthority.class)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
		}

		/** A child activity, such as a tab, finishes through its parent, as on Android. */
		@Implementation
		@Override
		protected void finish() {
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) {
				parent.finishFromChild(activity);
			} else {
				super.finish();
			}
		}
	}
}
