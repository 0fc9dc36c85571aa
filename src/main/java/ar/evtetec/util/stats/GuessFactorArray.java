package ar.evtetec.util.stats;

import ar.evtetec.util.Util;

/**
 * A HERCULES guess factor array
 * Basically an array of doubles, but used for tracking hit stats
 */
public class GuessFactorArray {
  /** Number of bins for entire array */
  public static final int BINS = 47;
  /** Bin index of the zero guess factor */
  public static final int MIDDLE_BIN = (BINS - 1) / 2;
  
  /**
   * Get the center-based index of a particular guess factor
   * 
   * @param guessFactor
   *            The guess factor
   * @return The center-based index of the guess factor (0-(BINS-1))
   */
  public static int getIndexFromGuessFactor(double guessFactor) {
    // Maps -1..1 onto bins 0..46 and clamps beyond. The cast truncates: 0.5 gives 34.5, which
    // becomes bin 34.
    return (int) Util.limit(0, (guessFactor * MIDDLE_BIN) + MIDDLE_BIN, BINS - 1);
  }
  
  /**
   * Get the guess factor of a bin index
   * 
   * @param guessFactorIndex
   *            The bin index into the array
   * @return The guess factor of that bin
   */
  public static double getGuessFactorFromIndex(int guessFactorIndex) {
    // Inverse of getIndexFromGuessFactor up to truncation: bin 34 gives 34/23 - 1, about 0.478.
    return (double) guessFactorIndex / MIDDLE_BIN - 1;
  }
  
  private double[] array = new double[BINS];

  public GuessFactorArray() {
  }
  
  public double getAtIndex(int guessFactorIndex) {
    return array[guessFactorIndex];
  }

  /**
   * Log hits at the specified bin
   * 
   * @param guessFactorIndex
   *            The bin at which to log the hit
   */
  public void logHitAtIndex(int guessFactorIndex) {
    for (int i = 0; i < BINS; ++i) {
      int distance = guessFactorIndex - i;
      // Spreads each hit: the bin itself gains 1, neighbours 0.5, and bins two away 0.2.
      array[i] += 1D / (1 + (distance * distance));
    }
  }

  /**
   * Returns the centre of the best three-bin window, always between 1 and BINS - 2. Ties keep the
   * lower index.
   */
  public int getBestAngleIndex() {
    int bestIndex = -1;
    double bestValue = Double.NEGATIVE_INFINITY;
    
    // Exclusive bounds, so every bin considered has both neighbours
    for (int i = 1; i < BINS - 1; ++i) {
      double combinedValue =
          getAtIndex(i - 1) + getAtIndex(i) + getAtIndex(i + 1);
      
      if (combinedValue > bestValue) {
        bestIndex = i;
        bestValue = combinedValue;
      }
    }
    
    return bestIndex;
  }
}
