/*
 * Checks Horizon end to end against two sample robots. One six-round battle against Walls, fought
 * once before the tests, serves the output, radar and gun checks. The movement check runs its own
 * battle against TrackFire and reads the enemy's side, index 1.
 */
package ar.evtetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class HorizonBattleTest {
	private static final int ROUNDS = 6;
	/** Walls moves along the walls and fires straight at its target. */
	private static Battle walls;

	@BeforeClass
	public static void fight() throws Exception {
		walls = Battle.run("sample.Walls", ROUNDS);
	}

	@Test
	public void startsQuotesOnceAndReportsEachRound() {
		String output = walls.output.toString();
		assertEquals(output.indexOf("Do not be in a hurry to succeed."), output.lastIndexOf("Do not be in a hurry to succeed."));
		assertTrue(output.contains("-- William Makepeace Thackeray"));
		Matcher report = Pattern.compile("Rounds won: (\\d+) / (\\d+)").matcher(output);
		int rounds = 0;
		int won = 0;
		// The reports must count rounds 1, 2, 3 and so on in turn, and the last report's wins must
		// equal the rounds Robocode scored as firsts.
		while (report.find()) {
			assertEquals(++rounds, Integer.parseInt(report.group(2)));
			won = Integer.parseInt(report.group(1));
		}
		assertEquals(ROUNDS, rounds);
		assertEquals(walls.horizonResults.getFirsts(), won);
		assertFalse(output, output.contains("Exception"));
	}

	@Test
	public void radarStaysOnTheEnemy() {
		long onEnemy = walls.radarErrors.stream().filter(error -> error < 0.5).count();
		// Passes when more than 90% of the sampled turns have the radar within 0.5 radians of the
		// enemy.
		assertTrue(onEnemy + " of " + walls.radarErrors.size(), onEnemy > 0.9 * walls.radarErrors.size());
	}

	@Test
	public void gunHitsAMovingRobotAndWins() {
		assertTrue("hit rate " + walls.hitRate(0), walls.hitRate(0) > 0.3);
		assertTrue(walls.horizonResults.getFirsts() >= ROUNDS - 1);
		assertTrue(walls.horizonResults.getScore() > 4 * walls.enemyResults.getScore());
	}

	@Test
	public void movementDodgesBulletsFiredStraightAtIt() throws Exception {
		Battle trackFire = Battle.run("sample.TrackFire", ROUNDS);
		// Requires more than 20 enemy shots before the hit rate is checked, so it is never a ratio
		// over zero or a handful.
		assertTrue(trackFire.fired.get(1).size() > 20);
		assertTrue("hit rate " + trackFire.hitRate(1), trackFire.hitRate(1) < 0.15);
	}
}
