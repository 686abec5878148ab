/*
 * Runs OneFileDriver in a child JVM on one input file. Checks that it rejects bad arguments, and
 * that its Plain and XML outputs agree: a tagged copy that is read back gives the same text in
 * either form.
 */
package clui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OneFileDriverTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void rejectsWrongArguments() throws Exception {
		String setup = Programs.setup(temp.newFolder("setup"), "").getPath();
		String input = Programs.write(temp.newFile("in.txt"), Programs.TEXT).getPath();
		String out = new File(temp.getRoot(), "out.txt").getPath();
		// Each row is the expected message fragment, then the arguments: one too few, an F-score
		// weight of 12, an unknown output type and an input file that does not exist.
		String[][] cases = {
				{ "SIX arguments", setup, "50", "1", input, "Plain" },
				{ "f-score weight, should", setup, "50", "12", input, "Plain", out },
				{ "must be XML or Plain", setup, "50", "1", input, "html", out },
				{ "input file, must exist", setup, "50", "1", input + "x", "Plain", out } };
		for (String[] args : cases) {
			String output = Programs.run(OneFileDriver.class, Arrays.copyOfRange(args, 1, args.length));
			assertTrue(output, output.contains(args[0]) && output.endsWith("exit 1"));
		}
	}

	@Test
	public void normalisesPlain() throws Exception {
		assertEquals("Upon the hill we have seen musick", normalise(Programs.TEXT, "Plain"));
	}

	@Test
	public void taggedCopyReadsBack() throws Exception {
		String tagged = "<normalised orig=\"Vpon\">Upon</normalised> the hill we <normalised orig=\"haue\">have</normalised> "
				+ "<normalised orig=\"seene\">seen</normalised> musick";
		// musick stays untagged, as its best candidate scores below 50.
		assertEquals(tagged, normalise(Programs.TEXT, "XML"));
		assertEquals("Upon the hill we have seen musick", normalise(tagged, "Plain"));
		// The tags survive a second pass, since processNewFile turns them back into the original
		// spelling attribute and the edit skips words normalised before.
		assertEquals(tagged, normalise(tagged, "XML"));
	}

	private String normalise(String text, String type) throws Exception {
		File setup = Programs.setup(new File(temp.getRoot(), "setup"), "");
		// A new input file on each call, as taggedCopyReadsBack normalises three times in one
		// temporary folder; the setup folder and out.txt are rewritten each time.
		File input = Programs.write(File.createTempFile("input", ".txt", temp.getRoot()), text);
		File out = new File(temp.getRoot(), "out.txt");
		String output = Programs.run(OneFileDriver.class, setup.getPath(), "50", "1", input.getPath(), type, out.getPath());
		assertTrue(output, output.endsWith("exit 0"));
		return Files.readString(out.toPath());
	}

}
