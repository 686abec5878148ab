package model;

/**
 * The weight of each method of finding a variant's modern form: the F-score of that method's
 * precision and recall.
 */
public class ConfidenceWeights {

	private static ConfidenceWeights instance;

	/** The F-score's beta: above 1 favours recall, below 1 precision. */
	public double F_WEIGHT = 1;

	// Known variants, letter rules, phonetic matching and edit distance, in that order
	private final double[] precision = { 0.9, 0.7, 0.4, 0.3 };
	private final double[] recall = { 0.3, 0.5, 0.6, 0.9 };

	/**
	 * F_WEIGHT is read on each getWeights call, so a change on this one instance takes effect at
	 * the next edit.
	 */
	public static ConfidenceWeights getInstance() {
		if (instance == null) {
			instance = new ConfidenceWeights();
		}
		return instance;
	}

	/**
	 * The four methods' weights at the current F_WEIGHT, in the order of precision and recall.
	 */
	public double[] getWeights() {
		double beta2 = F_WEIGHT * F_WEIGHT;
		double[] weights = new double[precision.length];
		for (int i = 0; i < weights.length; i++) {
			// At F_WEIGHT 1 known variants get 2*0.9*0.3/(0.9+0.3) = 0.45, letter rules 0.583,
			// phonetic 0.48 and edit distance 0.45.
			weights[i] = (1 + beta2) * precision[i] * recall[i] / (beta2 * precision[i] + recall[i]);
		}
		return weights;
	}

}
