/*
 * Runs the document model over a single input file from six command-line arguments and writes one
 * result file. The arguments are checked in order, and the first bad one prints a message to
 * standard error and exits with status 1. Once the setup folder, threshold, f-score weight, input
 * file, output type and output file are known, the globals, handlers and confidence weight are
 * set. The file is then processed and written as either XML or plain text, and the program exits
 * with status 0.
 */
package clui;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ConfidenceWeights;
import model.Globals;
import model.doc.DocumentModel;

public class OneFileDriver {

	public static void main(String[] args) {
		

		if (args.length != 6) {
			System.err.println();
			System.err.println("There should be SIX arguments: the setup folder, the threshold (a whole number between 0 and 100), the f-score weight(a fraction or whole number), the input file (a single text to process), the string \"XML\" or \"Plain\" to indicate the output type, and the output file.");
			System.exit(1);
			return;
		}
		
		// Set the setupfolder

		File setupFolder = new File(args[0]);
		// mkdirs creates a missing setup folder, and the isDirectory check rejects a path that
		// names an existing file or could not be created.
		setupFolder.mkdirs();
		if (!setupFolder.isDirectory()) {
			System.err.println();
			System.err.println("First argument, the setup folder, must be a path to a folder.");
			System.exit(1);
			return;
		}

		// The setup folder is recorded before the Globals instance and the document model are
		// obtained further down.
		Globals.setSetupFolder(setupFolder);
		
		//Validate threshold

		int threshold = 50;

		try {
			threshold = Integer.parseInt(args[1]);
		} catch (NumberFormatException ex) {
			System.err.println();
			System.err.println("Second argument, the threshold, should be an integer value");
			System.exit(1);
			return;
		}

		if (!(threshold >= 0 && threshold <= 100)) {
			System.err.println();
			System.err.println("Second argument, the threshold, should be between 0 and 100");
			System.exit(1);
			return;
		}

		//Validate f weight

		String fWeightString = args[2];

		// matches() must cover the whole argument, so only one digit from 1 to 9 is allowed, with
		// an optional "/digit" denominator; "0", "10" and "1/0" are all rejected.
		Pattern fwPattern = Pattern.compile("([1-9]{1})(?:/([1-9]))?");
		Matcher fwMatcher = fwPattern.matcher(fWeightString);

		double fWeight = 1.0;

		if (!fwMatcher.matches()) {
			System.err.println();
			System.err.println("Third argument, the f-score weight, should either be a fraction with a numerator and denominator between 1 and 9 (inclusive) or a whole number between 1 and 9 (inclusive). 1 represents equal weighting between precision and recall, 1/2 represents precision weighted twice as much as recall, 2 represents recall weighted twice as much as precision." );
			System.exit(1);
			return;
		}

		fWeight = Integer.parseInt(fwMatcher.group(1));

		//for fraction
		String denString = fwMatcher.group(2);

		// The division is done in double arithmetic; for example "2/3" gives 2.0 / 3, about 0.667.
		if (denString != null) {
			fWeight = fWeight / Integer.parseInt(denString);		
		}
		
		File inputFile = new File(args[3]);
		if (!inputFile.exists()) {
			System.err.println();
			System.err.println("Fouth argument, the input file, must exist.");
			System.exit(1);
			return;
		}
	
		boolean xml = false;

		// The comparison ignores case, so "Xml" and "PLAIN" are both accepted.
		if (args[4].equalsIgnoreCase("xml")) {
			xml = true;
		} else if (args[4].equalsIgnoreCase("plain")) {
			xml = false;
		} else {
			System.err.println();
			System.err.println("Fifth argument, the output type, must be XML or Plain.");
			System.exit(1);
			return;
		}

		File outFile = new File(args[5]);

		try {
			// createNewFile returns false without throwing when the file already exists, so only
			// an IOException stops the run here.
			outFile.createNewFile();
		} catch (IOException e1) {
			System.err.println();
			System.err.println("Out file could not be created (Argument 6).");
			e1.printStackTrace();
			System.exit(1);
			return;
		}

		long initStart = System.currentTimeMillis();
		
		Globals.PROGRESS_DELAY = 1000;
		Globals global = Globals.getInstance();
		CommandLineProgressAndExceptionHandler handler = new CommandLineProgressAndExceptionHandler();
		global.setExceptionHandler(handler);
		global.setProgressHandler(handler);

		// The weight is set before any processing so that it applies to this file's run.
		ConfidenceWeights.getInstance().F_WEIGHT = fWeight;

		DocumentModel docModel = DocumentModel.getInstance();
		
		System.out.println("Initialisiation: " + getTimeString(System.currentTimeMillis() - initStart));
		
		try {
			long processStart = System.currentTimeMillis();
			docModel.processNewFile(inputFile);
			docModel.getProcessAllVariantsEdit(threshold, false).execute();
			
			if (xml) {
				docModel.exportToXML(outFile);
			} else{
				docModel.saveToFile(outFile);
			}
			
			System.out.println();
			System.out.println("File process: " + getTimeString(System.currentTimeMillis() - processStart));
			
		} catch (Exception e) {
			System.err.println();
			System.err.println("Error occurred processing file.");
			e.printStackTrace();
			System.exit(1);
			return;
		}
		
		System.exit(0);
	}
	
	/**
	 * Milliseconds are truncated to whole seconds and split into zero-padded fields; for example
	 * 3725400 ms gives 3725 s, which becomes "01:02:05".
	 */
	private static String getTimeString(long timeMillis) {
		long time = timeMillis/1000;
		
		String seconds = Integer.toString((int)(time % 60));
		String minutes = Integer.toString((int)((time % 3600) / 60));
		String hours = Integer.toString((int)(time / 3600));

		for(int i=0; i<2; i++) {
			if(seconds.length() < 2) {
				seconds = "0" + seconds;
			}
			if(minutes.length() < 2) {
				minutes = "0" + minutes;
			}
			if(hours.length() < 2) {
				hours = "0" + hours;
			}
		}
		return hours + ":" + minutes + ":" + seconds;
	}

}
