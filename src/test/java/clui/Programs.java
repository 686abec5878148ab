package clui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program in a child JVM, as the programs end with System.exit, and writes the setup folder
 * of the issues' example.
 */
public final class Programs {

	static final String TEXT = "Vpon the hill we haue seene musick";

	/**
	 * The program's standard output and error, then "exit" and its exit code.
	 */
	static String run(Class<?> program, String... args) throws IOException, InterruptedException {
		// Uses the test JVM's own java and class path, so the child runs the same compiled
		// program.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), program.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into standard output, so messages from both come back in one
		// string.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read before waitFor, so a full pipe cannot block the child.
		String output = new String(process.getInputStream().readAllBytes());
		return output + "exit " + process.waitFor();
	}

	public static File setup(File folder, String settings) throws IOException {
		folder.mkdirs();
		write(new File(folder, "dictionary.txt"), "upon\nthe\nhill\nwe\nhave\nseen\nmusic\nmusk\nmask\n");
		write(new File(folder, "variants.txt"), "vpon\tupon\nhaue\thave\n");
		// The rules turn a leading v into u, any u into v, and drop a final e through the empty
		// replacement.
		write(new File(folder, "rules.txt"), "^v\tu\nu\tv\ne$\t\n");
		write(new File(folder, "settings.properties"), settings);
		return folder;
	}

	public static File write(File file, String text) throws IOException {
		// Parent folders are created first, so nested paths such as b/one.txt can be written.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

}
