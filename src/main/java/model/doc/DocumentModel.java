package model.doc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;

import org.apache.commons.codec.language.Soundex;
import org.apache.commons.text.similarity.LevenshteinDistance;

import model.ConfidenceWeights;
import model.Globals;

/**
 * The text of one file as a Swing document, with the setup folder's lists that find its spelling
 * variants and their modern forms. A normalised word carries its original spelling as a
 * character attribute.
 */
public class DocumentModel extends DefaultStyledDocument {

	// Markup, or a word: a run of letters, with an apostrophe allowed between letters
	private static final Pattern TOKEN = Pattern.compile("<[^>]*>|\\p{L}+(?:'\\p{L}+)*");
	/**
	 * The \b stops a longer name such as <normalisedx> from matching. Group 1 holds the tag's
	 * attributes.
	 */
	private static final Pattern TAG = Pattern.compile("<normalised\\b([^>]*)>");
	/**
	 * The original spelling ends at the first double quote, so it cannot itself contain one.
	 */
	private static final Pattern ORIG = Pattern.compile("orig=\"([^\"]*)\"");
	private static final String END_TAG = "</normalised>";
	// The character attribute that holds a normalised word's original spelling
	private static final String ORIGINAL = "original";

	private static DocumentModel instance;

	private final Set<String> dictionary = new HashSet<>();
	// Dictionary words by their Soundex code
	private final Map<String, List<String>> phonetic = new HashMap<>();
	private final Map<String, String> variants = new HashMap<>();
	private final Map<Pattern, String> rules = new LinkedHashMap<>();
	private final Soundex soundex = new Soundex();
	private final LevenshteinDistance levenshtein = LevenshteinDistance.getDefaultInstance();

	private DocumentModel() {
		for (String word : readSetupFile("dictionary.txt")) {
			word = word.trim().toLowerCase();
			String code = soundex(word);
			// Only a word that is new and has a Soundex code goes into phonetic, so duplicate
			// lines are listed only once.
			if (dictionary.add(word) && !code.isEmpty()) {
				phonetic.computeIfAbsent(code, k -> new ArrayList<>()).add(word);
			}
			Globals.getInstance().showProgress();
		}
		for (String line : readSetupFile("variants.txt")) {
			// Lines without two fields are skipped. split drops a trailing empty field, so a line
			// with no modern form is skipped as well.
			String[] parts = line.split("\t");
			if (parts.length == 2) {
				variants.put(parts[0].toLowerCase(), parts[1].toLowerCase());
			}
		}
		for (String line : readSetupFile("rules.txt")) {
			// The limit keeps an empty replacement
			String[] parts = line.split("\t", 2);
			if (parts.length == 2) {
				// Rules keep the file's order. A bad regex makes the first getInstance call fail
				// with PatternSyntaxException.
				rules.put(Pattern.compile(parts[0]), parts[1]);
			}
		}
	}

	/**
	 * The one model; its first call loads the setup folder's lists.
	 */
	public static DocumentModel getInstance() {
		if (instance == null) {
			instance = new DocumentModel();
		}
		return instance;
	}

	/**
	 * Replaces the text by the file's, read as UTF-8; each normalised tag becomes its word,
	 * marked with its original spelling.
	 */
	public void processNewFile(File file) throws IOException, BadLocationException, InvalidInstanceChangeException {
		String text = Files.readString(file.toPath());
		// The old text is removed first, so the document holds only this file.
		remove(0, getLength());
		Matcher tag = TAG.matcher(text);
		int done = 0;
		while (tag.find()) {
			Matcher orig = ORIG.matcher(tag.group(1));
			// The close tag is the first END_TAG after the open tag, so tags do not nest.
			int close = text.indexOf(END_TAG, tag.end());
			// A malformed tag throws after the text of the earlier tags is already in the
			// document.
			if (!orig.find()) {
				throw new InvalidInstanceChangeException("No orig attribute in " + tag.group());
			}
			if (close < 0) {
				throw new InvalidInstanceChangeException("No " + END_TAG + " after " + tag.group());
			}
			insertString(getLength(), text.substring(done, tag.start()), null);
			// Only the inner word carries the orig value. The text between tags gets no
			// attributes.
			insertString(getLength(), text.substring(tag.end(), close), original(orig.group(1)));
			done = close + END_TAG.length();
			// The search resumes after the close tag, so a tag inside a tagged word is kept as
			// plain text.
			tag.region(done, text.length());
		}
		// This is the text after the last tag, or the whole file when it has no tags.
		insertString(getLength(), text.substring(done), null);
	}

