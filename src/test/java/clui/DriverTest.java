/*
 * Runs Driver in a child JVM through Programs.run and checks its exit code, its messages and the
 * files it writes under the output folder. Each test gets its own temporary folder, so the input,
 * setup and output folders of one test never meet another's.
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

public class DriverTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void rejectsWrongArguments() throws Exception {
		String setup = Programs.setup(temp.newFolder("setup"), "").getPath();
		String input = Programs.write(new File(temp.getRoot(), "in/a.txt"), Programs.TEXT).getParent();
		String empty = temp.newFolder("empty").getPath();
		String out = new File(temp.getRoot(), "out").getPath();
		// Each row is the message fragment expected first, then the arguments: one argument too
		// few, a threshold that is not an integer, a threshold above 100, an F-score weight of 12,
		// and an input folder with no files.
		String[][] cases = {
				{ "FIVE arguments", setup, "50", "1", input },
				{ "should be an integer", setup, "abc", "1", input, out },
				{ "between 0 and 100", setup, "101", "1", input, out },
				{ "f-score weight, should", setup, "50", "12", input, out },
				{ "No files found", setup, "50", "1", empty, out } };
		for (String[] args : cases) {
			String output = Programs.run(Driver.class, Arrays.copyOfRange(args, 1, args.length));
			assertTrue(output, output.contains(args[0]) && output.endsWith("exit 1"));
		}
	}

	@Test
	public void writesCopiesAndStats() throws Exception {
		File input = temp.newFolder("in");
		Programs.write(new File(input, "a.txt"), Programs.TEXT);
		Programs.write(new File(input, "b.txt"), "<p>musick</p>");
		// At threshold 50 and F-score weight 1, musick stays: its only candidate, music, has a
		// phonetic match and edit distance only, and scores about 43.5.
		File out = run(Programs.setup(temp.newFolder("setup"), ""), input);
		assertEquals("Upon the hill we have seen musick", read(out, "varded(50%) - Changes Unmarked/a.txt"));
		assertEquals("<p>musick</p>", read(out, "varded(50%) - Changes Unmarked/b.txt"));
		assertTrue(read(out, "varded(50%) - Changes Tagged/a.txt").startsWith("<normalised orig=\"Vpon\">Upon</normalised>"));
		// Each row is the path relative to the input folder, then words, variants and normalised
		// words; musick counts as a variant but not as normalised, and in b.txt the tags are
		// markup, not words.
		assertTrue(read(out, "varded(50%) stats.txt").endsWith("File\tWords\tVariants\tNormalised\n/a.txt\t7\t4\t3\n/b.txt\t1\t1\t0\n"));
	}

	@Test
	public void keepsSubfolderLayout() throws Exception {
		File input = temp.newFolder("in");
		// Folders b and bc, one name a prefix of the other, must each keep their own path in the
		// copies.
		Programs.write(new File(input, "b/one.txt"), "vpon");
		Programs.write(new File(input, "bc/two.txt"), "haue");
		File out = run(Programs.setup(temp.newFolder("setup"), "searchSubfolders=true"), input);
		assertEquals("upon", read(out, "varded(50%) - Changes Unmarked/b/one.txt"));
		assertEquals("have", read(out, "varded(50%) - Changes Unmarked/bc/two.txt"));
	}

	@Test
	public void reportsMalformedTag() throws Exception {
		File setup = Programs.setup(temp.newFolder("setup"), "");
		File input = temp.newFolder("in");
		String[][] cases = { { "<normalised>upon</normalised>", "orig" }, { "<normalised orig=\"vpon\">upon", "</normalised>" } };
		for (String[] tagCase : cases) {
			Programs.write(new File(input, "a.txt"), tagCase[0]);
			String output = Programs.run(Driver.class, setup.getPath(), "50", "1", input.getPath(), temp.getRoot() + "/out");
			// Programs.run merges standard error into the output, so the message and the
			// exception's first stack trace line come out together.
			assertTrue(output, output.contains("Error occurred reading xml tag.\nmodel.doc.InvalidInstanceChangeException: No " + tagCase[1]));
		}
	}

	private File run(File setup, File input) throws Exception {
		File out = new File(temp.getRoot(), "out");
		String output = Programs.run(Driver.class, setup.getPath(), "50", "1", input.getPath(), out.getPath());
		assertTrue(output, output.endsWith("exit 0"));
		return out;
	}

	private static String read(File folder, String path) throws Exception {
		return Files.readString(new File(folder, path).toPath());
	}

}
