/*
 * Host-side Robolectric shadow, not part of the app. Android sends a copy of a broadcast's Intent,
 * so a sender may change and send the same Intent again while the first is on its way, as
 * WebServerService does; Robolectric delivers the sender's own Intent. This shadow sends a copy.
 */
package com.melvitix.standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class CopiedBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
