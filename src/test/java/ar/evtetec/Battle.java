/*
 * Runs real battles for the tests and gathers what they check: Horizon's output, its radar error
 * each turn, the bullet ids each side fired and landed, and both final results. One engine,
 * created on first use in a temp directory under target, serves every battle. run is synchronized
 * while it adds this listener, runs the battle to the end and removes the listener.
 */
package ar.evtetec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A battle of Horizon against a sample robot on 800x600, run through Robocode itself in a
 * working directory laid out as battle.sh lays it out.
 */
class Battle extends BattleAdaptor {
	private static RobocodeEngine engine;

	/** What Horizon printed. */
	final StringBuilder output = new StringBuilder();
	/**
	 * For each turn from the 20th of a round on, while both live and Horizon is not disabled: the
	 * angle between Horizon's radar and the enemy.
	 */
	final List<Double> radarErrors = new ArrayList<Double>();
	/** Bullet ids fired by, and hitting for, Horizon (index 0) and the enemy (index 1). */
	final List<Set<Integer>> fired = List.of(new HashSet<Integer>(), new HashSet<Integer>());
	final List<Set<Integer>> hits = List.of(new HashSet<Integer>(), new HashSet<Integer>());
	BattleResults horizonResults;
	BattleResults enemyResults;

	static synchronized Battle run(String enemy, int rounds) throws IOException {
		if (engine == null) {
			// The engine finds Horizon through the development path written below, which points at
			// the compiled classes, and finds the sample robots through the copy.
			Path dir = Files.createTempDirectory(Paths.get("target"), "robocode");
			Path robots = Paths.get("/usr/share/games/robocode/robots");
			try (Stream<Path> files = Files.walk(robots)) {
				// Walk yields each directory before its contents, and copying a directory only
				// creates it empty, so each directory exists before its files land in it. The root
				// itself maps to robots.
				for (Path file : (Iterable<Path>) files::iterator) {
					Files.copy(file, dir.resolve("robots").resolve(robots.relativize(file).toString()));
				}
			}
			Files.createDirectories(dir.resolve("config"));
			Files.writeString(dir.resolve("config/robocode.properties"), "robocode.options.development.path="
					+ new File("target/classes").getAbsolutePath() + "\n");
			engine = new RobocodeEngine(dir.toFile());
		}
		Battle battle = new Battle();
		engine.addBattleListener(battle);
		// The true flag makes runBattle wait until the battle is over, so the fields are complete
		// when it returns.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("ar.evtetec.Horizon*," + enemy)), true);
		engine.removeBattleListener(battle);
		return battle;
	}

	private static boolean isHorizon(String name) {
		return name.startsWith("ar.evtetec.Horizon");
	}

	@Override
	public void onTurnEnded(TurnEndedEvent e) {
		IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
		// Snapshot order is not assumed: h is Horizon's index, and the other of the two robots is
		// the enemy.
		int h = isHorizon(robots[0].getName()) ? 0 : 1;
		IRobotSnapshot horizon = robots[h];
		IRobotSnapshot enemy = robots[1 - h];
		output.append(horizon.getOutputStreamSnapshot());
		if (e.getTurnSnapshot().getTurn() >= 20 && horizon.getEnergy() > 0 && !enemy.getState().isDead()) {
			double bearing = Math.atan2(enemy.getX() - horizon.getX(), enemy.getY() - horizon.getY());
			// atan2 of the x difference then the y difference gives a bearing with 0 up and angles
			// clockwise, as radar headings use. IEEEremainder wraps the difference to -π..π, so
			// the error is 0..π.
			radarErrors.add(Math.abs(Math.IEEEremainder(horizon.getRadarHeading() - bearing, 2 * Math.PI)));
		}
		// A bullet appears in many turns; the sets keep each id once.
		for (IBulletSnapshot bullet : e.getTurnSnapshot().getBullets()) {
			int owner = bullet.getOwnerIndex() == h ? 0 : 1;
			fired.get(owner).add(bullet.getBulletId());
			if (bullet.getState() == BulletState.HIT_VICTIM) {
				hits.get(owner).add(bullet.getBulletId());
			}
		}
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent e) {
		for (BattleResults results : e.getIndexedResults()) {
			if (isHorizon(results.getTeamLeaderName())) {
				horizonResults = results;
			} else {
				enemyResults = results;
			}
		}
	}

	/** The share of the bullets fired by Horizon (index 0) or the enemy (index 1) that hit. */
	double hitRate(int owner) {
		// With no bullets fired this is 0.0 / 0, which is NaN and makes every comparison false.
		return (double) hits.get(owner).size() / fired.get(owner).size();
	}
}
