/*
 * Drives the shared DocumentModel directly: each case writes a text to a file, loads it, runs the
 * variant edit at a threshold and F-score weight, and reads back the plain text.
 */
package model.doc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import clui.Programs;
import model.ConfidenceWeights;
import model.Globals;

/**
 * The confidence rules, on the model that both programs share.
 */
public class DocumentModelTest {

	/**
	 * A class rule, as the model is loaded once from this setup folder and every test uses that
	 * one instance.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void loadModel() throws Exception {
		File setup = Programs.setup(temp.newFolder("setup"), "");
		Globals.setSetupFolder(setup);
		// The model reports progress while it loads and while the edit runs, so a handler is set
		// before the first getInstance.
		Globals.getInstance().setProgressHandler(() -> {
		});
	}

	@Test
	public void fWeightFavoursRecallAboveOne() throws Exception {
		// At weight 2, music scores about 52.4 for musick; at 0.5, about 34.7.
		assertEquals("Upon the hill we have seen music", normalise("Vpon the hill we haue seene musick", 50, 2));
		assertEquals("Upon the hill we have seen musick", normalise("Vpon the hill we haue seene musick", 50, 0.5));
	}

	@Test
	public void thresholdIsTheLeastConfidence() throws Exception {
		// seene to seen scores 72.5, vpon to upon 69.8
		assertEquals("vpon seen", normalise("vpon seene", 70, 1));
		assertEquals("upon seen", normalise("vpon seene", 69, 1));
	}

	@Test
	public void keepsTheCaseOfTheOriginal() throws Exception {
		assertEquals("UPON Upon upon", normalise("VPON Vpon vpon", 50, 1));
	}

	@Test
	public void leavesMarkupAsItIs() throws Exception {
		// The attribute value haue and the tag vpon lie inside markup tokens, so only Vpon is
		// taken as a word.
		assertEquals("<p class=\"haue\">Upon</p><vpon>", normalise("<p class=\"haue\">Vpon</p><vpon>", 50, 1));
	}

	private static String normalise(String text, int threshold, double fWeight) throws Exception {
		File file = Programs.write(temp.newFile(), text);
		DocumentModel model = DocumentModel.getInstance();
		ConfidenceWeights.getInstance().F_WEIGHT = fWeight;
		model.processNewFile(file);
		model.getProcessAllVariantsEdit(threshold, false).execute();
		model.saveToFile(file);
		return Files.readString(file.toPath());
	}

}
