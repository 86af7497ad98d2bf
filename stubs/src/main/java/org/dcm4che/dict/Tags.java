// Stand-in for dcm4che 1.x's org.dcm4che.dict.Tags: tags of the DICOM data dictionary by keyword.
package org.dcm4che.dict;

/**
 * This stub defines only these constants, whereas dcm4che's Tags covers the whole DICOM data
 * dictionary.
 */
public final class Tags
{
	public static final int SpecificCharacterSet = 0x00080005;
	public static final int StudyDate = 0x00080020;
	public static final int ContentDate = 0x00080023;
	public static final int StudyTime = 0x00080030;
	public static final int ContentTime = 0x00080033;
	public static final int SOPClassUID = 0x00080016;
	public static final int SOPInstanceUID = 0x00080018;
	public static final int AccessionNumber = 0x00080050;
	public static final int RetrieveAETitle = 0x00080054;
	public static final int Modality = 0x00080060;
	public static final int Manufacturer = 0x00080070;
	public static final int ReferringPhysicianName = 0x00080090;
	public static final int CodeValue = 0x00080100;
	public static final int CodingSchemeDesignator = 0x00080102;
	public static final int CodingSchemeVersion = 0x00080103;
	public static final int CodeMeaning = 0x00080104;
	public static final int MappingResource = 0x00080105;
	public static final int ReferencedPerformedProcedureStepSequence = 0x00081111;
	public static final int ReferencedSeriesSequence = 0x00081115;
	public static final int ReferencedSOPClassUID = 0x00081150;
	public static final int ReferencedSOPInstanceUID = 0x00081155;
	public static final int ReferencedFrameNumber = 0x00081160;
	public static final int ReferencedSOPSequence = 0x00081199;
	public static final int PatientName = 0x00100010;
	public static final int PatientID = 0x00100020;
	public static final int PatientBirthDate = 0x00100030;
	public static final int PatientSex = 0x00100040;
	public static final int StudyInstanceUID = 0x0020000D;
	public static final int SeriesInstanceUID = 0x0020000E;
	public static final int StudyID = 0x00200010;
	public static final int SeriesNumber = 0x00200011;
	public static final int InstanceNumber = 0x00200013;
	public static final int NumberOfFrames = 0x00280008;
	public static final int RelationshipType = 0x0040A010;
	public static final int ValueType = 0x0040A040;
	public static final int ConceptNameCodeSequence = 0x0040A043;
	public static final int ContinuityOfContent = 0x0040A050;
	public static final int PersonName = 0x0040A123;
	public static final int TextValue = 0x0040A160;
	public static final int CurrentRequestedProcedureEvidenceSequence = 0x0040A375;
	public static final int ContentTemplateSequence = 0x0040A504;
	public static final int ContentSequence = 0x0040A730;
	public static final int TemplateIdentifier = 0x0040DB00;
	public static final int RetrieveLocationUID = 0x0040E011;
	public static final int PixelData = 0x7FE00010;

	private Tags()
	{
	}
}
