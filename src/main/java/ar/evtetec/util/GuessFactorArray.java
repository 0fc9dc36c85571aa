package ar.evtetec.util;

import ar.evtetec.stats.Pair;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class GuessFactorArray {
	public final static int BINS = 47;
	/**
	 * 47 bins give a middle of 23. A factor of -1 maps to bin 0, 0 maps to 23, and 1 maps to 46.
	 */
	public final static int MIDDLE_BIN = (BINS - 1) / 2;
	
	/**
	 * Convert a GuessFactor in [-1, 1] to a bin index
	 * @param guessFactor The GuessFactor
	 * @return The bin index, limited to the valid range
	 */
	public static int getIndexFromGuessFactor(double guessFactor) {
		// Clamped before truncation so out-of-range factors land in the end bins. A factor of 0.5
		// gives 34.5, which truncates to 34.
		return (int) Util.limit(0, guessFactor * MIDDLE_BIN + MIDDLE_BIN, BINS - 1);
	}
	
	/**
	 * Convert a bin index to a GuessFactor
	 * @param guessFactorIndex The bin index
	 * @return The GuessFactor
	 */
	public static double getGuessFactorFromIndex(int guessFactorIndex) {
		// Exact only at bin indices. Index 34 gives 11/23, about 0.478.
		return (double) guessFactorIndex / MIDDLE_BIN - 1;
	}
	
	private double[] array = new double[BINS];
	
	public GuessFactorArray(Collection<Pair<FireRecording, Double>> guessFactors, double imaginaryBulletsWeight, boolean weightOnTimeSinceRecording, long currentTime) {
		// With no data, a single unit hit at factor 0 makes the middle bin the best.
		if (guessFactors.size() == 0) {
			logHitAtIndex(getIndexFromGuessFactor(0), 1);
		}
		else {
			List<Double> weights = new LinkedList<Double>();
			for (Pair<FireRecording, Double> guessFactor : guessFactors) {
				FireRecording fireRecording = guessFactor.getKey();
				double realBulletWeight = fireRecording.isRealBullet() ? 1 : imaginaryBulletsWeight;
				long timeSinceRecording = currentTime - fireRecording.getTargetRecording().getTotalTime();
				// An age of 0 weighs 1, and an age of 9 weighs 0.1.
				double timeSinceRecordingWeight = weightOnTimeSinceRecording ? (1.0 / (1L + timeSinceRecording)) : 1;
				double weight = realBulletWeight * timeSinceRecordingWeight;
				logHitAtIndex(getIndexFromGuessFactor(guessFactor.getValue()), weight);
				weights.add(weight);
			}
			
			double averageWeight = 0;
			for (double weight : weights) {
				averageWeight += weight / weights.size();
			}
			
			// Dividing by the mean weight keeps bin heights independent of the overall weight
			// scale.
			for (int i = 0; i < BINS; i++) {
				array[i] /= averageWeight;
			}
		}
	}
	
	private void logHitAtIndex(int guessFactorIndex, double weight) {
		for (int i = 0; i < BINS; i++) {
			int distance = guessFactorIndex - i;
			// Every bin gets some weight. At distance 0 a bin gets all of it, at 1 half, and at 3
			// a tenth.
			array[i] += weight / (1 + distance * distance); 
		}
	}

	/**
	 * Get the data in the GuessFactorArray
	 * @param guessFactorIndex The requested GuessFactor index
	 * @return The data in the GuessFactorArray
	 */
	public double getAtIndex(int guessFactorIndex) {
		return array[guessFactorIndex];
	}
	
	/**
	 * Return the guess factor index of the angle with the highest interest
	 * @return The index of the "best" angle
	 */
	public int getBestAngleIndex() {
		int bestAngleIndex = -1;
		double bestAngle = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < BINS; i++) {
			double angleValue;
			if (i == 0) {
				angleValue = (getAtIndex(i) + getAtIndex(i + 1)) / 2;
			}
			else if (i == BINS - 1) {
				angleValue = (getAtIndex(i - 1) + getAtIndex(i)) / 2;
			}
			else {
				angleValue = (getAtIndex(i - 1) + getAtIndex(i) + getAtIndex(i + 1)) / 3;
			}
			// The strict comparison keeps the lowest index on ties. The end bins average only two
			// values.
			if (angleValue > bestAngle) {
				bestAngleIndex = i;
				bestAngle = angleValue;
			}
		}
		
		return bestAngleIndex;
	}
}
