/*
 * Pairs a recorded enemy scan with its guess factor and a real-or-virtual flag, and orders
 * recordings by a distance that the clustering buffer writes, so that a priority queue of them
 * keeps the farthest at its head.
 */
package ar.evtetec.util.stats;

import ar.evtetec.util.RobotRecording;

/**
 * A wrapper for a recording on the enemy at the time we hit the enemy
 */
public class GuessFactorRecording implements Comparable<GuessFactorRecording> {
	public final RobotRecording recording;
	public final double guessFactor;
	public final boolean isRealBullet;
	
	/**
	 * Rewritten on each cluster query, so it only holds the last computed value.
	 */
	protected double distance;
	
	public GuessFactorRecording(RobotRecording recording, double guessFactor) {
		this(recording, guessFactor, true);
	}
	
	public GuessFactorRecording(RobotRecording recording, double guessFactor, boolean isRealBullet) {
		this.recording = recording;
		this.guessFactor = guessFactor;
		this.isRealBullet = isRealBullet;
	}
	
	@Override
	public String toString() {
		return "(" + recording.toString() + ":" + guessFactor + ")";
	}

	@Override
	public int compareTo(GuessFactorRecording other) {
		// Reversed order: a greater distance sorts first, so the queue's peek and poll give the
		// worst match.
		if (this.distance > other.distance) {
			return -1;
		} else if (this.distance < other.distance) {
			return 1;
		}
		
		return 0;
	}
}
