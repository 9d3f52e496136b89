package com.ixrevio.locationreminder;

/**
 * One reminder as the lists show it: its database id, its position in the list, its name, whether
 * it is solved (column active = 1) and whether the planner has chosen it.
 */
public class ReminderClass {

	private final int id;
	private final int position;
	private final String name;
	private final boolean solved;
	private boolean planned;

	public ReminderClass(int id, int position, String name, boolean solved, boolean planned) {
		this.id = id;
		this.position = position;
		this.name = name;
		this.solved = solved;
		this.planned = planned;
	}

	public int getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}

	public boolean isSolved() {
		return solved;
	}

	public boolean isPlanned() {
		return planned;
	}

	public void setPlanned(boolean planned) {
		this.planned = planned;
	}
}
