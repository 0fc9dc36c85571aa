package ar.evtetec.util.stats;

import ar.evtetec.util.RobotRecording;

/**
 * An interface representing a set of scans collected by our robot on the enemy
 * that when given new situation bindings can return a situation with the
 * insights on how to aim based on past situations
 */
public interface StatBuffer {
  /**
   * Adds the scan at the current RobotRecording supplied to the statbuffer's
   * data
   * 
   * @param scan
   *            The wrapper containing the RobotRecording and the guess factor
   *            that hit the enemy at that time
   */
  public void add(GuessFactorRecording scan);

  /**
   * Returns the guess factor array representing the past situations most
   * similar to the one supplied
   * 
   * @param comparisonRecording
   *            The situation we are trying to match past situations against
   * @return The guess factor stats of the matching past situations
   */
  public GuessFactorArray toGuessFactorArray(RobotRecording comparisonRecording);
}
