/*
 * Holds what one scan shows of a robot. Through a link to the opposing recording of the same
 * moment, it computes bearing, distance and lateral velocity against that robot. The link must be
 * set before those getters run, and on both sides for lateral velocity, or they fail on a null.
 * The derived fields start at 0, and only classes in this package can set them.
 */
package ar.evtetec.util;

import java.awt.geom.Point2D;

/**
 * The state of one robot at one tick. Horizon links its own recording and the enemy's of the
 * same scan both ways; RobotLog fills in what only earlier entries and the field can tell.
 */
public class RobotRecording {
	private final long time;
	private final long totalTime;
	private final Point2D.Double location;
	private final double heading;
	private final double velocity;
	private final double energy;

	private RobotRecording enemyRecording;

	private double acceleration;
	private double timeSinceAcceleration;
	private double wallDistanceForward;
	private double wallDistanceBackward;

	public RobotRecording(long time, long totalTime, Point2D.Double location, double heading, double velocity, double energy) {
		this.time = time;
		this.totalTime = totalTime;
		this.location = location;
		this.heading = heading;
		this.velocity = velocity;
		this.energy = energy;
	}

	public long getTime() {
		return time;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public Point2D.Double getLocation() {
		return location;
	}

	public double getHeading() {
		return heading;
	}

	public double getVelocity() {
		return velocity;
	}

	public double getEnergy() {
		return energy;
	}

	public RobotRecording getEnemyRecording() {
		return enemyRecording;
	}

	public void setEnemyRecording(RobotRecording enemyRecording) {
		this.enemyRecording = enemyRecording;
	}

	/** From this robot to its enemy. */
	public double getEnemyAbsoluteBearing() {
		return Util.absoluteBearing(location, enemyRecording.location);
	}

	public double getEnemyDistance() {
		return location.distance(enemyRecording.location);
	}

	/** Positive when this robot moves clockwise around its enemy. */
	public double getLateralVelocity() {
		// Uses the enemy's bearing to this robot, which is why the link must go both ways. Moving
		// at right angles to that line gives the full velocity; moving along it gives 0.
		return velocity * Math.sin(heading - enemyRecording.getEnemyAbsoluteBearing());
	}

	public double getAcceleration() {
		return acceleration;
	}

	/**
	 * Package-private setters: RobotLog fills these in when the entry is added.
	 */
	void setAcceleration(double acceleration) {
		this.acceleration = acceleration;
	}

	public double getTimeSinceAcceleration() {
		return timeSinceAcceleration;
	}

	void setTimeSinceAcceleration(double timeSinceAcceleration) {
		this.timeSinceAcceleration = timeSinceAcceleration;
	}

	public double getWallDistanceForward() {
		return wallDistanceForward;
	}

	void setWallDistanceForward(double wallDistanceForward) {
		this.wallDistanceForward = wallDistanceForward;
	}

	public double getWallDistanceBackward() {
		return wallDistanceBackward;
	}

	void setWallDistanceBackward(double wallDistanceBackward) {
		this.wallDistanceBackward = wallDistanceBackward;
	}
}
