package ar.evtetec.util.stats;

import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Abstract HERCULES stat buffer, implementing Dynamic Clustering
 */
public abstract class DynamicClusteringStatBuffer implements StatBuffer {
  /** Number of dimensions in tree */
  private static final int DIMENSIONS = 8;
  /** Max number of entries in one leaf node of the tree */
  private static final int MAX_DENSITY = 10;
  /** Max depth of the tree */
  private static final int MAX_DEPTH = 500;
  
  /**
   * Get an array of doubles with values corresponding to each
   * of the enemy recording elements (0-1)
   * 
   * @param enemyRecording
   *            The recording of the enemy
   * @return
   *            An array of doubles (0-1)
   */
  private static double[] getLocationArray(RobotRecording enemyRecording) {
    // Each dimension is scaled into 0-1 to match the unit bounds set by resetBounds. For example,
    // distance 250 gives 0.5 and velocity -4 gives 0.5.
    double distEnemy = Util.limit(0, enemyRecording.getEnemyDistance() / 500,
        1);

    double vel = Util.limit(0, Math.abs(enemyRecording.getVelocity())
        / Util.MAX_VELOCITY, 1);

    double accel = Util.limit(0, Math.abs(enemyRecording.getAcceleration())
        / Util.DECELERATION, 1);
    double latVel = Util.limit(0, Math.abs(enemyRecording.getLateralVelocity())
        / Util.MAX_VELOCITY, 1);
    double timeSinceAccel = Util.limit(0, enemyRecording.getTimeSinceAcceleration() / 40, 1);

    double forwardWallDist = Util.limit(0, enemyRecording.getWallDistanceForward()
        / 2.0, 1);
    double backwardWallDist = Util.limit(0, enemyRecording.getWallDistanceBackward()
        / 2.0, 1);

    // Clamped like the others, so the search's bounds hold it: from 2000 on it is 1.
    double totalTime = Util.limit(0, enemyRecording.getTotalTime() / 2000.0, 1);
    
    return new double[] { distEnemy, vel, accel, latVel, timeSinceAccel,
        forwardWallDist, backwardWallDist, totalTime };
  }
  
  /**
   * Represents a subcluster in the tree
   */
  private class Cluster {
    public final double[] center;
    /**
     * GuessFactorRecording orders by descending distance, so the head is the farthest point kept
     * and the one evicted.
     */
    private PriorityQueue<GuessFactorRecording> points = new PriorityQueue<GuessFactorRecording>();
    
    public Cluster(double[] center) {
      this.center = center;
    }
    
    /**
     * Adds the recording to the cluster if it is relevant,
     * otherwise, do nothing.
     * 
     * @param point The point to consider for insertion
     */
    public void considerAdding(GuessFactorRecording point) {
      // The distance is stored on the shared recording and read by the heap ordering, so it must
      // be set before adding. It only holds for the cluster being built.
      point.distance = getDistance(center, getLocationArray(point.recording), point.isRealBullet);
      
      if (points.size() < maxScansInCluster) {
        // If the cluster is not yet full, add it
        points.add(point);
      } else if (point.distance < points.peek().distance) {
        points.poll();
        points.add(point);
      }
    }
    
    /**
     * Called before descending into a child, with the bounds already narrowed to that child's
     * region. The bound is taken as a real bullet, which in SolarFlareStatBuffer is never larger
     * than the virtual-bullet distance.
     */
    public boolean isViable() {
      if (points.size() < maxScansInCluster) {
        // If it is not yet full, it is viable
        return true;
      } else {
        // If it is full, can it obtain a lower similarity point
        double[] testPoint = new double[DIMENSIONS];
        // Clamping the center into the current bounds gives the nearest position any point in this
        // region could have.
        for (int i=0; i<testPoint.length; ++i)
          testPoint[i] = Util.limit(lowerBounds[i], center[i], upperBounds[i]);
        
        // Viable only if the closest possible point within the bounds
        // is nearer than the current farthest point
        if (points.peek().distance > getDistance(testPoint, center, true))
          return true;
      }
      
      return false;
    }
    
    public double[] getGuessFactors() {
      double[] guessFactors = new double[points.size()];
      
      int i = 0;
      for (GuessFactorRecording p : points) {
        guessFactors[i++] = p.guessFactor;
      }
      
      return guessFactors;
    }
    