	/**
	 * An edit that replaces each variant whose best candidate reaches the threshold. Words
	 * normalised before are weighed again from their original spelling only when again is true.
	 */
	public DocumentEdit getProcessAllVariantsEdit(int threshold, boolean again) {
		return () -> {
			// Read now, as the weights may have changed since the model was made
			double[] weights = ConfidenceWeights.getInstance().getWeights();
			try {
				// All word offsets come from this one snapshot. Working backwards keeps the
				// offsets of the words not yet done valid.
				String text = getText(0, getLength());
				List<int[]> words = words(text);
				// From the last word back, so a replacement moves none of the words still to do
				for (int i = words.size() - 1; i >= 0; i--) {
					Globals.getInstance().showProgress();
					int start = words.get(i)[0];
					int length = words.get(i)[1] - start;
					// The mark is read at the word's first character. A replacement sets one
					// attribute run over the whole word.
					String original = getOriginal(start);
					if (original != null && !again) {
						continue;
					}
					// A normalised word is weighed from its original spelling, not from its
					// current form.
					String word = original != null ? original : text.substring(start, start + length);
					if (dictionary.contains(word.toLowerCase())) {
						continue;
					}
					String best = bestCandidate(word.toLowerCase(), threshold, weights);
					if (best != null) {
						// The mark records the spelling before any change, even after repeated
						// runs.
						replace(start, length, matchCase(best, word), original(word));
					} else if (original != null) {
						// With again, a word that no longer reaches the threshold gets its
						// original spelling back and loses its mark.
						replace(start, length, original, null);
					}
				}
			} catch (BadLocationException e) {
				throw new CannotExecuteException(e);
			}
		};
	}

	/**
	 * Writes the text as UTF-8, without tags.
	 */
	public void saveToFile(File file) throws IOException, BadLocationException {
		// Attributes are dropped, so the original spellings are not saved.
		Files.writeString(file.toPath(), getText(0, getLength()));
	}

	/**
	 * Writes the text as UTF-8, each normalised word in a tag that holds its original spelling.
	 */
	public void exportToXML(File file) throws IOException, BadLocationException {
		String text = getText(0, getLength());
		StringBuilder out = new StringBuilder();
		int done = 0;
		for (int[] word : words(text)) {
			String original = getOriginal(word[0]);
			if (original != null) {
				// Wrapped as processNewFile reads it, so an exported file reads back with the same
				// marks.
				out.append(text, done, word[0]).append("<normalised orig=\"").append(original).append("\">")
						.append(text, word[0], word[1]).append(END_TAG);
				done = word[1];
			}
		}
		// This is the text after the last normalised word, or all of it when there are none.
		Files.writeString(file.toPath(), out.append(text.substring(done)));
	}

	/**
	 * The names of the columns of a stats row, a file's path first.
	 */
	public static String getStatsHeader() {
		// The caller adds the path column. The other columns follow the order of getStats.
		return "File\tWords\tVariants\tNormalised";
	}

	/**
	 * The counts of words, variants and normalised words, tab-separated; a normalised word is a
	 * variant too.
	 */
	public String getStats() throws BadLocationException {
		String text = getText(0, getLength());
		List<int[]> words = words(text);
		int variantCount = 0;
		int normalisedCount = 0;
		for (int[] word : words) {
			if (getOriginal(word[0]) != null) {
				normalisedCount++;
				variantCount++;
			} else if (!dictionary.contains(text.substring(word[0], word[1]).toLowerCase())) {
				variantCount++;
			}
		}
		return words.size() + "\t" + variantCount + "\t" + normalisedCount;
	}

