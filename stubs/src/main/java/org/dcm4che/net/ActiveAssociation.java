// Stand-in for dcm4che 1.x's org.dcm4che.net.ActiveAssociation: an open DICOM association (type only so far).
package org.dcm4che.net;

public interface ActiveAssociation
{
}
