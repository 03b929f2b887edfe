/*
 * Compares times by their total minutes, so before, after, equals and hashCode all agree with each
 * other.
 */
package com.ca.arcflash.webservice.data;

/**
 * A time of day in hours and minutes; END_OF_DAY is 24:00.
 */
public class DayTime {
	public static final DayTime BEGINNING_OF_DAY = new DayTime(0, 0);
	public static final DayTime END_OF_DAY = new DayTime(24, 0);

	private int hour;
	private int minute;

	public DayTime() {
	}

	public DayTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * 24:00 gives 1440 and 9:30 gives 570. The hour is not limited, so 25:00 gives 1500.
	 */
	private int minutes() {
		return hour * 60 + minute;
	}

	/**
	 * Strict comparison: equal times are neither before nor after each other.
	 */
	public boolean after(DayTime other) {
		return minutes() > other.minutes();
	}

	public boolean before(DayTime other) {
		return minutes() < other.minutes();
	}

	@Override
	public boolean equals(Object other) {
		// 0:60 and 1:00 both give 60 minutes, so they are equal.
		return other instanceof DayTime && ((DayTime) other).minutes() == minutes();
	}

	@Override
	public int hashCode() {
		return minutes();
	}
}
