// Stand-in for dcm4che 1.x's DICOM server: accepts associations on a server socket, one thread each, and answers their requests through a DcmHandler.
package org.dcm4che.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class DcmServer
{
	private final ServerSocket serverSocket;
	private final DcmHandler handler;

	public DcmServer(ServerSocket serverSocket, DcmHandler handler)
	{
		this.serverSocket = serverSocket;
		this.handler = handler;
	}

	public void start()
	{
		Thread listener = new Thread(() -> {
			while (!serverSocket.isClosed())
			{
				try
				{
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				}
				catch (IOException e)
				{
					if (!serverSocket.isClosed())
						e.printStackTrace();
				}
			}
		});
		listener.setDaemon(true);
		listener.start();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
	}

	private void serve(Socket socket)
	{
		try (ActiveAssociation as = ActiveAssociation.accept(socket, handler))
		{
			Dimse rq;
			while (as != null && (rq = as.read()) != null)
			{
				Dimse rsp;
				try
				{
					rsp = handler.execute(as, rq);
				}
				catch (DcmServiceException e)
				{
					rsp = rq.newResponse(e.getStatus(), null);
				}
				as.write(rsp);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
