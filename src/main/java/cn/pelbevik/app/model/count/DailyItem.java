/*
 * Builds one day of attendance from JSON. parse reads the day, the type, the first holiday name,
 * the paired scheduling and sign lists, the declares and the extra minutes, then derives the flags
 * the getters return. Flags from regular shifts and from overtime shifts are kept apart, and
 * declares can raise some of both kinds. Lists are appended to and flags are only ever set, never
 * cleared, so parse suits a fresh object.
 */
package cn.pelbevik.app.model.count;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.pelbevik.app.model.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一天的考勤:排班、签到、申报;各标记由当天的记录得出
 */
public class DailyItem extends Model implements Parcelable {
	private static final long serialVersionUID = 1L;

	/** 当天零点(秒) */
	private int day;
	/** 0工作日 1休息日 */
	private int type;
	/**
	 * Stays empty on a non-holiday day. Only the first name in the holiday array is kept.
	 */
	private String holiday = "";
	private List<Scheduling> mSchedulings = new ArrayList<Scheduling>();
	private List<Sign> mSigns = new ArrayList<Sign>();
	private List<Declare> mDeclares = new ArrayList<Declare>();
	private DailyExtra mExtra = new DailyExtra();

	/**
	 * All flags start false, and parse can only turn them on.
	 */
	private boolean realTime, rest, vacation, overTime, travel, late, leave, absenteeism;
	private boolean overRealTime, overTravel, overLate, overLeave, overAbsenteeism;

	public void parse(JSONObject o) {
		day = o.optInt("day");
		type = o.optInt("type");
		JSONArray holidays = o.optJSONArray("holiday");
		if (holidays != null && holidays.length() > 0) {
			holiday = holidays.optString(0);
		}
		JSONObject scheduling = o.optJSONObject("scheduling");
		if (scheduling != null) {
			JSONArray info = scheduling.optJSONArray("scheduling");
			JSONArray sign = scheduling.optJSONArray("sign");
			// Schedules and signs are matched by index, up to the shorter list only, so
			// mSchedulings and mSigns always have equal size. If either array is missing, nothing
			// is added.
			for (int i = 0; info != null && sign != null && i < info.length() && i < sign.length(); i++) {
				Scheduling s = new Scheduling();
				s.setJson(info.optJSONObject(i));
				mSchedulings.add(s);
				Sign g = new Sign();
				g.setJson(sign.optJSONObject(i));
				mSigns.add(g);
			}
		}
		mDeclares = CountParseHelper.getDeclares(o.optJSONArray("declare"));
		JSONObject extra = o.optJSONObject("extra");
		if (extra != null) {
			mExtra.setJson(extra);
		}
		// Each shift's sign decides its flags. A sign time of 0 or more counts as actually
		// attended; -3 marks vacation, -4 travel and -5 rest. For example, a regular shift with
		// sign time -3 and late 0 sets vacation but not realTime.
		for (int i = 0; i < mSchedulings.size(); i++) {
			Sign g = mSigns.get(i);
			// Overtime shifts set overTime and only the over-prefixed flags, never the regular
			// ones.
			boolean over = mSchedulings.get(i).getIsOvertime() == 1;
			boolean real = g.getTime() >= 0;
			if (over) {
				overTime = true;
				overRealTime |= real;
				overTravel |= g.getTime() == -4;
				overLate |= g.getLate() > 0;
				overLeave |= g.getLeave() > 0;
				overAbsenteeism |= g.getAbsenteeism() > 0;
			} else {
				realTime |= real;
				vacation |= g.getTime() == -3;
				travel |= g.getTime() == -4;
				rest |= g.getTime() == -5;
				late |= g.getLate() > 0;
				leave |= g.getLeave() > 0;
				absenteeism |= g.getAbsenteeism() > 0;
			}
		}
		// Declare types 0 to 3 set vacation, travel, overTime and rest whatever the shifts said.
		// Type 4 sets nothing here.
		for (Declare d : mDeclares) {
			vacation |= d.getDeclareType() == 0;
			travel |= d.getDeclareType() == 1;
			overTime |= d.getDeclareType() == 2;
			rest |= d.getDeclareType() == 3;
		}
	}

	public int getDay() {
		return day;
	}

	public List<Scheduling> getmSchedulings() {
		return mSchedulings;
	}

	public List<Sign> getmSigns() {
		return mSigns;
	}

	public List<Declare> getmDeclares() {
		return mDeclares;
	}

	public DailyExtra getmExtra() {
		return mExtra;
	}

	/**
	 * True if any regular or overtime shift had lateness, leaving early or absenteeism.
	 */
	public boolean isError() {
		return late || leave || absenteeism || overLate || overLeave || overAbsenteeism;
	}

	/** 全勤:有班次且无迟到、早退、旷工 */
	public boolean isPresent() {
		// Example: a day with an attended regular shift but a late overtime shift is not present,
		// because isError counts the overtime flags too.
		return realTime && !isError();
	}

	public boolean isRealTime() {
		return realTime;
	}

	public boolean isRest() {
		return rest;
	}

	public boolean isVacation() {
		return vacation;
	}

	public boolean isOverTime() {
		return overTime;
	}

	public boolean isTravel() {
		return travel;
	}

	public boolean isLate() {
		return late;
	}

	public boolean isLeave() {
		return leave;
	}

	public boolean isAbsenteeism() {
		return absenteeism;
	}

	public boolean isUsualExtra() {
		// Days with extra minutes are split three ways: a holiday name wins, otherwise type 0 is
		// usual and type 1 is weekend. Any other type without a holiday fits none of the three.
		return mExtra.getTotalMinute() > 0 && type == 0 && TextUtils.isEmpty(holiday);
	}

	public boolean isWeekExtra() {
		return mExtra.getTotalMinute() > 0 && type == 1 && TextUtils.isEmpty(holiday);
	}

	public boolean isHolidayExtra() {
		return mExtra.getTotalMinute() > 0 && !TextUtils.isEmpty(holiday);
	}

	public boolean isOverRealTime() {
		return overRealTime;
	}

	public boolean isOverTravel() {
		return overTravel;
	}

	public boolean isOverLate() {
		return overLate;
	}

	public boolean isOverLeave() {
		return overLeave;
	}

	public boolean isOverAbsenteeism() {
		return overAbsenteeism;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel carries the whole object as a Serializable, so every field's type must stay
		// Serializable. Scheduling, Declare and DailyExtra implement it.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<DailyItem> CREATOR = new Parcelable.Creator<DailyItem>() {
		public DailyItem createFromParcel(Parcel in) {
			return (DailyItem) in.readSerializable();
		}

		public DailyItem[] newArray(int size) {
			return new DailyItem[size];
		}
	};
}
