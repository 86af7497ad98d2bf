// Stand-in for dcm4che 1.x's org.dcm4che.data.Command: a DIMSE command set (type only so far).
package org.dcm4che.data;

public interface Command
{
}
