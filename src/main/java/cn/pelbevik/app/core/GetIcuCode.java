/*
 * Builds country-code entries by pairing localized country names, read from a per-language JSON
 * asset, with calling codes from libphonenumber. getCountryNameByLanguage lists every supported
 * region that the asset names. getDefaultCountryCode picks the device locale's country and falls
 * back to a fixed China entry. Both read their assets through getFromAssets.
 */
package cn.pelbevik.app.core;

import android.content.Context;
import android.text.TextUtils;

import cn.pelbevik.app.model.info.CountryCode;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIcuCode {

	/**
	 * 根据语言获取国家编码列表
	 */
	public List<CountryCode> getCountryNameByLanguage(Context context, String language) {
		// Returns null when the language is empty or the asset is missing or empty. A JSON error
		// after the list is created returns the entries gathered so far, which may be none.
		String json = "";
		List<CountryCode> mCountryCodes = null;
		if (!TextUtils.isEmpty(language)) {
			json = getFromAssets(context, "icu/" + language + "/country.json");
			if (!TextUtils.isEmpty(json)) {
				mCountryCodes = new ArrayList<CountryCode>();
				PhoneNumberUtil mNumberUtils = PhoneNumberUtil.getInstance();
				Set<String> countrys = mNumberUtils.getSupportedRegions();
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(json);
					// Regions absent from the asset are skipped, so the list holds only regions
					// known to both sources.
					for (String region : countrys) {
						if (mJsonObject.has(region)) {
							String countryName = mJsonObject.getString(region);
							int code = mNumberUtils.getCountryCodeForRegion(region);
							CountryCode mCode = new CountryCode();
							mCode.setCountry(region);
							// The calling code gets a leading plus, e.g. region FR gives +33.
							mCode.setCountryCode("+" + code);
							mCode.setCountryName(countryName);
							mCountryCodes.add(mCode);
						}
					}
					return mCountryCodes;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mCountryCodes;
	}

	/**
	 * 获取默认的国家
	 */
	public CountryCode getDefaultCountryCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		CountryCode mCode = null;
		// Both language and country must be present; otherwise the fallback below is used.
		if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
			PhoneNumberUtil mNumberUtils = PhoneNumberUtil.getInstance();
			int code = mNumberUtils.getCountryCodeForRegion(country);
			String json = getFromAssets(context, "icu/" + language + "/country.json");
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject mJsonObject = new JSONObject(json);
					if (mJsonObject != null && mJsonObject.has(country)) {
						String countryName = mJsonObject.getString(country);
						mCode = new CountryCode();
						mCode.setCountryName(countryName);
						mCode.setCountryCode("+" + code);
						mCode.setCountry(country);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the locale, the asset or the JSON lookup gave no entry.
		if (mCode == null) {
			mCode = new CountryCode();
			mCode.setCountry("cn");
			mCode.setCountryCode("+86");
			mCode.setCountryName("中国");
		}
		return mCode;
	}

	//读取assets中的json文件
	public String getFromAssets(Context context, String fileName) {
		// try-with-resources closes the reader on every path. Lines are joined without their line
		// breaks, and any failure, such as a missing asset, returns null.
		try (BufferedReader bufReader = new BufferedReader(
				new InputStreamReader(context.getResources().getAssets().open(fileName)))) {

			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null)
				result += line;

			return result;


		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
