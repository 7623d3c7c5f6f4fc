/*
 * Parses the period summary. parse fills an optional Should, the overtime list, optional extra
 * totals and the declares. The object travels as a Parcelable that wraps Java serialization.
 */
package cn.pelbevik.app.model.count;

import android.os.Parcel;
import android.os.Parcelable;

import cn.pelbevik.app.model.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计汇总:应出、加班、额外工时、申报
 */
public class GatherItem extends Model implements Parcelable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the response has no should object, so callers must check for null.
	 */
	private Should mShould;
	private List<OverTime> mOverTimes = new ArrayList<OverTime>();
	/**
	 * Likewise stays null when there is no extra object.
	 */
	private GatherExtra mExtra;
	private List<Declare> mDeclares = new ArrayList<Declare>();

	public void parse(JSONObject o) {
		JSONObject should = o.optJSONObject("should");
		if (should != null) {
			mShould = new Should();
			mShould.setJson(should);
		}
		JSONArray overs = o.optJSONArray("overTime");
		// Overtime entries are appended in response order.
		for (int i = 0; overs != null && i < overs.length(); i++) {
			OverTime overTime = new OverTime();
			overTime.setJson(overs.optJSONObject(i));
			mOverTimes.add(overTime);
		}
		JSONObject extra = o.optJSONObject("extra");
		if (extra != null) {
			mExtra = new GatherExtra();
			mExtra.setJson(extra);
		}
		// Replaced outright, so a missing declare array leaves an empty list.
		mDeclares = CountParseHelper.getDeclares(o.optJSONArray("declare"));
	}

	public Should getmShould() {
		return mShould;
	}

	public List<OverTime> getmOverTimes() {
		return mOverTimes;
	}

	public GatherExtra getmExtra() {
		return mExtra;
	}

	public List<Declare> getmDeclares() {
		return mDeclares;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the whole object as a Serializable, which is why Should, OverTime, GatherExtra
		// and Declare implement that interface.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<GatherItem> CREATOR = new Parcelable.Creator<GatherItem>() {
		public GatherItem createFromParcel(Parcel in) {
			return (GatherItem) in.readSerializable();
		}

		public GatherItem[] newArray(int size) {
			return new GatherItem[size];
		}
	};
}
