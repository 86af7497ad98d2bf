package com.lanbelor.junit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Base class of the JUnit tests: reads test resources from the class path or from the folder test/.
 */
public class TestTools
{
	/**
	 * @param path a class-path style path, e.g. "testData/result/response.xml"
	 * @return the resource on the class path, else the file test/&lt;path&gt;
	 * @throws UncheckedIOException if neither exists
	 */
	public static InputStream getInputStream(String path)
	{
		InputStream in = TestTools.class.getClassLoader().getResourceAsStream(path);
		try {
			return in != null ? in : new FileInputStream(new File("test", path));
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static byte[] getBytes(InputStream in) throws IOException
	{
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}

	/**
	 * @param name file name under testData/, e.g. "junit.properties"
	 */
	public static Properties readJUnitProperties(String name) throws IOException
	{
		Properties properties = new Properties();
		try (InputStream in = getInputStream("testData/" + name)) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * @return true if one of the candidates equals the value
	 */
	public static boolean assertObjectAtLeastOneOfEquals(Object[] candidates, Object value)
	{
		return Arrays.asList(candidates).contains(value);
	}
}
