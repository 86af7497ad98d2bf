/* Stand-in for Flash Remoting's flashgateway.io.ASObject: an ActionScript object as a map of its properties. */
package flashgateway.io;

import java.util.HashMap;

public class ASObject extends HashMap<String, Object>
{
}
