package clui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import model.ConfidenceWeights;
import model.Globals;
import model.doc.CannotExecuteException;
import model.doc.DocumentModel;
import model.doc.InvalidInstanceChangeException;

/**
 * Command-line batch runner that processes every file under an input folder at one threshold and
 * f-score weight, writing an untagged copy, a tagged XML copy and one stats line per file.
 */
public class Driver {	
	
	private static Globals global;
	private static DocumentModel docModel;
	
	private static TreeSet<File> files;
	
	private static String inputFolderString;
	private static String outputFolderString;
	private static String commonFolder;
	
	private static PrintWriter statsWriter; 
	
	private static int threshold = 0;

	public static void main(String[] args) {
				
		// Validate arguments
		
		if (args.length != 5) {
			System.out.println();
			System.out.println("There should be FIVE arguments: the setup folder, the threshold (a whole number between 0 and 100), the f-score weight(a fraction or whole number), the input folder path and the output folder path.");
			System.exit(1);
			return;
		}
		
		// Set the setupfolder
		
		File setupFolder = new File(args[0]);
		// mkdirs runs before the directory check, so a missing setup folder is created rather than
		// rejected; the check then fails only if the path exists as a file or cannot be created.
		setupFolder.mkdirs();
		if (!setupFolder.isDirectory()) {
			System.err.println();
			System.err.println("First argument, the setup folder, must be a path to a folder.");
			System.exit(1);
			return;
		}
		
		// The setup folder is registered before Globals.getInstance is first called further down.
		Globals.setSetupFolder(setupFolder);
		
		//Validate threshold
		
		try {
			threshold = Integer.parseInt(args[1]);
		} catch (NumberFormatException ex) {
			System.out.println();
			System.out.println("Second argument, the threshold, should be an integer value");
			System.exit(1);
			return;
		}
		
		// Both ends are inclusive, so 0 and 100 are accepted.
		if (!(threshold >= 0 && threshold <= 100)) {
			System.out.println();
			System.out.println("Second argument, the threshold, should be between 0 and 100");
			System.exit(1);
			return;
		}

		//Validate f weight

		String fWeightString = args[2];

		Pattern fwPattern = Pattern.compile("([1-9]{1})(?:/([1-9]))?");
		Matcher fwMatcher = fwPattern.matcher(fWeightString);

		double fWeight = 1.0;

		if (!fwMatcher.matches()) {
			System.out.println();
			System.out.println("Third argument, the f-score weight, should either be a fraction with a numerator and denominator between 1 and 9 (inclusive) or a whole number between 1 and 9 (inclusive). 1 represents equal weighting between precision and recall, 1/2 represents precision weighted twice as much as recall, 2 represents recall weighted twice as much as precision." );
			System.exit(1);
			return;
		}
		
		// Group 1 is always a single digit 1 to 9, so this parse cannot throw.
		fWeight = Integer.parseInt(fwMatcher.group(1));
		
		//for fraction
		String denString = fwMatcher.group(2);
		
		// The denominator group is absent for a whole-number weight; for example "1/2"
		// gives 1.0 / 2 = 0.5 and "3" stays 3.0.
		if (denString != null) {
			fWeight = fWeight / Integer.parseInt(denString);		
		}

		// Initialise the model

		Globals.PROGRESS_DELAY = 1000;
		// PROGRESS_DELAY is set before the Globals instance is fetched and the handlers are
		// attached.
		global = Globals.getInstance();
		CommandLineProgressAndExceptionHandler handler = new CommandLineProgressAndExceptionHandler();
		global.setExceptionHandler(handler);
		global.setProgressHandler(handler);

		System.out.println();
		System.out.print("Initializing");
		
		//Get the document model from globals
		docModel = DocumentModel.getInstance();
		
		//Get the input and output folders
		
		inputFolderString = args[3];
		outputFolderString = args[4];
		
		File inputFolder = new File(inputFolderString);
		File outputFolder = new File(outputFolderString);
		
		outputFolder.mkdirs();

		//Assign all file paths to the files Treeset
		files = new TreeSet<File>();
		// Without subfolder search only plain, non-hidden files directly in the input folder are
		// taken; otherwise walkFolder recurses.
		if (!global.isSearchSubfolders()) {
			File[] folderFiles = inputFolder.listFiles();
			// listFiles returns null when the input path is not a readable folder
			if (folderFiles != null) {
				for(File file : folderFiles){
					if(!file.isDirectory() && !file.isHidden()){
						files.add(file);
					}
				}
			}
		} else {
			walkFolder(files,inputFolder);
		}
		
		// An empty set also covers an input path that does not exist, since no files were
		// collected.
		if (files.size() == 0) {
			System.out.println();
			System.out.println("No files found in input folder(s), please ensure the path given is correct");
			System.exit(1);
			return;
		}
		
		//Initialise the stats tracking, writing headers etc
		
		File statsFile = new File(outputFolderString + File.separator +"varded(" + threshold + "%) stats" + ".txt");
		
		try {
			
			statsFile.getParentFile().mkdirs();
			statsFile.createNewFile();
			
			statsWriter = new PrintWriter(new FileWriter(statsFile));
			
			statsWriter.println("Threshold: " + threshold + "%");
			statsWriter.println("F-Score weight: " + fWeight);
			// Header lines are written once, before any per-file stats rows.
			statsWriter.println(DocumentModel.getStatsHeader());
			
		} catch (IOException ex) {
			System.out.println();
			System.out.println("Error occurred creating stats file");
			System.exit(1);
			return;
		}
		
		//Use the current set of files to set the common path root for all files
		commonFolder = getCommonFolderString(files);

		//Assign the fWeight to the confidence weights
		ConfidenceWeights.getInstance().F_WEIGHT = fWeight;
		
		// Overall timing starts after initialisation, so only the file loop is reported as
		// "Complete".
		long processStart = System.currentTimeMillis();
		
		int fileCounter = 0;
		int totalFiles = files.size();
		// Stays 1 unless every file is processed, so a failure exits with an error status.
		int status = 1;
		
		try {
			// We now have both setup folder and the threshold weight, process all files
			// Loop through input folder files, run getProcessAllVariantsEdit(threshold, false).execute(), then save file into output folder
			for (File file:files) {
				long fileStart = System.currentTimeMillis();
				// Removing the shared prefix leaves a path starting with a separator, which is
				// appended to each output folder name so the input folder layout is reproduced.
				String fileString = file.getAbsolutePath().replace(commonFolder, "");				
				
				String fileProgress = "Processing " + fileString + " (" + ++fileCounter + "/" + totalFiles + ")";				
				System.out.println();
				System.out.print(fileProgress);
				
				//PROCESS the file using docModel
				docModel.processNewFile(file);
				// The edit is built and executed against the file just loaded into the shared
				// model, so these two calls must stay in this order.
				docModel.getProcessAllVariantsEdit(threshold, false).execute();
				
				// expected output - NORMALISED - CHANGES NOT TAGGED
				File newFile = new File(outputFolderString + File.separator +"varded(" + threshold + "%) - Changes Unmarked" + fileString );
				
				// Parent folders are created for each file because the relative path may include
				// subfolders.
				newFile.getParentFile().mkdirs();
				newFile.createNewFile();
				docModel.saveToFile(newFile);
			
				// expected output - NORMALISED - CHANGES TAGGED
				File newTaggedFile = new File(outputFolderString + File.separator +"varded(" + threshold + "%) - Changes Tagged" + fileString);
				
				newTaggedFile.getParentFile().mkdirs();
				newTaggedFile.createNewFile();
				docModel.exportToXML(newTaggedFile);
				
				// Stats are tab-separated with the relative path first, matching the header row.
				statsWriter.println(fileString + "\t" + docModel.getStats());
				
				System.out.print("done (" + getTimeString(System.currentTimeMillis() - fileStart) + ")");	
				
				System.gc();
				System.runFinalization();
			}
			status = 0;
			
		} catch (FileNotFoundException e) {
			
			global.showException("Error occurred whilst processing file.", e);
			return;
			
		} catch (IOException e) {
			
			global.showException("Error occurred whilst processing file.", e);
			return;
			
		} catch (BadLocationException e) {
			
			global.showException("Error occurred whilst processing file.", e);
			return;
			
		} catch (InvalidInstanceChangeException e) {
			
			global.showException("Error occurred reading xml tag.", e);
			return;
			
		} catch (CannotExecuteException e) {
			
			global.showException("Error occurred whilst processing file.", e);
			return;
			
		}
		finally {
			// This block runs on both success and the early returns above, so the stats file is
			// always closed; the exit code is 0 only on success.
			statsWriter.close();
				
			System.out.println();
			System.out.println("Complete (" + getTimeString(System.currentTimeMillis() - processStart) + ")");
			
			System.exit(status);
			
		}
	}
	
