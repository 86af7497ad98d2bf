package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats
{
  /**
   * Each holder gives every thread its own SimpleDateFormat.
   */
  public static final ThreadLocal<DateFormat> dateTimeFormat = new DateTimeFormatHolder();
  public static final ThreadLocal<DateFormat> fileStampFormat = new FileStampFormatHolder();
  public static final ThreadLocal<DateFormat> compactDateFormat = new CompactDateFormatHolder();
  public static final ThreadLocal<DateFormat> longDateFormat = new LongDateFormatHolder();

  /**
   * SimpleDateFormat implementations are NOT thread safe.
   */
  private static final class DateTimeFormatHolder extends ThreadLocal<DateFormat>
  {
    protected final DateFormat initialValue()
    {
      // Minute precision, 24-hour clock, created once per thread.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMANY);
    }
  }

  /**
   * SimpleDateFormat implementations are NOT thread safe.
   */
  private static final class FileStampFormatHolder extends ThreadLocal<DateFormat>
  {
    protected final DateFormat initialValue()
    {
      // Underscore and hyphens replace space and colon, so the result fits in file names.
      return new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.GERMANY);
    }
  }

  /**
   * SimpleDateFormat implementations are NOT thread safe.
   */
  private static final class CompactDateFormatHolder extends ThreadLocal<DateFormat>
  {
    protected final DateFormat initialValue()
    {
      // Eight digits with no separators; this format sorts lexically by date.
      return new SimpleDateFormat("yyyyMMdd", Locale.GERMANY);
    }
  }

  /**
   * SimpleDateFormat implementations are NOT thread safe.
   */
  private static final class LongDateFormatHolder extends ThreadLocal<DateFormat>
  {
    protected final DateFormat initialValue()
    {
      // The month name is written out in German because of Locale.GERMANY.
      return new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMANY);
    }
  }
}
