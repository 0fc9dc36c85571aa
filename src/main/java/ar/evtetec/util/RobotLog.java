/*
 * Keeps one robot's recordings in scan order. As each one arrives, it derives the change of speed
 * and how long speed has held from the entry before it. From the field, it derives the wall
 * distances ahead and behind along the lateral direction.
 */
package ar.evtetec.util;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of one robot, one for each scan of a round, oldest first.
 */
public class RobotLog {
	private final Rectangle2D.Double fieldRectangle;
	private final List<RobotRecording> entries = new ArrayList<RobotRecording>();

	public RobotLog(Rectangle2D.Double fieldRectangle) {
		this.fieldRectangle = fieldRectangle;
	}

	/**
	 * Adds the entry, filling in what it can only know from the entries before it and from the
	 * field. The entry must already be linked to its enemy's recording.
	 */
	public void addEntry(RobotRecording entry) {
		RobotRecording previous = getEntry(0);
		if (previous != null) {
			// A change of speed, so slowing down counts as well as speeding up.
			double acceleration = Math.abs(entry.getVelocity()) - Math.abs(previous.getVelocity());
			entry.setAcceleration(acceleration);
			// Counts ticks, not scans: a value of 5 at tick 40, with speed unchanged again at tick
			// 42, becomes 7. Reversing at the same speed also counts as no change. The first entry
			// keeps 0 for both fields.
			entry.setTimeSinceAcceleration(acceleration == 0
					? previous.getTimeSinceAcceleration() + (entry.getTime() - previous.getTime())
					: 0);
		}
		int direction = Util.sign(entry.getLateralVelocity());
		entry.setWallDistanceForward(Util.getWallDistance(entry, direction, fieldRectangle));
		entry.setWallDistanceBackward(Util.getWallDistance(entry, -direction, fieldRectangle));
		entries.add(entry);
	}

	/**
	 * @param scansAgo 0 for the latest entry, 1 for the one before it, and so on
	 * @return The entry, or null if the log does not reach that far back
	 */
	public RobotRecording getEntry(int scansAgo) {
		// With 3 entries, scansAgo 1 gives index 1, and scansAgo 3 gives -1, hence null.
		int index = entries.size() - 1 - scansAgo;
		return index >= 0 ? entries.get(index) : null;
	}
}
