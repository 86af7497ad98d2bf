package unnamed;

public final class DateFormats
{
  /**
   * Each holder gives every thread its own SimpleDateFormat; cast the result of get().
   */
  public static final ThreadLocal dateTimeFormat = new DateTimeFormatHolder();
  public static final ThreadLocal fileStampFormat = new FileStampFormatHolder();
  public static final ThreadLocal compactDateFormat = new CompactDateFormatHolder();
  public static final ThreadLocal longDateFormat = new LongDateFormatHolder();
}
