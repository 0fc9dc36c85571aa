package ar.evtetec.stats;

/**
 * The buffer's cells start as the range 0 to 1 in every dimension, so getLocation is expected to
 * return coordinates within that range.
 */
public interface DCStatBufferParams<K> {
	/**
	 * @return The number of dimensions for the points
	 */
	int getDimensions();
	
	/**
	 * @param key The key to create a location from
	 * @return A location in multidimensional space
	 */
	double[] getLocation(K key);
	
	/**
	 * Return the distance between two points
	 * @param location1 The first location
	 * @param location2 The second location
	 * @return The distance
	 */
	double getDistance(double[] location1, double[] location2);
	
	/**
	 * Return the maximum number of elements in a cluster as a function of the number of data points
	 * @param statBufferSize The current number of data points in the stat buffer
	 * @return The maximum number of elements a cluster can contain
	 */
	int getMaxClusterSize(int statBufferSize);
}