	// The candidate with the highest confidence that reaches the threshold, or null
	private String bestCandidate(String word, int threshold, double[] weights) {
		// Each candidate's scores: known variant, letter rule, phonetic, edit distance
		Map<String, double[]> scores = new LinkedHashMap<>();
		if (variants.containsKey(word)) {
			scores.computeIfAbsent(variants.get(word), k -> new double[4])[0] = 1;
		}
		for (Map.Entry<Pattern, String> rule : rules.entrySet()) {
			Matcher matcher = rule.getKey().matcher(word);
			while (matcher.find()) {
				// Each match is replaced on its own. For vpon, the rule ^v to u gives upon, and
				// only dictionary words count.
				String candidate = word.substring(0, matcher.start()) + rule.getValue() + word.substring(matcher.end());
				if (dictionary.contains(candidate)) {
					scores.computeIfAbsent(candidate, k -> new double[4])[1] = 1;
				}
			}
		}
		// A word without a Soundex code finds nothing here, because phonetic has no empty key.
		for (String candidate : phonetic.getOrDefault(soundex(word), List.of())) {
			scores.computeIfAbsent(candidate, k -> new double[4])[2] = 1;
		}
		String best = null;
		double bestConfidence = 0;
		for (Map.Entry<String, double[]> entry : scores.entrySet()) {
			String candidate = entry.getKey();
			double[] score = entry.getValue();
			// Edit distance scores only the candidates found above, never the whole dictionary.
			// For seene to seen it is 1 - 1/5 = 0.8.
			score[3] = 1 - (double) levenshtein.apply(word, candidate) / Math.max(word.length(), candidate.length());
			double sum = 0;
			double total = 0;
			for (int i = 0; i < score.length; i++) {
				sum += weights[i] * score[i];
				total += weights[i];
			}
			// This is a weighted mean from 0 to 100, with missing methods counting 0. At F_WEIGHT
			// 1, seene to seen gives 100*(0.583+0.48+0.8*0.45)/1.963 = 72.5.
			double confidence = 100 * sum / total;
			// On a tie the first candidate found is kept, in the order known variant, rule,
			// phonetic.
			if (confidence >= threshold && (best == null || confidence > bestConfidence)) {
				best = candidate;
				bestConfidence = confidence;
			}
		}
		return best;
	}

	// The start and end of each word of the text, markup left out
	private static List<int[]> words(String text) {
		List<int[]> words = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			// Markup is matched so that its inner text is never taken as words, and then dropped.
			if (matcher.group().charAt(0) != '<') {
				words.add(new int[] { matcher.start(), matcher.end() });
			}
		}
		return words;
	}

	private String getOriginal(int offset) {
		// Null when the character carries no original spelling.
		return (String) getCharacterElement(offset).getAttributes().getAttribute(ORIGINAL);
	}

	private static AttributeSet original(String spelling) {
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(ORIGINAL, spelling);
		return attributes;
	}

	// The candidate in the case of the word it replaces: VPON gives UPON, Vpon gives Upon
	private static String matchCase(String candidate, String word) {
		// A single capital letter, as in I, counts as capitalised, so only the candidate's first
		// letter is raised.
		if (word.length() > 1 && word.equals(word.toUpperCase())) {
			return candidate.toUpperCase();
		}
		// word is never empty, because TOKEN needs at least one letter.
		if (Character.isUpperCase(word.charAt(0))) {
			return Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1);
		}
		return candidate;
	}

	// Letters outside A to Z have no Soundex code: such a word gets none
	private String soundex(String word) {
		try {
			return soundex.encode(word);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static List<String> readSetupFile(String name) {
		File file = new File(Globals.getSetupFolder(), name);
		try {
			// A missing list reads as empty. Lines are read as UTF-8.
			return file.isFile() ? Files.readAllLines(file.toPath()) : List.of();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