	/**
	 * Get the root String substring of all absolute file paths in @param files
	 * @param files - set of files for extraction
	 * @return the common folder prefix of all file paths
	 */
	public static String getCommonFolderString (TreeSet<File> files) {
		// The TreeSet must be non-empty; main checks this before calling.
		String latest = files.first().getAbsolutePath();

		//cut off everything from the last separator onwards (the file name in the absolute path name)
		latest = latest.substring(0, latest.lastIndexOf(File.separator));

		//incrementally snip from the last separator to compare with the next file's absolute path
		// do this until the current relative path 'folder' prefix can be found at the start of the next file path
		for(File file:files){
			String currentFileString = file.getAbsolutePath();

			// Trimming stops at a whole folder that starts every path; for example /a/b/x.txt and
			// /a/bc/y.txt reduce /a/b to /a.
			while (!currentFileString.startsWith(latest + File.separator)) {
				latest = latest.substring(0, latest.lastIndexOf(File.separator));
			}
		}
			
		return latest;
	}
	
	/**
	 * Formats elapsed milliseconds as hh:mm:ss; for example 3725000 ms gives 01:02:05. Hours are
	 * not capped at 24.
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
	
	private static void walkFolder(TreeSet<File> toAddTo, File folder) {

		File[] folderFiles = folder.listFiles();
		// listFiles returns null when the path is not a readable folder
		if (folderFiles == null) {
			return;
		}

		for (File file:folderFiles) {
			if (file.isDirectory()) {
				walkFolder(toAddTo,file);
			}
			else if (!file.isHidden()) {
				toAddTo.add(file);
			}
		}

	}

}
