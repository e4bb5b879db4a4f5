package com.elrotec.android.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 날찌과 시간관련 유틸.
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {


	/**
	 * yyyy를 반환한다.
	 * @return 년도
	 */
	public static String getYear() {
		// Each method makes its own SimpleDateFormat, which is not thread-safe, so these calls may
		// run at the same time. Unless a locale is given, the output uses the default time zone
		// and locale.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
		Date currentTime = new Date();
		String year = simpleDate.format(currentTime);

		return year;
	}

	/**
	 * MM을 반환한다.
	 * @return 월
	 */
	public static String getMonth() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM");
		Date currentTime = new Date();
		String month = simpleDate.format(currentTime);

		return month;
	}

	/**
	 * dd를 반환한다.
	 * @return 일
	 */
	public static String getDay() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("dd");
		Date currentTime = new Date();
		String day = simpleDate.format(currentTime);

		return day;
	}

	/**
	 * a HH:mm을 반환한다.
	 * @return ATime
	 */
	public static String getATime() {
		// The a marker uses the default locale's AM/PM text, placed next to a 24-hour HH value.
		SimpleDateFormat simpleDate = new SimpleDateFormat("a HH:mm");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * yyyyMMddHHmm을 반환한다.
	 * @return 시분
	 */
	public static String getDateTime() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmm");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * yyyyMMddHH을 반환한다.
	 * @return 날짜, 시
	 */
	public static String getDateTimeHour() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHH");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}
	/**
	 * yyyyMMddHHmmss을 반환한다.
	 * @return 일시분초
	 */
	public static String getDateTimeMills() {
		// This gives seconds resolution only, 14 digits with no milliseconds.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * yyyyMMddHHmmss.SSS을 반환한다.
	 * @return 일시분초.밀릭초
	 */
	public static String getDateTimeMillsecond() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}


	/**
	 * yyyyMMdd을 반환한다.
	 * @return 날짜
	 */
	public static String getDate() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
		Date currentTime = new Date();
		String date = simpleDate.format(currentTime);

		return date;
	}

	/**
	 * yyyyMM을 반환한다.
	 * @return 연.월
	 */
	public static String getDateYearMonth() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMM");
		Date currentTime = new Date();
		String date = simpleDate.format(currentTime);

		return date;
	}
	
	/**
	 * yyyy-MM-dd을 반환한다.
	 * @return 날짜(하이픈)
	 */
	public static String getDateHyphen() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		Date currentTime = new Date();
		String date = simpleDate.format(currentTime);

		return date;
	}

	/**
	 * 현재의 시간을 문자열로 원환한다.
	 * @return yyyy.MM.dd.aH:mm 형식의 현재시간
	 */
	public static String getBackupDateTime() {
		// Locale.KOREA fixes the language of the AM/PM marker. The H field is not padded, so
		// single-digit hours give one digit.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.aH:mm", Locale.KOREA);    
		Date currentTime = new Date();    
		String mTime = sdf.format(currentTime);

		return mTime;
	}

	/**
	 * 현재의 시간을 문자열로 원환한다.
	 * @return HHmm 형식의 현재시간
	 */
	public static String getTime() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("HHmm");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * 현재 Hour 를 문자열로 원환한다.
	 * @return HH 형식의 현재시간
	 */
	public static String getTimeHH() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("HH");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * 현재 Minute 를 문자열로 원환한다.
	 * @return mm 형식의 현재시간
	 */
	public static String getTimemm() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("mm");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * 현재 Second 를 문자열로 원환한다.
	 * @return ss 형식의 현재시간
	 */
	public static String getTimess() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("ss");
		Date currentTime = new Date();
		String time = simpleDate.format(currentTime);

		return time;
	}

	/**
	 * 밀리초를 시간으로 바꿔 문자열로 변환해서 돌려준다.
	 * 
	 * 3600초 이상이면 HH:mm:ss 꼴로 반환하고<br> 
	 * 3600초보다 작으면 mm:ss 꼴로 반환한다.<br> 
	 * @param millisecond 밀리초.
	 * @return HH:mm:ss 혹은 mm:ss으로 반환
	 */
	public static String getTimeFormatString(long millisecond) {
		// Example: 3,725,000 ms is 3725 s, which gives "01:02:05"; 125,000 ms gives "02:05". Hours
		// do not wrap at 24, so 90,000,000 ms gives "25:00:00".
		long second = millisecond/1000;
		long minute = second/60;
		int hour = (int) (second/60 / 60);//시간

		second = second%60;
		minute = minute%60;

		int msecond = (int) second;
		int mminute = (int) minute;

		return (hour==0?"":String.format("%02d:", hour))
				+String.format("%02d:", mminute)+String.format("%02d", msecond);
	}


	/**
	 * 밀리초를 시간으로 바꿔 문자열로 변환해서 돌려준다.
	 * 
	 * <br> 
	 * @param millisecond 밀리초.
	 * @return HH:mm:ss
	 */
	public static String getTimeFormatStringWithHours(long millisecond) {
		long second = millisecond/1000;
		long minute = second/60;
		int hour = (int) (second/60 / 60);//시간

		second = second%60;
		minute = minute%60;

		int msecond = (int) second;
		int mminute = (int) minute;

		// Unlike getTimeFormatString, this always shows the hour field, so 125,000 ms gives
		// "00:02:05".
		return (hour==0? "00:" :String.format("%02d:", hour))
				+String.format("%02d:", mminute)+String.format("%02d", msecond);
	}



	/**
	 * 날짜를 요일구해서 추가하여 양식을 바꿔서 반환한다.
	 * @param dateString 날짜문자열
	 * @return 변경된 포맷의 날짜
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateAndDayOfWeek(String dateString) {
		try {
			int year = 0;
			int month = 0;
			int day = 0;
			// Only 8-character yyyyMMdd input is converted; any other input comes back unchanged.
			// Null or non-digit input goes to the catch and is returned as given.
			if (dateString.length() != 8) {
				return dateString; 
			}
			year = Integer.parseInt(dateString.substring(0, 4));
			month = Integer.parseInt(dateString.substring(4, 6));
			day = Integer.parseInt(dateString.substring(6));
			// Only upper bounds are checked. Date is lenient, so day 31 in a 30-day month rolls
			// into the next month, and day 0 becomes the last day of the previous month.
			if (month > 12) {
				return dateString; 
			}
			if (day > 31) {
				return dateString; 
			}
			// The Date(int,int,int) constructor takes the year minus 1900 and a 0-based month.
			year -= 1900;
			month -= 1;
			Date date = new Date(year, month, day);
			// Locale.US makes the weekday an English abbreviation, as in "-Mon".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-E", Locale.US);
			return format.format(date);
		} catch (Exception e) {
			LogUtil.e( e );
			return dateString;
		}
	}


	/**
	 * DB에 저장할 날짜와 시간을 반환한다.
	 * @return yyyy-MM-dd HH:mm:ss 형태의 날짜
	 */
	public static String getDBDateTime() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			return format.format(new Date());
		} catch (Throwable t) {
			LogUtil.e( t );
			// Callers get null instead of an exception if formatting fails.
			return null;
		}
	}

	/**
	 * 날짜를 yyyy.MM.dd로 반환한다.
	 * @param s yyyy-MM-dd a hh:mm:ss 형태를 yyyy.MM.dd 형태로 바꿈
	 * @return 날짜
	 */
	public static String transDateyyyyMMdd(String s) {
		// Input must have an AM/PM marker in the default locale and a 12-hour hour. On a parse
		// failure this returns null.
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
		SimpleDateFormat transFormat2 = new SimpleDateFormat("yyyy.MM.dd");
		String to = null;

		Date from = null;
		try {
			from = transFormat.parse(s);
			to = transFormat2.format(from);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return to;
	}
	/**
	 * 날짜를 yyyyMMddHHmmss에서 yyyy.MM.dd로 바꿔 반환한다.
	 * @param s yyyyMMddHHmmss 형태의 날짜
	 * @return 날짜
	 */
	public static String transDateLastSearch(String s) {
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat transFormat2 = new SimpleDateFormat("yyyy.MM.dd");
		String to = null;

		Date from = null;
		try {
			from = transFormat.parse(s);
			to = transFormat2.format(from);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return to;
	}

	/**
	 * Home 하단에 날짜를 요청하기 위함
	 * @param s yyyy-MM-dd 형태의 날짜
	 * @return yyyy.MM.dd 형태의 날짜
	 */
	public static String transDateHome(String s) {

		// Null or unparseable input returns null.
		if(s != null) {
			SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat transFormat2 = new SimpleDateFormat("yyyy.MM.dd");
			String to = null;

			Date from = null;
			try {
				from = transFormat.parse(s);
				to = transFormat2.format(from);
				return to;

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 현재 시간을 "HH:mm:ss"의 형식으로 반환한다.
	 * @return 형식의 현재시간
	 */
	public static String getNowTime() {
		SimpleDateFormat dayformat;
		dayformat = new SimpleDateFormat("HH:mm:ss");
		
		Date dt = new Date();
		String date = dayformat.format(dt);
		return date;
	}
	

     
}
