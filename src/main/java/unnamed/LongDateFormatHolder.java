package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat implementations are NOT thread safe.
 */
final class LongDateFormatHolder extends ThreadLocal
{
  protected final Object initialValue()
  {
    // The month name is written out in German because of Locale.GERMANY.
    return new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMANY);
  }
}
