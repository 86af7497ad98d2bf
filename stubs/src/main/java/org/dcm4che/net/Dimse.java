// Stand-in for dcm4che 1.x's org.dcm4che.net.Dimse: a DIMSE message (type only so far).
package org.dcm4che.net;

public interface Dimse
{
}
