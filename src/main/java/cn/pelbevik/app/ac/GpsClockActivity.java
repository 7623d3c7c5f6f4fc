/*
 * Takes a location fix and sends it as a GPS clock-in (type 1) or a field attendance record (type
 * 2). startLocate checks the fine-location permission, takes the newest last-known fix of the
 * enabled GPS and network providers and subscribes to both. Each fix goes through
 * onLocationChanged into mLocation, shows the nearest configured place for type 1 and is
 * reverse-geocoded on a background thread into mAddress and mAddressName. clock sends the current
 * fix and address, and clockResult stores and shows the last clock-in text for the type; updates
 * are removed in onDestroy.
 */
package cn.pelbevik.app.ac;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelbevik.app.constats.SpConstants;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.info.GpsSetInfo;
import cn.pelbevik.app.model.info.SettingInfo;
import cn.pelbevik.app.net.NetBaseResult;
import cn.pelbevik.app.net.NetListener;
import cn.pelbevik.app.utils.AlertUtil;
import cn.pelbevik.app.utils.NetErrorCode;
import cn.pelbevik.app.utils.NetWorkUtils;
import cn.pelbevik.app.utils.SpUtils;

import java.util.List;
import java.util.Locale;

/**
 * GPS打卡(type 1)和外勤考勤(type 2)
 */
public class GpsClockActivity extends BaseActivity implements View.OnClickListener, LocationListener {

