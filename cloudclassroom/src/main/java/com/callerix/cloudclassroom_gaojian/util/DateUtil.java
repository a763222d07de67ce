/*
 * Builds year and month label arrays for pickers, newest first, and formats or parses date and
 * time strings. Each method reads the device clock on its own with the default locale and time
 * zone, so no state is shared between calls.
 */
package com.callerix.cloudclassroom_gaojian.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * The array holds one slot per year since 2010 plus two: slot 0 is the "全部" label and slots 1
	 * onward hold years, newest first. With length_year = 5 there are 7 slots; i = 1 writes 2010
	 * into slot 6 and i = 6 writes 2010 + 5 into slot 1.
	 */
	public static String[] Arr_SubjectDate() {
		int length_year = Calendar.getInstance().get(Calendar.YEAR) - 2010;
		String cal_year[] = new String[length_year + 2];

		for (int i = 0; i < length_year + 2; i++) {
			if (i == 0) {
				cal_year[0] = "全部";
			} else {
				cal_year[length_year + 2 - i] = new StringBuilder().append(i - 1 + 2010)
						.toString();
			}
		}

		return cal_year;
	}

	/**
	 * Covers 2008 through the current year, newest first: i = 0 writes 2008 into the last slot and
	 * i = length_year writes the current year into slot 0.
	 */
	public static String[] Arr_YearsDate() {
		int length_year = Calendar.getInstance().get(Calendar.YEAR) - 2008;
		String cal_date[] = new String[length_year + 1];

		for (int i = 0; i < length_year + 1; i++) {
			cal_date[length_year - i] = new StringBuilder().append(i + 2008)
					.toString();
		}
		return cal_date;
	}

	/**
	 * Writes 2010 through the current year into slots 1 onward, newest first; the loop writes
	 * nothing into slot 0.
	 */
	public static String[] Arr_YearsDate1() {
		int length_year = Calendar.getInstance().get(Calendar.YEAR) - 2010;

		String cal_date[] = new String[length_year + 2];

		for (int i = 0; i < length_year + 1; i++) {
			cal_date[length_year + 1 - i] = new StringBuilder().append(i + 2010)
					.toString();
		}
		return cal_date;
	}

	// 本年至今的月份，倒序，两位数
	public static String[] Arr_MonthDate() {

		// Calendar.MONTH is zero-based, so adding 1 gives the number of months so far; in March
		// this is 3 and the result is {"03", "02", "01"}.
		int length_month = Calendar.getInstance().get(Calendar.MONTH) + 1;

		String cal_month[] = new String[length_month];

		for (int i = 0; i < length_month; i++) {

			String j = String.valueOf(length_month - i);
			if (length_month - i < 10) {
				j = "0" + (length_month - i);
			}
			cal_month[i] = j;

		}

		return cal_month;
	}

	public static String getBetweenTime(int time) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
		// A negative time moves backwards, and Calendar.add carries across month and year
		// boundaries, so -1 on the first of a month gives the previous month's last day.
		calendar.add(Calendar.DATE, time);
		String date1 = dateformat1.format(calendar.getTime());
		return date1;
	}

	public static String getdate() {
        Date date = new Date(); 	//获取当前日期

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	//设置日期格式
        String dateString = sdf.format(date);	//格式化日期
        return dateString;
	}
    public static String getCurrentTime() {

        Date date = new Date(); 	//获取当前日期

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String timeString = sdf.format(date);	//格式化日期
        return timeString;
    }



    /**
     * Accepts "m:s" or "h:m:s" with spaces ignored and returns total seconds, so "1:02:03" gives
     * 3600 + 120 + 3 = 3723. A seconds field that fails to parse counts as 0, a bad hour or minute
     * field throws NumberFormatException, and a string with no colon throws
     * ArrayIndexOutOfBoundsException at times[1].
     */
    public static int getTime(String pos) {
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
