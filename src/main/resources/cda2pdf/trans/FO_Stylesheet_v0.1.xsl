<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders a CDA document to XSL-FO: title, patient, recipients, referrer, document states, the sections' text and the signee. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns:n1="urn:hl7-org:v3" exclude-result-prefixes="n1">
	<xsl:param name="documentState" select="''"/>
	<xsl:param name="showDocumentCompiler" select="'true'"/>
	<xsl:param name="showSignee" select="'true'"/>
	<xsl:param name="showRecipient" select="'true'"/>
	<xsl:param name="showReferrer" select="'true'"/>
	<xsl:param name="showGenericDrugHint" select="'true'"/>

	<xsl:template match="/">
		<fo:root font-family="LiberationSans" font-size="10pt" xml:lang="de">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin-top="42pt" margin-bottom="62pt" margin-right="27pt">
					<xsl:attribute name="margin-left">
						<xsl:choose>
							<xsl:when test="$showDocumentCompiler = 'true'">68pt</xsl:when>
							<xsl:otherwise>27pt</xsl:otherwise>
						</xsl:choose>
					</xsl:attribute>
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="A4">
				<fo:flow flow-name="xsl-region-body">
					<xsl:apply-templates select="n1:ClinicalDocument"/>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template match="n1:ClinicalDocument">
		<xsl:if test="$documentState != ''">
			<fo:block font-weight="bold" color="#FF0000" font-size="18pt"><xsl:value-of select="$documentState"/></fo:block>
		</xsl:if>
		<fo:block font-size="16pt" font-weight="bold" space-after="6pt"><xsl:value-of select="n1:title"/></fo:block>
		<xsl:for-each select="n1:recordTarget/n1:patientRole/n1:patient">
			<fo:block space-after="12pt">
				<xsl:text>Patient: </xsl:text>
				<xsl:for-each select="n1:name/*">
					<xsl:value-of select="normalize-space(.)"/>
					<xsl:if test="position() != last()"><xsl:text> </xsl:text></xsl:if>
				</xsl:for-each>
				<xsl:if test="n1:birthTime/@value">
					<xsl:variable name="birth" select="n1:birthTime/@value"/>
					<xsl:value-of select="concat(', geboren am: ', substring($birth, 7, 2), '.', substring($birth, 5, 2), '.', substring($birth, 1, 4))"/>
				</xsl:if>
			</fo:block>
		</xsl:for-each>
		<xsl:if test="$showRecipient = 'true'">
			<xsl:for-each select="n1:informationRecipient/n1:intendedRecipient">
				<fo:block>
					<xsl:text>Empfänger: </xsl:text>
					<xsl:apply-templates select="n1:informationRecipient/n1:name | n1:receivedOrganization/n1:name" mode="name"/>
				</fo:block>
			</xsl:for-each>
		</xsl:if>
		<xsl:if test="$showReferrer = 'true'">
			<xsl:for-each select="n1:participant[@typeCode='REF']/n1:associatedEntity">
				<fo:block>
					<xsl:text>Zuweiser: </xsl:text>
					<xsl:apply-templates select="n1:associatedPerson/n1:name | n1:scopingOrganization/n1:name" mode="name"/>
				</fo:block>
			</xsl:for-each>
		</xsl:if>
		<xsl:apply-templates select="n1:component/n1:structuredBody/n1:component/n1:section"/>
		<xsl:if test="$showSignee = 'true'">
			<xsl:for-each select="n1:legalAuthenticator">
				<fo:block space-before="12pt">
					<xsl:text>Unterzeichnet von: </xsl:text>
					<xsl:apply-templates select="n1:assignedEntity/n1:assignedPerson/n1:name" mode="name"/>
					<xsl:if test="n1:time/@value">
						<xsl:variable name="time" select="n1:time/@value"/>
						<xsl:value-of select="concat(', am: ', substring($time, 7, 2), '.', substring($time, 5, 2), '.', substring($time, 1, 4))"/>
						<xsl:if test="string-length($time) &gt;= 12">
							<xsl:value-of select="concat(' ', substring($time, 9, 2), ':', substring($time, 11, 2))"/>
						</xsl:if>
					</xsl:if>
				</fo:block>
			</xsl:for-each>
		</xsl:if>
		<fo:block/>
	</xsl:template>

	<xsl:template match="n1:section">
		<fo:block space-before="10pt">
			<fo:block font-size="12pt" font-weight="bold" space-after="4pt"><xsl:value-of select="n1:title"/></fo:block>
			<xsl:apply-templates select="n1:text"/>
			<xsl:if test="$showGenericDrugHint = 'true' and n1:entry//n1:substanceAdministration">
				<fo:block space-after="3pt">Hinweis: Ein Generikum mit gleichem Wirkstoff kann abgegeben werden.</fo:block>
			</xsl:if>
			<xsl:apply-templates select="n1:component/n1:section"/>
		</fo:block>
	</xsl:template>

	<xsl:template match="n1:text | n1:paragraph | n1:item | n1:tr">
		<fo:block space-after="3pt"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="n1:td | n1:th">
		<xsl:apply-templates/>
		<xsl:text>  </xsl:text>
	</xsl:template>

	<xsl:template match="n1:br">
		<fo:block/>
	</xsl:template>

	<!-- a person's name parts joined by spaces, or an organisation's name; names after the first follow a comma -->
	<xsl:template match="n1:name" mode="name">
		<xsl:if test="position() != 1"><xsl:text>, </xsl:text></xsl:if>
		<xsl:for-each select="*">
			<xsl:value-of select="normalize-space(.)"/>
			<xsl:if test="position() != last()"><xsl:text> </xsl:text></xsl:if>
		</xsl:for-each>
		<xsl:if test="not(*)"><xsl:value-of select="normalize-space(.)"/></xsl:if>
	</xsl:template>

	<xsl:template match="n1:renderMultiMedia">
		<fo:block>Anhang <xsl:value-of select="@referencedObject"/></fo:block>
	</xsl:template>
</xsl:stylesheet>
