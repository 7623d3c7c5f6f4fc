/*
 * Tests the GPS clock screen. Setup signs in the second account, takes the first GPS place from
 * the server db, grants both location permissions and leaves only the GPS provider on. open feeds
 * a fix, builds the activity, sets its geocoder result through reflection and feeds the fix again,
 * waiting until the address line shows. Clocking at the place is recorded with the place id, a fix
 * 0.1 degree away is refused with the code 801 message, and no provider means no request. Type 2
 * during a current trip apply records a field clock with the geocoded name and address.
 */
package cn.pelbevik.app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.AppTestBase;
import cn.pelbevik.app.ac.GpsClockActivity;
import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.TravelAddressActivity;
import cn.pelbevik.app.constats.SpConstants;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.SpUtils;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** GPS clock-in in and out of a place's range, without a location fix, and field clock-in on a trip. */
public class GpsClockTest extends AppTestBase {

	/**
	 * Its shadow feeds location fixes and switches providers on and off.
	 */
	private LocationManager lm;
	/**
	 * First entry of gpsPlaces; its lx, ly, name and id are compared with what the screen shows
	 * and the server records.
	 */
	private JSONObject place;

	@Before
	public void setUpUser() throws Exception {
		signIn("13800000002");
		place = server.db.getJSONArray("gpsPlaces").getJSONObject(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/**
	 * Builds a GPS fix with lx as longitude and ly as latitude, 10 m accuracy, and both wall and
	 * elapsed times set to now.
	 */
	private static Location fix(double lx, double ly) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(lx);
		loc.setLatitude(ly);
		loc.setAccuracy(10);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return loc;
	}

	/** Opens the screen at that place; the geocoder then names it "street" / "road 1". */
	private GpsClockActivity open(int type, double lx, double ly) {
		// The first fix gives the screen a location when it starts. The geocoder result can only
		// be set once the activity has created mGeocoder, so a second fix after that makes the
		// screen look the address up with the prepared result.
		shadowOf(lm).simulateLocation(fix(lx, ly));
		Intent it = new Intent(context, GpsClockActivity.class).putExtra("type", type);
		final GpsClockActivity activity = Robolectric.buildActivity(GpsClockActivity.class, it).setup().get();
		Address a = new Address(Locale.CHINA);
		a.setFeatureName("street");
		a.setAddressLine(0, "road 1");
		shadowOf((Geocoder) ReflectionHelpers.getField(activity, "mGeocoder")).setFromLocation(Collections.singletonList(a));
		shadowOf(lm).simulateLocation(fix(lx, ly));
		// The address view showing the address line proves the second fix went through the
		// prepared geocoder.
		waitUntil(() -> "road 1".equals(text(activity, R.id.tv_address)));
		return activity;
	}

	private static String text(GpsClockActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void clockAndWaitToast(GpsClockActivity activity) {
		// Resets toasts, so the wait below ends only on a toast caused by this click.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_clock).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void gpsClockInRangeIsRecorded() throws Exception {
		GpsClockActivity activity = open(1, place.getDouble("lx"), place.getDouble("ly"));
		assertTrue(text(activity, R.id.tv_place).contains(place.getString("name")));
		clockAndWaitToast(activity);
		assertEquals(context.getString(R.string.gps_clock_ok), ShadowToast.getTextOfLatestToast());
		JSONObject rec = server.db.getJSONArray("gpsClocks").getJSONObject(0);
		assertEquals(2, rec.getInt("userId"));
		assertEquals(place.getInt("id"), rec.getInt("placeId"));
		assertTrue(SpUtils.getString(context, SpConstants.TIME_CLOCK_GPS, "").contains(place.getString("name")));
		assertTrue(text(activity, R.id.tv_lastClock).contains(place.getString("name")));
	}

	@Test
	public void gpsClockOutOfRangeIsRefused() throws Exception {
		// Shifts the fix 0.1 degree of longitude away from the place. The refusal shows the text
		// for code 801, and the server db never gains a gpsClocks array.
		GpsClockActivity activity = open(1, place.getDouble("lx") + 0.1, place.getDouble("ly"));
		clockAndWaitToast(activity);
		assertEquals(NetErrorCode.getCodeMsg(801), ShadowToast.getTextOfLatestToast());
		assertNull(server.db.optJSONArray("gpsClocks"));
	}

	@Test
	public void noLocationFixShowsMessageAndSendsNothing() {
		// With GPS also off, no provider is on, so the screen shows the no-location text. A click
		// repeats it as a toast at once, leaves the button enabled and sends nothing.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GpsClockActivity activity = Robolectric.buildActivity(GpsClockActivity.class,
				new Intent(context, GpsClockActivity.class).putExtra("type", 1)).setup().get();
		assertEquals(context.getString(R.string.gps_no_location), text(activity, R.id.tv_location));
		activity.findViewById(R.id.btn_clock).performClick();
		assertEquals(context.getString(R.string.gps_no_location), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.btn_clock).isEnabled());
		assertNull(server.db.optJSONArray("gpsClocks"));
	}

	@Test
	public void fieldClockOnTripIsRecordedWithAddress() throws Exception {
		// Apply times are in seconds: this eType 3 apply with status 0 runs from one minute before
		// now to one minute after, and the field clock must link to its id 900.
		long now = System.currentTimeMillis() / 1000;
		server.db.put("applies", new JSONArray().put(new JSONObject().put("id", 900).put("userId", 2)
				.put("eType", 3).put("status", 0).put("startTime", now - 60).put("endTime", now + 60)));
		// Type 2 is the field clock; its coordinates need not match any GPS place.
		GpsClockActivity activity = open(2, 116.3, 39.9);
		clockAndWaitToast(activity);
		assertEquals(context.getString(R.string.gps_clock_ok), ShadowToast.getTextOfLatestToast());
		JSONObject rec = server.db.getJSONArray("travelClocks").getJSONObject(0);
		assertEquals(2, rec.getInt("userId"));
		assertEquals(900, rec.getInt("applyId"));
		assertEquals("street", rec.getString("name"));
		assertEquals("road 1", rec.getString("address"));
		assertEquals(116.3, rec.getDouble("lx"), 1e-6);
		assertFalse(SpUtils.getString(context, SpConstants.TIME_CLOCK_TRV, "").isEmpty());
		// the travel addresses of the statistics show it
		TravelAddressActivity addresses = Robolectric.buildActivity(TravelAddressActivity.class,
				new Intent(context, TravelAddressActivity.class).putExtra("userId", 2)
						.putExtra("date", System.currentTimeMillis())).setup().get();
		// The travel address screen for user 2 on today's date must list exactly the one travel
		// clock.
		final ListView list = (ListView) addresses.findViewById(R.id.list_address);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}
}
