package ru.renvorix.aegis.web.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.renvorix.aegis.web.SafeDate;

/**
 * Конвертирование времени
 */
public class ConvertTools {

  public static Date doubleToDate(double datetime) {
    int datePart = (int) (datetime);
    double timePart = datetime - datePart;
    // Truncated to whole seconds, so milliseconds are dropped.
    int secondPart = (int) (86400 * timePart);
    // Day 0 of January in lenient mode is 31.12.1899, so adding datePart-1 days starts at
    // 30.12.1899. For example, 2.5 gives 01.01.1900 12:00:00 in the default time zone.
    GregorianCalendar date = new GregorianCalendar(1900, 0, 0, 0, 0, 0);
    date.add(GregorianCalendar.DAY_OF_MONTH, datePart - 1);
    date.add(GregorianCalendar.SECOND, secondPart);
    return date.getTime();
  }

  public static long doubleToUTC(double datetime) {
    int datePart = (int) (datetime);
    double timePart = datetime - datePart;
    int secondPart = (int) (86400 * timePart);
    GregorianCalendar date = new GregorianCalendar(1900, 0, 0, 0, 0, 0);
    date.add(GregorianCalendar.DAY_OF_MONTH, datePart - 1);
    date.add(GregorianCalendar.SECOND, secondPart);
    return date.getTimeInMillis();
  }


  /**
   * The fraction is ignored. month is 0-based, as in Calendar.
   */
  public static SafeDate doubleToSafeDate(double datetime) {
    SafeDate ret = new SafeDate();
    int datePart = (int) (datetime);
    GregorianCalendar date = new GregorianCalendar(1900, 0, 0, 0, 0, 0);
    date.add(GregorianCalendar.DAY_OF_MONTH, datePart - 1);
    ret.month = date.get(Calendar.MONTH);
    ret.day = date.get(Calendar.DAY_OF_MONTH);
    ret.year = date.get(Calendar.YEAR);
    return ret;
  }

	/**
	 * Возвращает дату переводя число (дату в стиле MS Windows) в дату понятную Java.
	 *
	 * @param comTime дата в стиле MS Windows, то бишь количество дней, начиная с 30.12.1899
	 * @return дата
	 */
	public static Date convertWindowsTimeToDate(double comTime) {
		return new Date(convertWindowsTimeToMilliseconds(comTime));
	}

	/**
	 * Переводит дату из формата MsWindows (количество дней с 30.12.1899) в миллисекунды java
	 *
	 * @param comTime дата в стиле MsWindows
	 * @return миллисекунды java
	 */
	public static long convertWindowsTimeToMilliseconds(double comTime) {

		long result = 0;

		// 25569 is the number of days from 30.12.1899 to 01.01.1970; a day is 8.64e7 ms.
		comTime = comTime - 25569;

		Calendar cal = Calendar.getInstance();

		// In a UTC+3 zone, 25569.5 gives 43200000 - 10800000 = 32400000 ms, which is 09:00 UTC or
		// 12:00 local. The DST offset is then looked up at that instant.
		result = Math.round(8.64e7 * comTime) - cal.get(Calendar.ZONE_OFFSET); // fix timezone

		cal.setTime(new Date(result));
		result = result - cal.get(Calendar.DST_OFFSET); // fix DST

		return result;
	}
	
	/**
	 * Проводит конвертацю Java даты в Windows время
	 * 
	 * @param javaDate {@link Date} java дата
	 * @return windows время
	 * @throws IllegalArgumentException если javaDate равна null
	 */
	public static double convertDateToWindowsTime(Date javaDate) {
		if (javaDate == null) {
			throw new IllegalArgumentException("cannot convert null to windows time");
		}
		return convertMillisecondsToWindowsTime(javaDate.getTime());
	}

	/**
	 * Проводит конвертацию миллисекунд (даты) java в дату windows
	 * 
	 * @param milliseconds количество миллисекунд от начала эпохи, получаемое через Date.getTime или System.currentTimeMillis
	 * @return количество дней в дату windows
	 */
	public static double convertMillisecondsToWindowsTime(long milliseconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		// The inverse of convertWindowsTimeToMilliseconds: the offsets are added so that the
		// result reflects local wall-clock time.
		milliseconds += cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

		return milliseconds / 8.64e7 + 25569;
	}
	
	public static double convertDegreesToRadians(double degrees) {
		return degrees * Math.PI / 180;
	}

	/**
	 * Приводит номер телефона к стандартному виду: только цифры, российский номер с кодом 7
	 * ("8 (912) 345-67-89", "+7 912 345 67 89" и "9123456789" дают "79123456789").
	 *
	 * @param phone номер в любой записи
	 * @return номер из цифр или null, если номера нет
	 */
	public static String normalizePhoneNumber(String phone) {
		if (phone == null) {
			return null;
		}
		String digits = phone.replaceAll("\\D", "");
		if (digits.length() == 10) {
			digits = "7" + digits;
		} else if (digits.length() == 11 && digits.startsWith("8")) {
			digits = "7" + digits.substring(1);
		}
		return digits;
	}

	/**
	 * Дата для заголовков HTTP (RFC 1123, GMT), например для Retry-After.
	 *
	 * @param dateTime местное время
	 * @return дата вида "Tue, 3 Jun 2008 11:05:30 GMT"
	 */
	public static String localDateTimeToHTTP(LocalDateTime dateTime) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(
				dateTime.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
	}
}
