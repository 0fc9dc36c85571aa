/*
 * Aims by guess factor. Each scan first settles every wave that has passed the enemy into the
 * static stat buffer, which outlives rounds. It then fires at the chosen power if the gun is cool
 * and has finished turning, and adds a new wave whether or not a bullet left. Finally it aims at
 * the best bin the buffer builds for the enemy's current recording.
 */
package ar.evtetec.components.gun;

import ar.evtetec.Component;
import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.Wave;
import ar.evtetec.util.stats.GuessFactorArray;
import ar.evtetec.util.stats.GuessFactorRecording;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.ScannedRobotEvent;

/**
 * A guess-factor gun: a wave on every scan, learning where the enemy went, and aiming at the
 * guess factor the most similar past situations found most often.
 */
public class SolarFlareGun extends Component {
	/** Kept across rounds, so the gun keeps learning. */
	private static final SolarFlareStatBuffer stats = new SolarFlareStatBuffer();

	private final boolean fireFullPower;

	private final List<Wave> waves = new ArrayList<Wave>();

	/**
	 * @param fireFullPower Fire every bullet at Util.MAX_BULLET_POWER instead of choosing the
	 *            power
	 */
	public SolarFlareGun(boolean fireFullPower) {
		this.fireFullPower = fireFullPower;
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		Iterator<Wave> iterator = waves.iterator();
		while (iterator.hasNext()) {
			Wave wave = iterator.next();
			GuessFactorRecording recording = getPassedRecording(wave, enemyRecording, myRecording.getTime());
			if (recording != null) {
				stats.add(recording);
				iterator.remove();
			}
		}

		double bulletPower = getBulletPower(myRecording.getEnemyDistance(), myRecording.getEnergy(), enemyRecording.getEnergy());
		// The gun was turned on the last scan; the bullet leaves along that aim.
		boolean realBullet = robot.getGunHeat() == 0 && robot.getGunTurnRemainingRadians() == 0
				&& robot.setFireBullet(bulletPower) != null;
		Wave wave = new Wave(myRecording, bulletPower, realBullet);
		waves.add(wave);

		int bestIndex = stats.toGuessFactorArray(enemyRecording).getBestAngleIndex();
		robot.aim(wave.getBearingOffset(GuessFactorArray.getGuessFactorFromIndex(bestIndex)));
	}

	/**
	 * The full power, or in the normal mode: less from afar, no more than kills the enemy, and
	 * less as our own energy runs low.
	 */
	double getBulletPower(double distance, double myEnergy, double enemyEnergy) {
		if (fireFullPower) {
			return Util.MAX_BULLET_POWER;
		}
		// At 400 away with 100 energy on each side: min(2, min(25, 10)) = 2. With the enemy at 4
		// energy, 4 / 4 = 1 wins. With our energy at 0.5, the result 0.05 is raised to the minimum
		// power.
		double power = Math.min(800 / distance, Math.min(enemyEnergy / 4, myEnergy / 10));
		return Util.limit(Util.MIN_BULLET_POWER, power, Util.MAX_BULLET_POWER);
	}

	/**
	 * @return What the wave teaches once it has passed the enemy by the given tick: the enemy's
	 *         recording at fire time and the guess factor where the enemy is; null until then
	 */
	static GuessFactorRecording getPassedRecording(Wave wave, RobotRecording enemyRecording, long time) {
		// Update first, because hasPassed reads the distance of the last update. The recording
		// kept is the target at fire time, not now, so the buffer learns the situation the aim was
		// made for.
		wave.update(time);
		if (!wave.hasPassed(enemyRecording.getLocation())) {
			return null;
		}
		return new GuessFactorRecording(wave.getTargetRecording(),
				wave.getGuessFactor(enemyRecording.getLocation()), wave.isRealBullet());
	}
}
