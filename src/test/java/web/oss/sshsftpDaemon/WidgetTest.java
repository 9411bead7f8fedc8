/*
 * Tests the home-screen widget against Robolectric's widget manager, with a shadow that passes
 * updates by provider on to the widget ids. Each test adds one widget, which runs WidgetProvider's
 * update, so the art is set from the start. Taps are replayed by hand to WidgetReceiver, and art()
 * reads back which drawable the button shows.
 */
package web.oss.sshsftpDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowProviderUpdates.class)
public class WidgetTest {

	/** Robolectric applies updates by widget id only: hands SSHDService's update by provider on to those. */
	@Implements(AppWidgetManager.class)
	public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	private AppWidgetManager manager;
	private int widget;

	@Before
	public void addWidget() {
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
	}

	/**
	 * The resource id that the button's background was made from: widget_on or widget_off.
	 */
	private int art() {
		return shadowOf(shadowOf(manager).getViewFor(widget).findViewById(R.id.button3).getBackground()).getCreatedFromResId();
	}

	/** Taps the widget's button and hands the broadcast it sends to the receiver it names. */
	private void tap() {
		View button = shadowOf(manager).getViewFor(widget).findViewById(R.id.button3);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest recorded broadcast must be the tap's.
		Intent tap = sent.get(sent.size() - 1);
		assertEquals(WidgetReceiver.class.getName(), tap.getComponent().getClassName());
		new WidgetReceiver().onReceive(app, tap);
	}

	@Test
	public void tapStartsTheServerWhenDownAndStopsItWhenUp() throws Exception {
		ServerTest.installIfMissing();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SettingsActivity.fPort, "" + ServerTest.freePort()).commit();
		assertEquals(R.drawable.widget_off, art());

		tap();
		// The tap only asks for the service; the service is built from that intent and run here,
		// and that is when the widget art turns on.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SSHDService.class.getName(), start.getComponent().getClassName());
		ServiceController<SSHDService> service = Robolectric.buildService(SSHDService.class, start).create().startCommand(0, 1);
		try {
			assertEquals(R.drawable.widget_on, art());
			tap();
			// A tap while the server is up asks to stop SSHDService; the destroy in finally is
			// what actually ends the server and turns the art off.
			assertEquals(SSHDService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		} finally {
			service.destroy();
		}
		assertEquals(R.drawable.widget_off, art());
	}

	@Test
	public void tapWithoutNetworkStartsNothing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the receiver starts nothing and shows the no_net toast instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}
}
