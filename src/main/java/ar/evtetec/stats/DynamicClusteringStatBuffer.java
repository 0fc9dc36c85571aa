package ar.evtetec.stats;

import ar.evtetec.util.Util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * A stat buffer that stores and retrieves the nearest scans in an O(log(n))
 * manner. It does so by storing points in a KD-Tree and querying against it by
 * constructing clusters and pruning the branches who may not influence the
 * cluster.
 */
public class DynamicClusteringStatBuffer<K, V> implements StatBuffer<K, V> {
	/**
	 * Depth of the root. Each child gets one less, so a leaf at depth 1 stops splitting and evicts
	 * its oldest point instead.
	 */
	private final static int MAX_DEPTH = 500; // TODO: Figure out how to determine this from the params of the StatBuffer
	
	private static class DistanceCachingPair<K, V> implements Comparable<DistanceCachingPair<K, V>> {
		private final Pair<K, V> pair;
		private final double distance;
		
		public DistanceCachingPair(Pair<K, V> pair, double distance) {
			this.pair = pair;
			this.distance = distance;
		}
		
		public Pair<K, V> getPair() {
			return pair;
		}
		
		public double getDistance() {
			return distance;
		}

		/**
		 * The order is reversed so the PriorityQueue head is the farthest point, and peek gives
		 * the current worst neighbour.
		 */
		@Override
		public int compareTo(DistanceCachingPair<K, V> o) {
			if (distance > o.distance) {
				return -1;
			}
			else if (distance < o.distance) {
				return 1;
			}
			return 0;
		}
	}
	
	/**
	 * Counts points stored in leaves. Evictions at depth 1 leave it unchanged.
	 */
	private int size = 0;
	private final DCStatBufferParams<K> locationConverter;
	private final Node rootNode = new Node(MAX_DEPTH);
	
	/**
	 * Bounds of the cell being visited. All nodes share them, and they are narrowed during a
	 * descent.
	 */
	private final double[] lowerBounds;
	private final double[] upperBounds;
	
	public DynamicClusteringStatBuffer(DCStatBufferParams<K> params) {
		this.locationConverter = params;
		lowerBounds = new double[params.getDimensions()];
		upperBounds = new double[params.getDimensions()];
	}
	
	@Override
	public void add(Pair<K, V> data) {
		// add narrows the bounds without restoring them, so they must start from the full range on
		// each call.
		resetBounds();
		rootNode.add(data);
	}

	@Override
	public Collection<Pair<K, V>> getNearestNeighbors(K key) {
		resetBounds();
		Cluster cluster = new Cluster(locationConverter.getLocation(key), locationConverter.getMaxClusterSize(size));
		rootNode.addToCluster(cluster);
		return cluster.getContents();
	}
	
	private void resetBounds() {
		for (int i = 0; i < locationConverter.getDimensions(); i++) {
			lowerBounds[i] = 0;
			upperBounds[i] = 1;
		}
	}
	
	private class Cluster {
		private final double[] center;
		private final int maxScansInCluster;
		private final PriorityQueue<DistanceCachingPair<K, V>> points = new PriorityQueue<DistanceCachingPair<K, V>>();
		
		public Cluster(double[] center, int maxScansInCluster) {
			this.center = center;
			this.maxScansInCluster = maxScansInCluster;
		}
		
		public double[] getCenter() {
			return center;
		}
		
		public void considerAdding(Pair<K, V> point) {
			double distance = locationConverter.getDistance(center, locationConverter.getLocation(point.getKey()));
			DistanceCachingPair<K, V> pointWithDistance = new DistanceCachingPair<K, V>(point, distance);
			if (points.size() < maxScansInCluster) {
				points.add(pointWithDistance);
			}
			else if (distance < points.peek().getDistance()) {
				// TODO: Replace this with a one-step operation
				points.remove();
				points.add(pointWithDistance);
			}
		}
		
		public boolean isViable() {
			// Until the cluster is full, every branch has to be visited.
			if (points.size() < maxScansInCluster) {
				return true;
			}
			
			// Get the closest point in the node's boundaries
			double[] testPoint = new double[locationConverter.getDimensions()];
			for (int i = 0; i < locationConverter.getDimensions(); i++) {
				// Clamping gives the nearest point of the cell. A center of 0.8 with a cell of 0
				// to 0.5 tests 0.5.
				testPoint[i] = Util.limit(lowerBounds[i], center[i], upperBounds[i]);
			}
			
			// Check if this node may contain a point among the K nearest neighbors
			if (points.peek().getDistance() > locationConverter.getDistance(testPoint, center)) {
				return true;
			}
			return false;
		}

