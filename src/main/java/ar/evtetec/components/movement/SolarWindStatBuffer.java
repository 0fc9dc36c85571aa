package ar.evtetec.components.movement;

import ar.evtetec.util.stats.DynamicClusteringStatBuffer;

/**
 * A HERCULES stat buffer - uses dynamic clustering to choose the most relevant scans
 * Using specified movement element weights
 */
class SolarWindStatBuffer extends DynamicClusteringStatBuffer {
	/**
	 * buildCluster replaces this with the rounded square root of the entry count before any
	 * cluster is filled.
	 */
	private static final int MAX_SCANS_IN_CLUSTER = 5;
	
	public SolarWindStatBuffer() {
		super(MAX_SCANS_IN_CLUSTER);
	}

	/**
	 * All eight dimensions count, in getLocationArray order. Lateral velocity and enemy distance
	 * weigh most.
	 */
	@Override
	public double getDistance(double[] distances, boolean isRealBullet) {
		double distEnemy = distances[0];
		double vel = distances[1];
		double accel = distances[2];
		double latVel = distances[3];
		double timeSinceAccel = distances[4];
		
		double forwardWallDist = distances[5];
		double backwardWallDist = distances[6];
		
		double totalTime = distances[7];
		
    // NOTE: distances must be weighted
		return
			3.5 * distEnemy
			+ 2.0 * vel
			+ 2.0 * accel
			+ 5.0 * latVel
			+ 2.0 * timeSinceAccel
			+ 0.5 * forwardWallDist
			+ 0.5 * backwardWallDist
			+ 2.0 * totalTime;
	}
}
