/*
 * Aims by guess factor. Each scan adds a wave, fired for real or only virtual, and when a wave
 * passes the enemy, the bin it reached is counted in the segment of the enemy's situation at fire
 * time. Old waves are settled before the new aim is chosen, so the aim already uses them. The bins
 * are static and last across rounds, while the wave list belongs to the component.
 */
package ar.evtetec.components;

import ar.evtetec.Component;
import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.Wave;
import ar.evtetec.util.stats.GuessFactorArray;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.ScannedRobotEvent;

/**
 * The small guess-factor gun of that name: guess factor bins segmented by distance and by the
 * enemy's lateral velocity.
 */
public class RaikoGun extends Component {
	/**
	 * Distance bands are 200 wide: 250 falls in band 1, and anything from 800 on falls in band 4.
	 */
	private static final int DISTANCE_SEGMENTS = 5;
	private static final double DISTANCE_SEGMENT_WIDTH = 200;
	/**
	 * Bands of 2 on the absolute lateral speed: a speed of 8 gives 8 / 2 = 4, the last band.
	 */
	private static final int LATERAL_VELOCITY_SEGMENTS = 5;
	private static final double LATERAL_VELOCITY_SEGMENT_WIDTH = 2;

	/** Kept across rounds. */
	private static final GuessFactorArray[][] stats = new GuessFactorArray[DISTANCE_SEGMENTS][LATERAL_VELOCITY_SEGMENTS];
	static {
		for (GuessFactorArray[] segments : stats) {
			for (int i = 0; i < segments.length; i++) {
				segments[i] = new GuessFactorArray();
			}
		}
	}

	private final List<Wave> waves = new ArrayList<Wave>();

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		Iterator<Wave> iterator = waves.iterator();
		while (iterator.hasNext()) {
			if (logIfPassed(iterator.next(), enemyRecording.getLocation(), myRecording.getTime())) {
				iterator.remove();
			}
		}

		// Power is 600 over the distance, capped by a tenth of our energy. At 300 away with 15
		// energy that is min(2, 1.5) = 1.5, which is then limited to the bullet power range.
		double bulletPower = Util.limit(Util.MIN_BULLET_POWER,
				Math.min(600 / myRecording.getEnemyDistance(), myRecording.getEnergy() / 10), Util.MAX_BULLET_POWER);
		// When the gun is hot or no bullet comes back, the wave is still added as a virtual wave
		// and trains the bins the same way.
		boolean realBullet = robot.getGunHeat() == 0 && robot.setFireBullet(bulletPower) != null;
		Wave wave = new Wave(myRecording, bulletPower, realBullet);
		waves.add(wave);

		int bestIndex = getSegment(enemyRecording).getBestAngleIndex();
		robot.aim(wave.getBearingOffset(GuessFactorArray.getGuessFactorFromIndex(bestIndex)));
	}

	/** The bins of the enemy's situation in the given recording. */
	static GuessFactorArray getSegment(RobotRecording enemyRecording) {
		int distanceIndex = (int) Math.min(enemyRecording.getEnemyDistance() / DISTANCE_SEGMENT_WIDTH, DISTANCE_SEGMENTS - 1);
		int lateralVelocityIndex = (int) Math.min(Math.abs(enemyRecording.getLateralVelocity()) / LATERAL_VELOCITY_SEGMENT_WIDTH,
				LATERAL_VELOCITY_SEGMENTS - 1);
		return stats[distanceIndex][lateralVelocityIndex];
	}

	/**
	 * Logs the bin the enemy is in, in the segment of the fire time, once the wave has passed
	 * it by the given tick.
	 * 
	 * @return Whether the wave has passed
	 */
	static boolean logIfPassed(Wave wave, Point2D.Double enemyLocation, long time) {
		// The update has to come first, because hasPassed reads the distance of the last update.
		wave.update(time);
		if (!wave.hasPassed(enemyLocation)) {
			return false;
		}
		getSegment(wave.getTargetRecording()).logHitAtIndex(
				GuessFactorArray.getIndexFromGuessFactor(wave.getGuessFactor(enemyLocation)));
		return true;
	}
}
