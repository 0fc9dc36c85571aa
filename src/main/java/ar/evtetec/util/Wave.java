/*
 * Models a bullet, real or virtual, as a circle around the firer's fire-time position whose radius
 * follows the tick given to update. Guess factors are measured from the firer's fire-time bearing
 * to its target and signed by the target's lateral direction then. They are scaled by the max
 * escape angle of the bullet's speed, the same on both sides.
 */
package ar.evtetec.util;

import java.awt.geom.Point2D;

/**
 * A bullet's possible positions: a circle that grows from where its firer stood when it fired,
 * at the bullet's speed.
 */
public class Wave {
	private final RobotRecording firerRecording;
	private final double bulletPower;
	private final boolean realBullet;
	private double distanceTraveled = 0;

	/**
	 * @param firerRecording The firer at fire time, linked to its target's recording
	 * @param bulletPower The power of the bullet
	 * @param realBullet Whether a bullet was really fired, or the wave only tracks where one
	 *            would have gone
	 */
	public Wave(RobotRecording firerRecording, double bulletPower, boolean realBullet) {
		this.firerRecording = firerRecording;
		this.bulletPower = bulletPower;
		this.realBullet = realBullet;
	}

	public RobotRecording getFirerRecording() {
		return firerRecording;
	}

	/** The situation the bullet was aimed at. */
	public RobotRecording getTargetRecording() {
		return firerRecording.getEnemyRecording();
	}

	public double getBulletPower() {
		return bulletPower;
	}

	public boolean isRealBullet() {
		return realBullet;
	}

	/** Moves the wave on to the given tick of its round. */
	public void update(long time) {
		// Recomputed from elapsed ticks rather than added to, so updates may be skipped or
		// repeated. A power-2 bullet of speed 14 fired at tick 10 gives update(39) = 29 × 14 =
		// 406.
		distanceTraveled = (time - firerRecording.getTime()) * Util.getBulletSpeed(bulletPower);
	}

	/** The distance from the origin as of the last update. */
	public double getDistanceTraveled() {
		return distanceTraveled;
	}

	/** Whether the wave, as of the last update, has gone past the given location. */
	public boolean hasPassed(Point2D.Double location) {
		// The test is strict: a radius exactly equal to the distance has not passed. The radius is
		// 0 until the first update.
		return distanceTraveled > firerRecording.getLocation().distance(location);
	}

	/** The guess factor of a point the wave reaches, oriented with the target's motion. */
	public double getGuessFactor(Point2D.Double point) {
		double bearingOffset = Util.angleDifference(
				Util.absoluteBearing(firerRecording.getLocation(), point),
				firerRecording.getEnemyAbsoluteBearing());
		return Util.getGuessFactorFromBearingOffset(bearingOffset, getLateralDirection(),
				getMaxEscapeAngle(), getMaxEscapeAngle());
	}

	/** The offset from the target's bearing at fire time to the given guess factor. */
	public double getBearingOffset(double guessFactor) {
		return Util.getBearingOffsetFromGuessFactor(guessFactor, getLateralDirection(),
				getMaxEscapeAngle(), getMaxEscapeAngle());
	}

	private int getLateralDirection() {
		// Taken at fire time, so offsets in the direction the target was moving give positive
		// guess factors. In the tests, half the escape angle that way gives 0.5.
		return Util.sign(getTargetRecording().getLateralVelocity());
	}

	private double getMaxEscapeAngle() {
		return Util.maxEscapeAngle(Util.getBulletSpeed(bulletPower));
	}
}
