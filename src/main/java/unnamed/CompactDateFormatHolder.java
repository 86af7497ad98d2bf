package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat implementations are NOT thread safe.
 */
final class CompactDateFormatHolder extends ThreadLocal
{
  protected final Object initialValue()
  {
    // Eight digits with no separators; this format sorts lexically by date.
    return new SimpleDateFormat("yyyyMMdd", Locale.GERMANY);
  }
}
