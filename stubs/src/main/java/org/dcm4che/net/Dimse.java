// Stand-in for dcm4che 1.x's org.dcm4che.net.Dimse: a DIMSE message, a command with an optional data set, on a presentation context.
package org.dcm4che.net;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;

public class Dimse
{
	private final int presContextID;
	private final Command command;
	private final Dataset dataset;

	public Dimse(int presContextID, Command command, Dataset dataset)
	{
		this.presContextID = presContextID;
		this.command = command;
		this.dataset = dataset;
	}

	public int getPresContextID()
	{
		return presContextID;
	}

	public Command getCommand()
	{
		return command;
	}

	public Dataset getDataset()
	{
		return dataset;
	}

	public Dimse newResponse(int status, Dataset dataset)
	{
		return new Dimse(presContextID, command.newResponse(status, dataset != null), dataset);
	}
}
