/*
 * A plain holder for a region code, a dialing code and a display name; country has a setter but no
 * getter, so it can be stored but not read back through this class.
 */
package cn.pelbevik.app.model.info;

import java.io.Serializable;

/**
 * 国家或地区:地区代码(如 CN)、电话区号(如 +86)、名称
 */
public class CountryCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String country;
	private String countryCode;
	private String countryName;

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