	private int mType = 1; // 1:GPS打卡 2:外勤考勤
	private TextView mTextLocation = null;
	private TextView mTextAddress = null;
	private TextView mTextPlace = null;
	private TextView mTextLast = null;
	private Button mBtnClock = null;
	private LocationManager mLocationManager = null;
	private Geocoder mGeocoder = null;
	/**
	 * Latest fix; null until one arrives, and clock sends nothing while it is null.
	 */
	private Location mLocation = null;
	/**
	 * Set by showAddress; empty strings are sent if no address has been found yet.
	 */
	private String mAddressName = "";
	private String mAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_clock);
		mType = getIntent().getIntExtra("type", 1);
		((TextView) findViewById(R.id.tv_title)).setText(mType == 2 ? R.string.gps_title_travel
				: R.string.gps_title_clock);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mTextLocation = (TextView) findViewById(R.id.tv_location);
		mTextAddress = (TextView) findViewById(R.id.tv_address);
		mTextPlace = (TextView) findViewById(R.id.tv_place);
		mTextLast = (TextView) findViewById(R.id.tv_lastClock);
		mBtnClock = (Button) findViewById(R.id.btn_clock);
		mBtnClock.setText(mType == 2 ? R.string.gps_btn_travel : R.string.gps_btn_clock);
		mBtnClock.setOnClickListener(this);
		mTextPlace.setVisibility(mType == 2 ? View.GONE : View.VISIBLE);
		mGeocoder = new Geocoder(this, Locale.getDefault());
		showLastClock();
		startLocate();
	}

	@Override
	protected void onDestroy() {
		// Null when permission was missing, since startLocate returns before getting the manager.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_clock) {
			clock();
		}
	}

	/**
	 * 开始定位:先取最近一次位置,再监听位置更新
	 */
	private void startLocate() {
		// The runtime check applies from Android 6.0; the answer comes back through
		// onRequestPermissionsResult, which calls this method again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			mTextLocation.setText(R.string.gps_no_location);
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			return;
		}
		mTextLocation.setText(R.string.gps_locating);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		boolean enabled = false;
		// A disabled provider is skipped; of the enabled providers' last-known fixes, the newer
		// one is kept.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!mLocationManager.isProviderEnabled(provider)) {
				continue;
			}
			enabled = true;
			Location loc = mLocationManager.getLastKnownLocation(provider);
			if (loc != null && (last == null || loc.getTime() > last.getTime())) {
				last = loc;
			}
			// Asks for updates at least 5000 ms apart with no minimum distance.
			mLocationManager.requestLocationUpdates(provider, 5000, 0, this);
		}
		// Shows a cached fix at once rather than waiting; if a provider is enabled but has nothing
		// cached, the locating text stays.
		if (last != null) {
			onLocationChanged(last);
		} else if (!enabled) {
			mTextLocation.setText(R.string.gps_no_location);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, fine location, is checked; a denial leaves the no-location text.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startLocate();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		mTextLocation.setText(getString(R.string.gps_my_location)
				+ String.format(Locale.US, "%.6f, %.6f", location.getLongitude(), location.getLatitude()));
		if (mType == 1) {
			showNearPlace();
		}
		findAddress(location);
	}

	/**
	 * 显示最近的打卡地点及距离
	 */
	private void showNearPlace() {
		GpsSetInfo near = null;
		float nearDistance = 0;
		// Scans every stored GpsSetInfo and keeps the one nearest the fix, passing getLy as
		// latitude and getLx as longitude.
		ModeQueryList list = ModelQuery.findList(new GpsSetInfo(), null, null);
		if (list != null) {
			float[] results = new float[1];
			for (int i = 0; i < list.getCount(); i++) {
				GpsSetInfo info = (GpsSetInfo) list.getModel(i);
				Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), info.getLy(),
						info.getLx(), results);
				// near == null takes the first place, so the starting nearDistance of 0 is never
				// compared.
				if (near == null || results[0] < nearDistance) {
					near = info;
					nearDistance = results[0];
				}
			}
			list.close();
		}
		if (near == null) {
			mTextPlace.setText(R.string.gps_no_place);
		} else {
			// Distance is in metres, rounded, and shown with the place's own radius.
			mTextPlace.setText(getString(R.string.gps_near_place)
					+ getString(R.string.gps_distance, near.getName(), Math.round(nearDistance), near.getRadius()));
		}
	}

	/**
	 * 由经纬度查询地址(后台线程)
	 */
	private void findAddress(final Location location) {
		// Without a geocoder backend no lookup happens and the address fields keep their previous
		// values.
		if (!Geocoder.isPresent()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Geocoding can block on network I/O, so it runs off the UI thread; only the
					// first match is used.
					List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						final Address address = list.get(0);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAddress(address);
							}
						});
					}
				} catch (Exception e) {
					// A failed lookup is only logged and the previous address stays.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showAddress(Address address) {
		// First address line if present; the feature name falls back to it when empty.
		mAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
		mAddressName = address.getFeatureName();
		if (TextUtils.isEmpty(mAddressName)) {
			mAddressName = mAddress;
		}
		mTextAddress.setText(mAddress);
	}

	/**
	 * 打卡:没有定位时提示,不发送请求
	 */
	private void clock() {
		if (mLocation == null) {
			AlertUtil.showToast(this, getString(R.string.gps_no_location));
			return;
		}
		// Disabled while the request is in flight; clockResult enables it again.
		mBtnClock.setEnabled(false);
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		NetListener listener = new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clockResult(result);
					}
				});
			}
		};
		// Field attendance sends both name and address; GPS clock-in sends only the address.
		if (mType == 2) {
			NetWorkUtils.getInstance().gpsTravel(wangcaiId, mLocation.getLongitude(), mLocation.getLatitude(),
					mAddressName, mAddress, listener);
		} else {
			NetWorkUtils.getInstance().gpsClock(wangcaiId, mLocation.getLongitude(), mLocation.getLatitude(),
					mAddress, listener);
		}
	}

	private void clockResult(NetBaseResult result) {
		// A reply after the activity is destroyed is ignored.
		if (isbDestory()) {
			return;
		}
		mBtnClock.setEnabled(true);
		if (result.code == 0) {
			// 保存最后一次打卡:时间 地点
			String last = result.object.optString("time") + " " + result.object.optString("name");
			SpUtils.putString(this, mType == 2 ? SpConstants.TIME_CLOCK_TRV : SpConstants.TIME_CLOCK_GPS, last);
			showLastClock();
			AlertUtil.showToast(this, getString(R.string.gps_clock_ok));
		} else {
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
		}
	}

	private void showLastClock() {
		// An empty stored value shows the never-clocked text.
		String last = SpUtils.getString(this, mType == 2 ? SpConstants.TIME_CLOCK_TRV : SpConstants.TIME_CLOCK_GPS, "");
		mTextLast.setText(getString(R.string.gps_last_clock)
				+ (TextUtils.isEmpty(last) ? getString(R.string.gps_never_clock) : last));
	}
}
