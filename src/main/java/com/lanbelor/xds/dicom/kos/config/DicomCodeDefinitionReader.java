/*
 * Parses an XML stream into DicomCodeDefinition objects, one for each attributed child of each
 * DicomCode element, reading its schema, version, value and meaning attributes. readXML comes from
 * XMLReader; a document that cannot be read yields an empty array instead of an exception.
 */
package com.lanbelor.xds.dicom.kos.config;

import com.lanbelor.configuration.xds.metadata.reader.XMLReader;
import com.lanbelor.xds.dicom.kos.dataobject.DicomCodeDefinition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DicomCodeDefinitionReader extends XMLReader
{

	public DicomCodeDefinitionReader() throws Exception
	{
		super();
	}
	
	public DicomCodeDefinition[] getCodeDefinitions(InputStream in)
	{
		Document document = null;
		List<DicomCodeDefinition> list = new ArrayList<DicomCodeDefinition>();
		try
		{
			document = readXML(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new DicomCodeDefinition[0];
		}
		
		//get dicom_code elements
		NodeList node_list = document.getElementsByTagName("DicomCode");
		if(node_list==null)
		{
			return new DicomCodeDefinition[0];
		}
		
		for (int i=0; i<node_list.getLength(); i++) 
		{
			// Walks the direct children of each DicomCode element; text and comment nodes have
			// null attributes and are skipped.
			Node child = node_list.item(i).getFirstChild();
			while(child!=null)
			{
				NamedNodeMap map = child.getAttributes();
				if(map!=null)
				{
					// Only version may be absent, and it then becomes null; schema, value and
					// meaning must be present on each child element.
					list.add(new DicomCodeDefinition(	map.getNamedItem("schema").getNodeValue(),
														(map.getNamedItem("version")==null)?(null):(map.getNamedItem("version").getNodeValue()) ,
														map.getNamedItem("value").getNodeValue() ,
														map.getNamedItem("meaning").getNodeValue()) 
							);
				}
				child = child.getNextSibling();
			}
			
		}
		return list.toArray(new DicomCodeDefinition[]{});
	}

}
