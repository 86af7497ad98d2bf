/*
 * Stand-in for an HL7 v2 receiver: an MLLP listener (HAPI) that keeps each message it gets (ER7
 * text, segments separated by CR) and acknowledges it with AA; a message whose control id (MSH-10)
 * it already got is rejected (AR) and not kept. It prints each message it keeps on one line (CR shown as \r).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.SimpleServer;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.idgenerator.InMemoryIDGenerator;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

public class Hl7ReceiverStandIn implements ReceivingApplication<Message>
{
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private final Set<String> ids = ConcurrentHashMap.newKeySet();
	private final SimpleServer server;

	public Hl7ReceiverStandIn(int port) throws Exception
	{
		DefaultHapiContext context = new DefaultHapiContext();
		context.getParserConfiguration().setIdGenerator(new InMemoryIDGenerator());
		server = new SimpleServer(context, port, false);
		server.registerApplication(this);
		server.startAndWait();
	}

	@Override
	public Message processMessage(Message message, Map<String, Object> metadata) throws HL7Exception
	{
		String id = new Terser(message).get("/MSH-10");
		try {
			if (!ids.add(id)) {
				return message.generateACK(AcknowledgmentCode.AR, new HL7Exception("duplicate message " + id));
			}
			String kept = message.encode();
			received.add(kept);
			System.out.println("HL7 message " + id + ": " + kept.trim().replace("\r", "\\r"));
			return message.generateACK();
		}
		catch (Exception e) {
			throw new HL7Exception(e);
		}
	}

	@Override
	public boolean canProcess(Message message)
	{
		return true;
	}

	public void stop()
	{
		server.stopAndWait();
	}

	public static void main(String[] args) throws Exception
	{
		new Hl7ReceiverStandIn(Integer.parseInt(args[0]));
		System.out.println("HL7 receiver stand-in (MLLP) on port " + args[0]);
	}
}
