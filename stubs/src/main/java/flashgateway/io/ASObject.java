/* Stand-in for Flash Remoting's flashgateway.io.ASObject: an ActionScript object as a map of its properties, with its type name. */
package flashgateway.io;

import java.util.HashMap;

public class ASObject extends HashMap<String, Object>
{

	private String type;

	public ASObject()
	{
	}

	public ASObject(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

}