    @Override
    public String toString() {
      StringBuilder buffer = new StringBuilder();
      
      buffer.append(String.format(Arrays.toString(center) + "%n"));
      
      for (GuessFactorRecording point : points) {
        buffer.append(String.format(point.toString() + "%n"));
      }
      
      return buffer.toString();
    }
  }
  
  /**
   * Represents a leaf or a subtree in the KD-Tree
   */
  private class Node {
    /**
     * Counts down from MAX_DEPTH at the root. maxDepth % DIMENSIONS picks the split dimension,
     * cycling through all eight.
     */
    private int maxDepth;
    private boolean internal;
    
    private Node leftChild;
    private Node rightChild;
    
    private Queue<GuessFactorRecording> data = new LinkedList<GuessFactorRecording>();
    
    public Node(int maxDepth) {
      this.maxDepth = maxDepth;
    }
    
    public void add(GuessFactorRecording recording) {
      int dimension = maxDepth % DIMENSIONS;
      // Splits at the midpoint of this node's region, held in the shared bounds that callers
      // narrow on the way down. The bounds must start at the unit range at the root.
      double median = (lowerBounds[dimension] + upperBounds[dimension]) / 2;
      
      if (internal) {
        // Delegate down the tree
        double[] recordingArray = getLocationArray(recording.recording);
        
        // Values equal to the midpoint go right, the same rule the split below and addToCluster
        // use.
        if (recordingArray[dimension] < median) {
          // Bounds are narrowed and not restored; the next add resets them.
          upperBounds[dimension] = median;
          if (leftChild == null)
            leftChild = new Node(maxDepth - 1);
          leftChild.add(recording);
        } else {
          lowerBounds[dimension] = median; 
          if (rightChild == null)
            rightChild = new Node(maxDepth - 1);
          rightChild.add(recording);
        }
      } else if (data.size() < MAX_DENSITY) {
        // Add to this node's data points
        data.add(recording);
        ++entries;
      } else {
        // Trigger split
        
        if (maxDepth == 1) {
          // We don't need to split it further (maxdepth reached)
          // Just keep the most recent scans
          data.add(recording);
          // Drops the oldest scan, so the leaf stays at MAX_DENSITY and entries does not grow.
          data.poll();
        } else {
          // We need to split this node!
          for (GuessFactorRecording point : data) {
            double[] pointArray = getLocationArray(point.recording);
            
            if (pointArray[dimension] < median) {
              if (leftChild == null)
                leftChild = new Node(maxDepth - 1);

              leftChild.data.add(point);
            } else {
              if (rightChild == null)
                rightChild = new Node(maxDepth - 1);

              rightChild.data.add(point);
            }
          }
          data = null;
          internal = true;
          
          // Re-enters as an internal node, so the new scan is routed to a child and counted once.
          add(recording);
        }
      }
    }
    
    /**
     * Adds the points of this node's subtree to the supplied cluster if
     * their distances are smaller
     * 
     * @param addTo the cluster to add the points to
     */
    public void addToCluster(Cluster addTo) {
      if (!internal) {
        // it is a leaf -- consider adding each point to the cluster
        for (GuessFactorRecording recording : data) {
          addTo.considerAdding(recording);
        }
      } else {
        // it is an internal node
        int dimension = maxDepth % DIMENSIONS;
        double median = (lowerBounds[dimension] + upperBounds[dimension]) / 2;
        
        // Searching the child on the center's side first fills the cluster with near points early,
        // letting isViable prune the far side.
        boolean leftFirst = addTo.center[dimension] < median;
        
        addChildToCluster(addTo, dimension, median, leftFirst);
        addChildToCluster(addTo, dimension, median, !leftFirst);
      }
    }
    
    private void addChildToCluster(Cluster addTo, int dimension, double median, boolean left) {
      if (left) {
        if (leftChild != null) {
          // The bounds are narrowed to the child's region for the viability check and the
          // recursion, then restored so the sibling and callers see the parent's region.
          double original = upperBounds[dimension];
          upperBounds[dimension] = median;
          // Only recurse if it would be possible to improve the cluster
          if (addTo.isViable())
            leftChild.addToCluster(addTo);
          upperBounds[dimension] = original;
        }
      } else {
        if (rightChild != null) {
          double original = lowerBounds[dimension];
          lowerBounds[dimension] = median;
          // Only recurse if it would be possible to improve the cluster
          if (addTo.isViable())
            rightChild.addToCluster(addTo);
          lowerBounds[dimension] = original;
        }
      }
    }
    
