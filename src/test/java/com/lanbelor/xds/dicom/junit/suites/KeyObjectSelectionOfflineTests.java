/*
 * Groups the same three key object tests, creation, append and parser, under a second JUnit suite
 * name.
 */
package com.lanbelor.xds.dicom.junit.suites;

import com.lanbelor.xds.dicom.junit.KosAppendTest;
import com.lanbelor.xds.dicom.junit.KosCreationTest;
import com.lanbelor.xds.dicom.junit.KosParserTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses( { KosCreationTest.class, KosAppendTest.class, KosParserTest.class } )
public class KeyObjectSelectionOfflineTests
{
   
}
