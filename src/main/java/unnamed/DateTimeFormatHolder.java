package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat implementations are NOT thread safe.
 */
final class DateTimeFormatHolder extends ThreadLocal
{
  protected final Object initialValue()
  {
    // Minute precision, 24-hour clock, created once per thread.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMANY);
  }
}