    @Override
    public String toString() {
      StringBuilder buffer = new StringBuilder();
      
      if (internal) {
        // print left child
        for (int i=0; i<MAX_DEPTH - maxDepth; ++i) {
          buffer.append("  ");
        }
        buffer.append("< ");
        if (leftChild != null) {
          if (leftChild.internal)
            buffer.append(String.format("%n"));
          buffer.append(leftChild);
        }
        
        // print right child
        buffer.append(String.format("%n"));
        for (int i=0; i<MAX_DEPTH - maxDepth; ++i) {
          buffer.append("  ");
        }
        buffer.append("> ");
        if (rightChild != null) {
          if (rightChild.internal)
            buffer.append(String.format("%n"));
          buffer.append(rightChild);
        }
      } else {
        // print data
        buffer.append(data);
      }
      
      return buffer.toString();
    }
  }
  
  /** Number of total entries held across the buffer */
  private int entries = 0;
  /** Maximum number of scans considered in each cluster */
  private int maxScansInCluster;
  
  /** The root node of the binary tree */
  private Node rootNode;
  /** The lowest values of each dimension */
  private double[] lowerBounds = new double[DIMENSIONS];
  /** The highest values of each dimension */
  private double[] upperBounds = new double[DIMENSIONS];
  
  /**
   * Create a cluster with the maxScansInCluster specified
   * @param maxScansInCluster The max amount of scans to consider in each cluster
   */
  public DynamicClusteringStatBuffer(int maxScansInCluster) {
    this.maxScansInCluster = maxScansInCluster;
    
    rootNode = new Node(MAX_DEPTH);
  }
  
  @Override
  public void add(GuessFactorRecording scan) {
    // Node.add narrows the shared bounds as it descends, so they must start at the full unit
    // range.
    resetBounds();
    
    rootNode.add(scan);
  }

  public GuessFactorArray toGuessFactorArray(RobotRecording comparisonRecording) {
    Cluster cluster = buildCluster(getLocationArray(comparisonRecording));
    double[] guessFactors = cluster.getGuessFactors();
    
    GuessFactorArray clusterStats = new GuessFactorArray();
    
    // If the cluster is empty, aim at middle
    if (guessFactors.length == 0) {
      // With no stored scans the profile is a single hit at guess factor 0, bin 23.
      clusterStats.logHitAtIndex(GuessFactorArray.getIndexFromGuessFactor(0.0));
    } else { 
      for (double guessFactor : guessFactors) {
        clusterStats.logHitAtIndex(GuessFactorArray.getIndexFromGuessFactor(guessFactor));
      }
    }
    
    return clusterStats;
  }
  
  /**
   * Retrieve a cluster generated about the point specified
   * 
   * @param center The position about which to place the cluster
   * @return A cluster with the points closest to the center specified
   */
  private Cluster buildCluster(double[] center) {
    // The search starts from the full unit range. The size set below replaces the constructor's
    // value: 100 entries give 10 scans and 30 give 5. With no entries it is 0, and no point is
    // ever considered.
    resetBounds();
    
    // Keep rate of growth as square root (keep grouping decreasing)
    maxScansInCluster = (int) Math.round(Math.sqrt(this.entries));
    
    Cluster cluster = new Cluster(center);
    
    this.rootNode.addToCluster(cluster);
    
    return cluster;
  }
  
  /**
   * Method override to return the distance between two points using
   * the specified distances (already subtracted from one another).
   * The distances passed are the absolute values of the unweighted distances.
   * 
   * @param distances The distances between the two data points
   * @param isRealBullet Did the first recording come from a real or virtual bullet?
   * @return The weighted distance between the two points
   */
  protected abstract double getDistance(double[] distances, boolean isRealBullet);
  
  /**
   * Uses per-dimension absolute differences. The flag describes loc1 and is passed through to the
   * subclass weighting.
   */
  private double getDistance(double[] loc1, double[] loc2, boolean loc1RealBullet) {
    double[] distances = new double[loc1.length];
    
    for (int i = 0; i < loc1.length; ++i) {
      distances[i] = Math.abs(loc1[i] - loc2[i]);
    }
    
    return getDistance(distances, loc1RealBullet);
  }
  
  /**
   * Reset the bounds of the search to include the entire area (used across uniform
   * search spaces)
   */
  private void resetBounds() {
    // The unit cube matches the 0-1 range that getLocationArray clamps to.
    for (int i = 0; i < DIMENSIONS; ++i) {
      lowerBounds[i] = 0;
      upperBounds[i] = 1;
    }
  }
}
