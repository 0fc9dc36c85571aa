package ar.evtetec.components.gun;

import ar.evtetec.util.stats.DynamicClusteringStatBuffer;

/**
 * A HERCULES stat buffer - uses dynamic clustering to choose the most relevant scans
 * Using specified aiming element weights
 */
class SolarFlareStatBuffer extends DynamicClusteringStatBuffer {
	private static final int MAX_SCANS_IN_CLUSTER = 30;
	/** The factor virtual bullets should be considered less relevant by */
	private static final double PREFER_REAL_BULLETS_FACTOR = 2D;
	
	public SolarFlareStatBuffer() {
		super(MAX_SCANS_IN_CLUSTER);
	}

	/**
	 * Velocity (index 1) does not count in this gun distance. Indices follow the order built by
	 * getLocationArray.
	 */
	@Override
	public double getDistance(double[] distances, boolean isRealBullet) {
		double distEnemy = distances[0];
		
		double accel = distances[2];
		double latVel = distances[3];
		double timeSinceAccel = distances[4];
		
		double forwardWallDist = distances[5];
		double backwardWallDist = distances[6];
		
		double totalTime = distances[7];
		
		double weightedDistance = 
      3D * distEnemy +
      2D * accel +
      6D * latVel +
			2D * timeSinceAccel +
			1.25 * forwardWallDist +
			1.25 * backwardWallDist +
      1D * totalTime;
		
		// If it is not a real bullet, make sure it is weighted less than any other real bullets
		if (!isRealBullet) {
			// Adding before doubling keeps even an exact virtual match above zero: 0 becomes 0.2,
			// and 0.3 becomes 0.8.
			weightedDistance += 0.1;
			weightedDistance *= PREFER_REAL_BULLETS_FACTOR;
		}
		
		return weightedDistance;
	}
}
