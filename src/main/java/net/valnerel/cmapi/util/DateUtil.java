/*
 * Classifies millisecond timestamps against the default-locale Calendar and the current clock, and
 * builds a display label from them. isSameMonth and isThisYear compare calendar fields.
 * duringThePastSomeDays moves a time forward by whole days and checks whether it lands on or after
 * today. getDateString runs these checks from today outward to choose the DateUtils formatting
 * flags.
 */
package net.valnerel.cmapi.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class DateUtil
{

   public static boolean isSameMonth(long time1, long time2)
   {
      Calendar c1 = Calendar.getInstance();
      c1.setTimeInMillis(time1);

      Calendar c2 = Calendar.getInstance();
      c2.setTimeInMillis(time2);
      // Year and month must both match, so the same month in different years gives false.
      return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) && (c1.get(Calendar.MONTH)== c2.get(Calendar.MONTH));
   }

   public static boolean isThisYear(long time)
   {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(time);
      int curYear = calendar.get(Calendar.YEAR);
      // The year of time was already read, so reusing the same Calendar for the current time loses
      // nothing.
      calendar.setTimeInMillis(System.currentTimeMillis());
      return curYear == calendar.get(Calendar.YEAR);
   }


   /**
    * 判断time是不是在系统当前时间的前some天
    */
   public static boolean duringThePastSomeDays(long time,int some)
   {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(time);
      // Example: 10:00 yesterday plus 1 day is 10:00 today, so isToday is true; a time shifted
      // past today also counts.
      calendar.add(Calendar.DATE,some);

      Calendar calendarNow = Calendar.getInstance();
      calendarNow.setTimeInMillis(System.currentTimeMillis());
      // Sets the end of today, the last millisecond, so only shifted times later than today pass
      // the after() check.
      calendarNow.set(Calendar.HOUR_OF_DAY, 23);
      calendarNow.set(Calendar.MINUTE, 59);
      calendarNow.set(Calendar.SECOND, 59);
      calendarNow.set(Calendar.MILLISECOND,999);
      return DateUtils.isToday(calendar.getTimeInMillis())||  calendar.getTime().after(calendarNow.getTime());
   }


   public static String getDateString(Context context, long time)
   {
      String relativeTime = "";
      int dateFlags = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME;

      // Order matters: duringThePastSomeDays(time, 6) is also true for yesterday, so yesterday
      // must be tested first to get its prefix.
      if (DateUtils.isToday(time))
      {
         //today
         relativeTime = "";
      } else if (duringThePastSomeDays(time, 1))
      {
         //yesterday
         relativeTime = DateUtils.getRelativeTimeSpanString(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) + " ";
      } else if (duringThePastSomeDays(time, 6))
      {
         //前 index days
         dateFlags |= DateUtils.FORMAT_SHOW_WEEKDAY;
      } else if (isThisYear(time))
      {
         //同一年
         dateFlags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
      } else
      {
         //其他
         dateFlags |= DateUtils.FORMAT_SHOW_DATE;
      }
      // For today relativeTime is still empty, so the label is just the 24-hour time; for
      // yesterday it follows the relative prefix.
      relativeTime += DateUtils.formatDateTime(context, time, dateFlags);
      return relativeTime;

   }
}
