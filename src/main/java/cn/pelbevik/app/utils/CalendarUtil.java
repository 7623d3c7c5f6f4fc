/*
 * Holds date and time helpers of three kinds. Day and month boundaries are computed in the fixed
 * GMT+08:00 zone. Dates are formatted with Locale.CHINA in the device's default zone, and
 * durations are turned into text. isSameDay, isWeekend and the week and day helpers use the
 * default zone, not GMT+08:00.
 */
package cn.pelbevik.app.utils;

import android.content.Context;

import cn.pelbevik.app.ac.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtil {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in a day.
     */
    private static final long ONE_DAY_MILLS = 86400000;
    /**
     * Indexed by month − 1 in getMonthString, so index 0 is January.
     */
    public static final String MONTH_STR[] =
    { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月", };
    /**
     * Starts at Sunday because Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and
     * getWeekChinaString subtracts one.
     */
    public static final String WEEK_STR[] =
    { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
    
    /**
     * Compares year, month and day of month in the default time zone; the times of day are
     * ignored.
     */
    public static boolean isSameDay(Date dateA, Date dateB) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateA);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateB);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR) && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
               && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }
    
    /*
     * 获取当前日期的零点
     */
    public static long getTodayZeroTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    /**
     * Subtracts whole 24-hour blocks; for example, subDay(t, 2) returns t − 172,800,000.
     */
    public static long subDay(long time,int day){
    	return time-(ONE_DAY_MILLS*day);
    }

    /**
     * 获取当前日期结束时间（次日零点）
     */
    public static long getTodayEndTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A lenient Calendar rolls hour 24 over to 00:00 of the next day, which makes this the
        // start of tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    /**
     * Truncates any instant to midnight of its own day in GMT+08:00.
     */
    public static long getTimeDayStart(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    public static long getCurMonthStartTime(){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    public static long getCurMonthEndTime(){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Moves to the last day of the month, and hour 24 then rolls to the next day, so in a
        // 30-day month day 30 at hour 24 becomes 00:00 on day 1 of the following month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getOneDayMillis(){
        return ONE_DAY_MILLS;
    }
    
    /**
     * Expects a month from 1 to 12; other values fall outside MONTH_STR and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonthString(int month){
        return MONTH_STR[month-1];
    }
    
    public static String getYearMonthString(long s){
        return getDateString(s, "yyyy-MM");
    }
    
    public static String getYearMonthChinaString(long s){
        return getDateString(s, "yyyy年MM月");
    }
    
    public static String getMonthDayChinaString(long s){
        return getDateString(s, "MM月dd日");
    }
    
    public static String getYearString(long s){
        return getDateString(s, "yyyy");
    }
    
    public static String getWeekString(long s){
        // With Locale.CHINA the "EEEE" pattern gives the full Chinese weekday name.
        return getDateString(s, "EEEE");
    }
    
    public static boolean isWeekend(long s){
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(s);
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }
    
    public static String getWeekChinaString(long s){
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(s);
        return WEEK_STR[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
    
    public static String getDayString(long s){
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(s);
        return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
    }
    
    public static String getDayChinaString(long s){
        return getDateString(s, "dd日");
    }

    public static String getHourMinuString(long s){
        return getDateString(s, "HH:mm");
    }
    
    public static String getYearMonthDayString(long s){
        return getDateString(s, "yyyy-MM-dd");
    }
    
    public static String getYearMonthDayChinaString(long s){
        return getDateString(s, "yyyy年MM月dd日");
    }
    
    public static String getDateString(long s,String pattern){
        // A new SimpleDateFormat is created on each call, so no formatter instance is shared
        // between calls or threads.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.CHINA);
        return formatter.format(new Date(s));
    }
    
    /**
     * Zero or negative values print as raw minutes; for example, 0 gives "0" plus the minute text.
     * For 125, the hours are 2 and the remainder is 5, giving both parts, while 120 prints only
     * the hour part.
     */
    public static String minuteToHourString(Context mContext,int minute){
        String str ="";
        if(minute<=0){
            str+=minute+mContext.getString(R.string.global_text_min);
        }else{
            int hour = minute/60;
            if(hour>0){
                str +=hour+mContext.getString(R.string.global_text_hour);
            }
            int min = minute%60;
            if(min>0){
                str +=min+mContext.getString(R.string.global_text_min);
            }
        }
        return str;
    }

    
    /**
     * Seconds are first cut to whole minutes, then divided by 60 with one decimal; for example,
     * 5430 s gives 90 min, which gives "1.5".
     */
    public static String secondToHourString(int second){
        int minute = second / 60;
        float hour = minute/60f;
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(hour);
    }
    
    /**
     * A day value of 1 or more wins, as in 1.5 giving "1.5天". Otherwise whole hours print as an
     * integer: 7200 s gives "2小时" and 5400 s gives "1.5小时". Anything under 60 minutes prints
     * minutes, and leftover seconds are dropped.
     */
    public static String toHourMinuteString(double day,int second){
        int minute = second / 60;
        float hour = minute/60f;
        DecimalFormat df = new DecimalFormat("###.#");
        if(day>=1){
            return df.format(day)+"天";
        }else if(minute>=60){
            if(minute%60 == 0){
                return minute/60+"小时";
            } else{
                return df.format(hour)+"小时";
            }
        } else{
            return minute+"分钟";
        }
    }
    
    public static String secondToHourMinuteString(int second){
        return toHourMinuteString(0, second);
    }
    
    public static String minuteToHourMinuteString(int minute){
        return toHourMinuteString(0, minute*60);
    }
    
    public static String minuteToDayHourMinuteString(double day,int minute){
        return toHourMinuteString(day, minute*60);
    }
    
    public static String secondFormat(int second){
        return secondFormat(second, true);
    }
    
    /**
     * Builds HH:mm text from seconds. Anything under 60 seconds is "00:00". A negative time has a
     * day of 1440 minutes added and is marked (前日): −1800 s gives 23:30(前日). Hours of 24 or more
     * have 24 subtracted once and are marked (次日): 90000 s gives 1500 min, which gives 01:00(次日).
     */
    public static String secondFormat(int second,boolean showDayMark){
        int minute = second / 60;
        String str = "";
        if(minute == 0){
            str = "00:00";
        }else{
            int dayShift = 0;
            if(minute < 0){
                minute = minute + 1440;
                dayShift = 2;
            }
            int hour = minute / 60;
            if(hour >= 24){
                dayShift = 1;
                hour = hour - 24;
            }
            minute = minute % 60;
            // Pads hours and minutes of 9 or less with a leading zero, so 5 h 7 min becomes
            // "05:07".
            str = (hour <= 9 ? "0":"") + hour;
            str = str + ":";
            str = str + (minute <= 9 ? "0":"") + minute;
            if(showDayMark){
                if(dayShift == 1){
                    str += "(次日)";
                } else if(dayShift == 2){
                    str += "(前日)";
                }
            }
        }
        return str;
    }

    /**
     * Converts to seconds and uses secondFormat with day marks on; for example, 1500 gives
     * "01:00(次日)".
     */
    public static String minuteFormat(int minute){
        return secondFormat(minute*60);
    }
}
