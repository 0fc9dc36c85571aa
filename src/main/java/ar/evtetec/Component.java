/*
 * Defines the base that every part of the robot extends. Each event hook is an empty method, so a
 * part overrides only the events it needs. Horizon is in the same package, so it can write the
 * protected fields directly, and it calls initialize before run. The recordings start out null
 * until they are set, so any hook that can run before the first scan has to check enemyRecording.
 */
package ar.evtetec;

import ar.evtetec.util.RobotLog;
import ar.evtetec.util.RobotRecording;

import java.awt.geom.Rectangle2D;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

/**
 * A part of the robot. Horizon hands every event to each component, in the order they were
 * added, and keeps the recordings below up to date before it does.
 */
public abstract class Component {
	/**
	 * Static, so every component shares one field rectangle.
	 */
	protected static Rectangle2D.Double fieldRectangle;

	/** Our recording of the current tick. */
	protected RobotRecording myRecording;
	/** The enemy's latest recording, from the last scan. */
	protected RobotRecording enemyRecording;
	protected boolean roundEnded = false;

	protected Horizon robot;
	/** Our own log: each entry is linked to the enemy's recording of the same scan. */
	protected RobotLog log;

	public void initialize(Horizon robot, RobotLog log) {
		this.robot = robot;
		this.log = log;
	}

	/** Called once a round, after initialize. It must return. */
	public void run() {
	}

	public void onTickBegin() {
	}

	public void onTickEnd() {
	}

	public void onScannedRobot(ScannedRobotEvent e) {
	}

	public void onBulletHit(BulletHitEvent e) {
	}

	public void onHitByBullet(HitByBulletEvent e) {
	}

	public void onBulletHitBullet(BulletHitBulletEvent e) {
	}

	public void onRoundEnd() {
	}
}
