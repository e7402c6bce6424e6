/*
 * Formats the current time, or a given millisecond time, as fixed-width digit strings, and inserts
 * separators into such a string. Each formatter reads its fields from one Calendar in the default
 * time zone, adds one to the zero-based month, and pads month, day, hour, minute and second to two
 * digits. As a result, getFormattedDate returns 14 characters for a four-digit year.
 */
package zalnetra.natelib.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

  //2005년6월11일날 18시20분17초를 20050611182017로 표현함.
  public static String getFormattedDate(){
    // The fields below all come from this one Calendar, so they describe the same instant.
    Calendar cal = Calendar.getInstance();
    String year   = cal.get(Calendar.YEAR) +"";
    // Calendar.MONTH counts from 0, so June reads as 5 and becomes 6 here.
    int month     = cal.get(Calendar.MONTH) + 1;
    String month0 = "";
    String day0   = "";
    String hour0  = "";
    String min0   = "";
    String sec0   = "";
    // Values below 10 get a leading zero, so 6 becomes "06" and every field stays two characters
    // wide.
    if(month < 10) month0 = "0" + month;
    else           month0 = month + "";
    int day = cal.get(Calendar.DAY_OF_MONTH);
    if(day < 10)   day0 = "0" + day;
    else           day0 = day + "";
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    if(hour < 10)  hour0 = "0" + hour;
    else           hour0 = hour + "";
    int min = cal.get(Calendar.MINUTE);
    if(min < 10)   min0 = "0" + min;
    else           min0 = min + "";
    int sec = cal.get(Calendar.SECOND);
    if(sec < 10)   sec0 = "0" + sec;
    else           sec0 = sec + "";
    return year + month0 + day0 + hour0 + min0 + sec0 ;
  }

  //2005년6월11일날 18시20분17초를 20050611_182017로 표현함.
  public static String getSaveFormattedDate(){
    Calendar cal = Calendar.getInstance();
    String year   = cal.get(Calendar.YEAR) +"";
    int month     = cal.get(Calendar.MONTH) + 1;
    String month0 = "";
    String day0   = "";
    String hour0  = "";
    String min0   = "";
    String sec0   = "";
    if(month < 10) month0 = "0" + month;
    else           month0 = month + "";
    int day = cal.get(Calendar.DAY_OF_MONTH);
    if(day < 10)   day0 = "0" + day;
    else           day0 = day + "";
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    if(hour < 10)  hour0 = "0" + hour;
    else           hour0 = hour + "";
    int min = cal.get(Calendar.MINUTE);
    if(min < 10)   min0 = "0" + min;
    else           min0 = min + "";
    int sec = cal.get(Calendar.SECOND);
    if(sec < 10)   sec0 = "0" + sec;
    else           sec0 = sec + "";
    // The fields are the same as in getFormattedDate, with an underscore between date and time,
    // which gives 15 characters.
    return year + month0 + day0 +"_" + hour0 + min0 + sec0 ;
  }

  /**
   * Uses the same 14-digit layout as the no-argument version, but for the given milliseconds since
   * the epoch, read in the default time zone.
   */
  public static String getFormattedDate(long time){
    Calendar cal = Calendar.getInstance();
    Date date = new Date(time);
    cal.setTime(date);
    String year   = cal.get(Calendar.YEAR) +"";
    int month     = cal.get(Calendar.MONTH) + 1;
    String month0 = "";
    String day0   = "";
    String hour0  = "";
    String min0   = "";
    String sec0   = "";
    if(month < 10) month0 = "0" + month;
    else           month0 = month + "";
    int day = cal.get(Calendar.DAY_OF_MONTH);
    if(day < 10)   day0 = "0" + day;
    else           day0 = day + "";
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    if(hour < 10)  hour0 = "0" + hour;
    else           hour0 = hour + "";
    int min = cal.get(Calendar.MINUTE);
    if(min < 10)   min0 = "0" + min;
    else           min0 = min + "";
    int sec = cal.get(Calendar.SECOND);
    if(sec < 10)   sec0 = "0" + sec;
    else           sec0 = sec + "";
    return year + month0 + day0 + hour0 + min0 + sec0 ;
  }

  /**
   * Inserts '-' before positions 4 and 6, a space before 8, and ':' before 10 and 12, so
   * "12345678901234" becomes "1234-56-78 90:12:34". The input is not checked: shorter strings get
   * only the separators that fall inside them, and null throws NullPointerException.
   */
  public static String toFormattedDate(String date){
    char[] chars = date.toCharArray();
    // Ten spare slots cover the five separators, so the buffer does not have to grow.
    StringBuffer sb = new StringBuffer(date.length()+10);
    for(int i =0 ;i < chars.length ; i++ ){
      switch(i){
        case 4 :
        case 6 :
          sb.append('-');
          break;
        case 8 :
          sb.append(' ');
          break;
        case 10 :
        case 12 :
          sb.append(':');
          break;
        default :
      }
      sb.append(chars[i]);
    }
    return sb.toString();
  }

  //2005년6월11일날 18시20분17초를 2005.06.11 18:20로 표현함.
  public static String toTextString(){
    // Uses the same padded fields as getFormattedDate, so a time of five past six in the evening
    // prints as 18:05, not 18:5.
    Calendar cal = Calendar.getInstance();
    String year   = cal.get(Calendar.YEAR) +"";
    int month     = cal.get(Calendar.MONTH) + 1;
    String month0 = "";
    String day0   = "";
    String hour0  = "";
    String min0   = "";
    String sec0   = "";
    if(month < 10) month0 = "0" + month;
    else           month0 = month + "";
    int day = cal.get(Calendar.DAY_OF_MONTH);
    if(day < 10)   day0 = "0" + day;
    else           day0 = day + "";
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    if(hour < 10)  hour0 = "0" + hour;
    else           hour0 = hour + "";
    int min = cal.get(Calendar.MINUTE);
    if(min < 10)   min0 = "0" + min;
    else           min0 = min + "";
    int sec = cal.get(Calendar.SECOND);
    if(sec < 10)   sec0 = "0" + sec;
    else           sec0 = sec + "";
    return year+"."+month0+"."+day0+" "+hour0+":"+min0;
  }

  /**
   * Prints the current time in the 14-digit form.
   */
  public static void main(String[] args){
    System.out.println(getFormattedDate());
  }
}
