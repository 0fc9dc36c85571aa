/*
 * Turns a FireRecording into a seven-dimensional point by scaling features of its target recording
 * and clamping each to [0, 1], the range the clustering buffer's tree bounds start from. Point
 * distance takes the absolute difference in each dimension and leaves how they are weighted and
 * combined to the subclass's abstract getDistance.
 */
package ar.evtetec.util;

import ar.evtetec.stats.DCStatBufferParams;

public abstract class FireRecordingBufferParams implements DCStatBufferParams<FireRecording> {
	/**
	 * Must match the length of the array built in getLocation and the number of differences passed
	 * to the abstract getDistance.
	 */
	private final static int DIMENSIONS = 7;

	@Override
	public int getDimensions() {
		return DIMENSIONS;
	}

	@Override
	public double[] getLocation(FireRecording hitRecording) {
		RobotRecording recording = hitRecording.getTargetRecording();
		// Each feature is divided by its own scale, then clamped; for example, an enemy distance
		// of 750 gives 1.5 and is clamped to 1.
		double normalizedDistance = Util.limit(0, recording.getEnemyDistance() / 500.0, 1);
		double normalizedVelocity = Util.limit(0, Math.abs(recording.getVelocity()) / Util.MAX_VELOCITY, 1);
		double normalizedAcceleration = Util.limit(0, Math.abs(recording.getAcceleration()) / Util.DECELERATION, 1);
		double normalizedLateralVelocity = Util.limit(0, Math.abs(recording.getLateralVelocity()) / Util.MAX_VELOCITY, 1);
		double normalizedTimeSinceAccel = Util.limit(0, recording.getTimeSinceAcceleration() / 40, 1);
		double normalizedWallDistanceForward = Util.limit(0, recording.getWallDistanceForward() / 2.0, 1);
		double normalizedWallDistanceBackward = Util.limit(0, recording.getWallDistanceBackward() / 2.0, 1);
		double[] location = new double[DIMENSIONS];
		location[0] = normalizedDistance;
		location[1] = normalizedVelocity;
		location[2] = normalizedAcceleration;
		location[3] = normalizedLateralVelocity;
		location[4] = normalizedTimeSinceAccel;
		location[5] = normalizedWallDistanceForward;
		location[6] = normalizedWallDistanceBackward;
		
		return location;
	}

	@Override
	public double getDistance(double[] location1, double[] location2) {
		double[] differences = new double[DIMENSIONS];
		for (int i = 0; i < DIMENSIONS; i++) {
			// Absolute differences of clamped coordinates, so each value the subclass receives
			// lies in [0, 1].
			differences[i] = Math.abs(location1[i] - location2[i]);
		}
		
		double distanceDifference = differences[0];
		double velocityDifference = differences[1];
		double accelerationDifference = differences[2];
		double lateralVelocityDifference = differences[3];
		double timeSinceAccelDifference = differences[4];
		double wallDistanceForwardDifference = differences[5];
		double wallDistanceBackwardDifference = differences[6];
		
		return getDistance(distanceDifference, velocityDifference, accelerationDifference, lateralVelocityDifference, timeSinceAccelDifference, wallDistanceForwardDifference, wallDistanceBackwardDifference);
	}

	protected abstract double getDistance(double distanceDifference, double velocityDifference, double accelerationDifference, double lateralVelocityDifference, double timeSinceAccelDifference, double wallDistanceForwardDifference, double wallDistanceBackwardDifference);
	
	@Override
	public int getMaxClusterSize(int statBufferSize) {
		// Cluster size grows with the square root of the buffer size; for example, 50 points gives
		// 7.07, rounded to 7.
		return (int) Math.round(Math.sqrt(statBufferSize)); // More or less the de-facto standard
	}

}
