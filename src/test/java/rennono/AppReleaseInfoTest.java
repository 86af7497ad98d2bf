/*
 * Captures what AppReleaseInfo.main prints with -t by pointing System.out at a UTF-8 buffer, then
 * checks the text for the project name and version.
 */
package rennono;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppReleaseInfoTest
{
	@Test
	public void mainPrintsReleaseInfoAsText() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			AppReleaseInfo.main(new String[] { "-t" });
		}
		finally {
			// Done in finally so later tests get the real output back even if main throws.
			System.setOut(out);
		}
		String text = buffer.toString("UTF-8");
		assertTrue(text, text.contains("Project: RennoNo"));
		assertTrue(text, text.contains("Version: TS-3.3.0-SNAPSHOT"));
	}
}
