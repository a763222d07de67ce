/*
 * Static date helpers: year and month label arrays for pickers, each computed from the current
 * Calendar date, plus formatted date strings and parsing of clock-style times into seconds.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类名称：DateUtil </br>
 * 类描述：加载日期的类</br>
 */
public class DateUtil {

	/**
	 * 科目的时间选择器
	 * 
	 * @return
	 */
	public static String[] Arr_SubjectDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int k = 0;
		// Room for one label plus every year from 2010 to now: in 2024 the length is 16, arr[0]
		// holds the label and arr[1] to arr[15] run from "2024" down to "2010".
		String[] arr = new String[2 + year - 2010];
		for (int i = 0; i < arr.length; i++) {
			if (i == 0) {
				arr[0] = "全部";

			} else {
				k = i - 1;
				arr[arr.length - i] = k + 2010 + "";
			}
		}

		return arr;
	}

	/**
	 * 时间的选择器
	 * 
	 * @return
	 */

	public static String[] Arr_YearsDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);

		// Years from 2008 to the current one, newest first: in 2024 arr[0] is "2024" and arr[16]
		// is "2008".
		String[] arr = new String[1 + year - 2008];
		for (int i = 0; i < arr.length; i++) {
			arr[arr.length - 1 - i] = i + 2008 + "";
		}
		return arr;
	}

	/**
	 * 时间选择器
	 * 
	 * @return
	 */

	public static String[] Arr_YearsDate1() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int n = 2010;
		// 至少列出6个年份
		int count = year - n;
		if (count < 6) {
			count = 6;
		}

		// The loop stops before index 0, so arr[0] stays null. In 2024, count is 14, arr[1] is
		// "2024" and arr[15] is "2010". Before 2016, count is raised to 6, so the list always
		// reaches 2016.
		String[] arr = new String[2 + count];
		for (int i = 0; i < arr.length - 1; i++) {
			arr[arr.length - 1 - i] = i + n + "";
		}
		return arr;
	}

	/**
	 * 月份的选择器
	 * 
	 * @return
	 */

	public static String[] Arr_MonthDate() {
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		// One entry for each month so far, newest first and zero-padded below 10: in March the
		// result is {"03", "02", "01"}.
		String[] arr = new String[month];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (arr.length - i >= 10 ? (arr.length - i) + "" : "0"
					+ (arr.length - i));
		}
		return arr;
	}
	
	public static String getBetweenTime(int days){
		Calendar sysCalendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 // A negative days value moves back in time: -7 gives the date a week ago.
		 sysCalendar.add(Calendar.DATE, days);
		 String date = sdf.format(sysCalendar.getTime());
		return date;
	}
	
	public static String getdate(){
		Date today = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		String date = ft.format(today);
		return date;
	}

	public static String getCurrentTime() {
		Date today = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(today);
		return date;
	}

	/** "m:s" or "h:m:s" (the times in data.xml) in seconds. */
    public static int getTime(String pos) {
        // The input needs at least one colon. Spaces are removed, and an unparseable seconds part
        // leaves s at 0, while a bad hour or minute part throws. "1:30" gives 90 and "1:02:03"
        // gives 3723.
        String[] times = pos.split(":");
        int h = 0;
        int m;
        int s = 0;
        if (times.length == 2) {
            m = Integer.valueOf(times[0].replace(" ", ""));
            try{
                s = Integer.valueOf(times[1].replace(" ", ""));
            }catch(Exception e)
            {

            }

        } else {
            h = Integer.valueOf(times[0].replace(" ", ""));
            m = Integer.valueOf(times[1].replace(" ", ""));
            try{
                s = Integer.valueOf(times[2].replace(" ", ""));
            }catch(Exception e)
            {

            }

        }
        return h * 60 * 60 + m * 60 + s;
    }
}
