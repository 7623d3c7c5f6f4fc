/*
 * Builds a pick list of addresses near the device and returns the chosen one to the caller.
 * onStart asks for fine-location permission once per instance and then calls locate. locate uses
 * the newest last-known fix from the enabled providers, or else requests one update from the first
 * enabled provider. searchAddress reverse-geocodes the fix on a worker thread and appends the
 * results to mAddress, the list that already holds any address passed in and that the adapter and
 * the click handler share. Picking a row sets result code 521 with its name, address and
 * coordinates, then finishes.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.SelectTravelAddressAdapter;
import cn.pelbevik.app.model.info.AddressInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择出差地址:按设备当前位置(LocationManager)查出附近地址(Geocoder)供选择;
 * 可带 extra "addressVo" 为当前已选地址;选中后以521返回 "name", "address", "lx"(经度), "ly"(纬度)
 */
public class MapAddressActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_LOCATION = 1;

	private TextView mTextLocation;
	private ListView mListView;
	private List<AddressInfo> mAddress = new ArrayList<AddressInfo>();
	private SelectTravelAddressAdapter mAdapter;
	private Geocoder mGeocoder;
	private LocationManager mLocationManager;
	/**
	 * Guards onStart, so the permission request and the location lookup happen only the first time
	 * the screen becomes visible, not after every return from the background.
	 */
	private boolean mLocated = false;

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Unregisters after the first fix, so only one geocoding pass runs for each update
			// request.
			mLocationManager.removeUpdates(this);
			searchAddress(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_address);
		((TextView) findViewById(R.id.tv_title)).setText("选择出差地址");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mTextLocation = (TextView) findViewById(R.id.tv_map_location);
		mListView = (ListView) findViewById(R.id.lv_address);
		// Locale.CHINA fixes the language of the geocoded address text, whatever the device
		// settings are.
		mGeocoder = new Geocoder(this, Locale.CHINA);
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		AddressInfo current = (AddressInfo) getIntent().getSerializableExtra("addressVo");
		if (current != null) {
			// The passed-in address stays first in the list, and geocoded results are appended
			// after it.
			mAddress.add(current);
		}
		mAdapter = new SelectTravelAddressAdapter(this, mAddress);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressInfo address = mAddress.get(position);
				Intent data = new Intent();
				data.putExtra("name", address.getName());
				data.putExtra("address", address.getAddress());
				data.putExtra("lx", address.getLx());
				data.putExtra("ly", address.getLy());
				// 521 is the result code the caller receives; leaving with the back button
				// finishes without setting a result.
				setResult(521, data);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 界面可见时定位一次
		if (mLocated) {
			return;
		}
		mLocated = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION);
		} else {
			locate();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_LOCATION) {
			// locate is called whatever the grant results are.
			locate();
		}
	}

	/**
	 * 取最近的定位,没有则请求一次定位
	 */
	private void locate() {
		mTextLocation.setText("正在定位...");
		try {
			Location last = null;
			for (String provider : mLocationManager.getProviders(true)) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				// Keeps the fix with the largest getTime across all providers; for example, with
				// fixes at 1000 and 5000 the one at 5000 is kept.
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				searchAddress(last);
				return;
			}
			List<String> providers = mLocationManager.getProviders(true);
			if (!providers.isEmpty()) {
				// A minimum time and distance of zero ask for the next fix as soon as possible,
				// and the listener removes itself after the first one.
				mLocationManager.requestLocationUpdates(providers.get(0), 0, 0, mLocationListener);
				return;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Reached when no provider is enabled, or when a SecurityException was thrown.
		mTextLocation.setText("无法获取当前位置,请打开定位");
	}

	/**
	 * 查出位置附近的地址;查不到时以当前位置的坐标为一项
	 */
	private void searchAddress(final Location location) {
		mTextLocation.setText("当前位置: " + location.getLatitude() + ", " + location.getLongitude());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AddressInfo> found = new ArrayList<AddressInfo>();
				try {
					// Geocoder lookups block, so this runs on a new thread; at most 10 results are
					// asked for.
					List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
					for (int i = 0; list != null && i < list.size(); i++) {
						Address a = list.get(i);
						// Uses the first address line when one exists. The feature name is the
						// display name, with that line as the fallback.
						String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
						String name = !TextUtils.isEmpty(a.getFeatureName()) ? a.getFeatureName() : line;
						found.add(new AddressInfo(name, line, a.getLongitude(), a.getLatitude()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Geocoder failures and empty results both end here, so the list always gains at
				// least one row holding the raw coordinates.
				if (found.isEmpty()) {
					found.add(new AddressInfo("当前位置", location.getLatitude() + ", " + location.getLongitude(),
							location.getLongitude(), location.getLatitude()));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// mAddress is only changed on the UI thread, the same thread the adapter
						// reads it on.
						mAddress.addAll(found);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Removes the listener in case a requested update never arrived.
		mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