		/**
		 * The order follows the heap, not distance.
		 */
		public Collection<Pair<K, V>> getContents() {
			Collection<Pair<K, V>> contents = new LinkedList<Pair<K, V>>();
			for (DistanceCachingPair<K, V> pair : points) {
				contents.add(pair.getPair());
			}
			return contents;
		}
	}
	
	private class Node {
		private final static int MAX_DENSITY = 10;
		
		private final int maxDepth;
		private boolean internal = false; // Are we internal or external?
		private Node leftChild = null;
		private Node rightChild = null;
		private Queue<Pair<K, V>> data = new LinkedList<Pair<K, V>>();
		
		public Node(int maxDepth) {
			this.maxDepth = maxDepth;
		}
		
		/**
		 * Add a point to the KD-Tree
		 * @param point The point to be added
		 */
		public void add(Pair<K, V> point) {
			// The split dimension cycles with depth. The root at 500 with 7 dimensions splits
			// dimension 3, and its children split dimension 2.
			int dimension = maxDepth % locationConverter.getDimensions();
			// The split is at the middle of the cell, not at the median of the data.
			double median = (lowerBounds[dimension] + upperBounds[dimension]) / 2;
			if (internal) {
				double[] location = locationConverter.getLocation(point.getKey());
				if (location[dimension] < median) { // Channel left
					// Narrowing before recursing lets the child compute its own midpoint.
					upperBounds[dimension] = median;
					if (leftChild == null) {
						leftChild = new Node(maxDepth - 1);
					}
					leftChild.add(point);
				}
				else { // Channel right
					lowerBounds[dimension] = median;
					if (rightChild == null) {
						rightChild = new Node(maxDepth - 1);
					}
					rightChild.add(point);
				}
			}
			else if (data.size() < MAX_DENSITY) { // Still light enough to just store scans
				data.add(point);
				size++;
			}
			else {
				if (maxDepth != 1) {
					// Split scans
					for (Pair<K, V> existingPoint : data) {
						// Existing points move straight into the children without checking
						// MAX_DENSITY or touching size. A child may get all ten and split on its
						// next add.
						if (locationConverter.getLocation(existingPoint.getKey())[dimension] < median) {
							if (leftChild == null) {
								leftChild = new Node(maxDepth - 1);
							}
							leftChild.data.add(existingPoint);
						}
						else {
							if (rightChild == null) {
								rightChild = new Node(maxDepth - 1);
							}
							rightChild.data.add(existingPoint);
						}
					}
					data = null;
					internal = true;
					// Re-added so the new point is routed through this node, which is now
					// internal.
					add(point);
				}
				else { // We're full, forget the oldest point
					data.add(point);
					data.poll();
				}
			}
		}
		
		/**
		 * Add nearby points from this node to the cluster
		 * @param addTo The cluster which the points should be added to
		 */
		public void addToCluster(Cluster addTo) {
			if (!internal) { // Time to face the harsh truth of brute force
				for (Pair<K, V> point : data) {
					addTo.considerAdding(point);
				}
			}
			else {
				int dimension = maxDepth % locationConverter.getDimensions();
				double median = (lowerBounds[dimension] + upperBounds[dimension]) / 2;
				// The side holding the query center goes first, so the cluster fills with near
				// points and the far side is more likely to be pruned.
				boolean leftFirst = addTo.getCenter()[dimension] < median;
				addChildToCluster(addTo, dimension, median, leftFirst);
				addChildToCluster(addTo, dimension, median, !leftFirst);
			}
		}
		
		private void addChildToCluster(Cluster addTo, int dimension, double median, boolean left) {
			if (left) {
				if (leftChild != null) {
					// Saved and restored because the sibling and the ancestors read the same
					// arrays.
					double original = upperBounds[dimension];
					upperBounds[dimension] = median;
					if (addTo.isViable()) {
						leftChild.addToCluster(addTo);
					}
					upperBounds[dimension] = original;
				}
			}
			else { // Right
				if (rightChild != null) {
					double original = lowerBounds[dimension];
					lowerBounds[dimension] = median;
					if (addTo.isViable()) {
						rightChild.addToCluster(addTo);
					}
					lowerBounds[dimension] = original;
				}
			}
		}
	}
}
