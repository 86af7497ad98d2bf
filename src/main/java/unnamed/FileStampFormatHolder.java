package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat implementations are NOT thread safe.
 */
final class FileStampFormatHolder extends ThreadLocal
{
  protected final Object initialValue()
  {
    // Underscore and hyphens replace space and colon, so the result fits in file names.
    return new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.GERMANY);
  }
}
