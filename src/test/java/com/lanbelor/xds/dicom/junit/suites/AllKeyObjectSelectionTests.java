/*
 * Runs the key object creation, append and parser tests together as one JUnit suite, in the listed
 * order.
 */
package com.lanbelor.xds.dicom.junit.suites;

import com.lanbelor.xds.dicom.junit.KosAppendTest;
import com.lanbelor.xds.dicom.junit.KosCreationTest;
import com.lanbelor.xds.dicom.junit.KosParserTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses( { KosCreationTest.class, KosAppendTest.class, KosParserTest.class } )
public class AllKeyObjectSelectionTests
{
   // this classes are just HOLDERS for above annotations
}
