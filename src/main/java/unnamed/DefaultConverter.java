package unnamed;

/**
 * Helper shared by all converters; it holds no state.
 */
public class DefaultConverter
{
}
