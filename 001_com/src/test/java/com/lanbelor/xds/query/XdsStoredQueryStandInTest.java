package com.lanbelor.xds.query;

import com.lanbelor.xds.query.junit.SpiritXdsStoredQueryWsdlSoap11Test;
import com.lanbelor.xds.query.junit.SpiritXdsStoredQueryWsdlSoap12Test;

import org.junit.BeforeClass;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerBuilder;

import standin.DirectoryStandIn;
import standin.XdsStandIn;

/**
 * The stored-query tests of the Spirit registry (SOAP 1.1 and 1.2) against the XDS stand-in; the
 * retrieve tests are left out.
 */
@RunWith(XdsStoredQueryStandInTest.StoredQueries.class)
@Suite.SuiteClasses({SpiritXdsStoredQueryWsdlSoap11Test.class, SpiritXdsStoredQueryWsdlSoap12Test.class})
public class XdsStoredQueryStandInTest
{
	@BeforeClass
	public static void startStandIns() throws Exception
	{
		DirectoryStandIn.start();
		XdsStandIn.start();
	}

	public static class StoredQueries extends Suite
	{
		public StoredQueries(Class<?> suite, RunnerBuilder builder) throws InitializationError, NoTestsRemainException
		{
			super(suite, builder);
			filter(new Filter()
			{
				@Override
				public boolean shouldRun(Description d)
				{
					return d.getMethodName() == null || !d.getMethodName().startsWith("retrieve");
				}

				@Override
				public String describe()
				{
					return "stored queries";
				}
			});
		}
	}
}
