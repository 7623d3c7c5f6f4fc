/*
 * Holds one calendar day cell: it inflates calendar_item and keeps its day text, declare icon and
 * holiday label. It also stores the day's schedule JSON, a time section, a week index, a day
 * timestamp and a click-enabled flag. setScheduleInfo stores the JSON and colours and tags the
 * cell from its "type", "holiday" and "declare" keys. The getters later read "schedule", "holiday"
 * and "mark" from that same object. Most other members only store and return values for the
 * caller.
 */
package cn.pelbevik.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarItemView {

	/**
	 * Ordered from 周日 at index 0 to 周六 at index 6.
	 */
	private static final String[] weekString = {"周日","周一","周二","周三","周四","周五","周六"};
	
	private View mView = null;
	private Context mContext = null;
	private TextView mTextDay = null;	
	private ImageView mDeclareTag = null;
	private TextView mHolidayTag = null;
	private JSONObject mSechedule = null;
	private JSONObject mSection = null;
	private JSONObject mDeclare = null;
	private int weekIndex = 0;	
	private int mType = 0;
	private long mDayTime = 0;
	private boolean clickEnable = true;
		
	public CalendarItemView(Context context,int position,int size){
		this.mContext = context;
		this.mView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, null);
		this.mTextDay = (TextView)mView.findViewById(R.id.tv_cl_day);	
		this.mDeclareTag = (ImageView)mView.findViewById(R.id.tv_cl_tag);	
		this.mHolidayTag = (TextView)mView.findViewById(R.id.tv_explain);
		clickEnable = true;
	}
	
	/**
	 * Null or empty text clears the day label; the text colour is left unchanged.
	 */
	public void setTagText(String text,String tag){
		if(TextUtils.isEmpty(text)){
			mTextDay.setText("");
		}else{			
			mTextDay.setText(text);			
		}
	}
	
	public String getDay(){
		return mTextDay.getText().toString();
	}
	
	/**
	 * Type 1 turns the text blue; any other type keeps the current colour, and null text becomes
	 * an empty label.
	 */
	public void setTagText(String text,int type){		
		if(type==1){
			mTextDay.setTextColor(mContext.getResources().getColor(R.color.calendar_blue));
		}		
		mTextDay.setText(text==null?"":text);
	}
	
	public int getScheduleType(){
		return mType;
	}
	
	/**
	 * Colours apply in order: type 1 blue, type 2 gray, then a non-empty holiday array overrides
	 * with pink red and shows the holiday label. A null obj stores null and changes nothing else,
	 * so mType keeps its previous value.
	 */
	public void setScheduleInfo(JSONObject obj){
		this.mSechedule = obj;		
		if(mSechedule != null){
			this.mType = obj.optInt("type");
			if(mType != 0){
				if(mType == 1){
					mTextDay.setTextColor(mContext.getResources().getColor(R.color.calendar_blue));
				}else if(mType == 2){
					mTextDay.setTextColor(mContext.getResources().getColor(R.color.calendar_gray));					
				}				
			}
			JSONArray holiday = obj.optJSONArray("holiday");
			if(holiday != null && holiday.length() > 0){
				mTextDay.setTextColor(mContext.getResources().getColor(R.color.pink_red));
				mHolidayTag.setVisibility(View.VISIBLE);
				mHolidayTag.setTextColor(mContext.getResources().getColor(R.color.pink_red));
			}
			// The declare icon appears only when the object has at least one key.
			mDeclare = obj.optJSONObject("declare");
			if(mDeclare != null){
				// names() is null for an empty object
				if(mDeclare.names() != null && mDeclare.names().length()>0){					
					mDeclareTag.setVisibility(View.VISIBLE);
				}				
			}
		}
	}
	
	public JSONObject getDeclare(){
		return this.mDeclare;
	}
	
	public void setTimeSection(JSONObject obj){
		this.mSection = obj;
	}
	
	public JSONObject getTimeSection(){
		return this.mSection;
	}
	
	public JSONObject getScheduleInfo(){
		return this.mSechedule;
	}
	
	public View getView(){
		return this.mView;
	}
	
	/**
	 * Returns null, not an empty array, when there is no schedule info or the "schedule" array is
	 * missing or empty; non-numeric entries become 0 through optInt.
	 */
	public int[] getScheduleArray(){
		int[] ret = null;
		if(mSechedule != null){
			JSONArray schedule = mSechedule.optJSONArray("schedule");			
			if(schedule != null && schedule.length()>0){
				int len = schedule.length();
				ret = new int[len];
				for(int i=0;i<len;i++){
					ret[i] = schedule.optInt(i);
				}
			}
		}		
		return ret;
	}
	
	public void setWeekIndex(int index){		
		this.weekIndex = index;
	}
	
	/**
	 * weekIndex must be in 0..6, or this throws ArrayIndexOutOfBoundsException.
	 */
	public String getWeekString(){		
		return weekString[weekIndex];
	}
	
	/**
	 * Prefixes each entry with "· " and separates entries with two spaces, e.g. ["A","B"] gives "·
	 * A  · B"; no schedule or no holidays gives an empty string.
	 */
	public String getHolidayString(){		
		String str = "";
		if(mSechedule == null){
			return str;
		}
		JSONArray holiday = mSechedule.optJSONArray("holiday");
		if(holiday != null && holiday.length() > 0){
			int len = holiday.length();
			for(int i=0;i<len;i++){
				if(i>0){
					str += "  ";
				}
				str += "· " + holiday.optString(i);
			}
		}		
		return str;
	}
	
	public String getScheduleName(){
		String str = "";
		if(mSechedule != null){
			// optString yields an empty string when "mark" is absent.
			str = mSechedule.optString("mark");
		}
		return str;
	}
	
	public void setDayTime(long t){
		mDayTime = t;
	}
	
	public long getDayTime(){
		return mDayTime;
	}
	
	public void setClickEnabled(boolean b){
		clickEnable = b;
	}
	
	public boolean getClickEnable(){
		return clickEnable;
	}
}
