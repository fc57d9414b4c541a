package com.landato.wellnesscoach.models;

/**
 * Wake-up alarm of the activity band. time is "HH:mm"; hours and minutes are read from it.
 * repeat holds one of the RECURRENCY_ values and timestamp (epoch ms) the next ring of a
 * non-repeating alarm.
 */
public class MTAlarm {
	public static final int RECURRENCY_WEEKS = 1;
	public static final int RECURRENCY_WEEK_END = 2;
	public static final int RECURRENCY_NO_REPEAT = 3;

	private int idAlarm = 0;
	private String time = "";
	private int repeat;
	private boolean active;
	private String userId = "";
	private long timestamp;

	public MTAlarm() {
	}

	/**
	 * The hour part of time, 0 when time cannot be read.
	 */
	public int getHours() {
		return getTimePart(0);
	}

	public int getIdAlarm() {
		return idAlarm;
	}

	/**
	 * The minute part of time, 0 when time cannot be read.
	 */
	public int getMinutes() {
		return getTimePart(1);
	}

	public int getRepeat() {
		return repeat;
	}

	public String getTime() {
		return time;
	}

	private int getTimePart(int index) {
		if (time != null) {
			String[] parts = time.split(":");
			if (parts.length > index) {
				try {
					return Integer.parseInt(parts[index].trim());
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setIdAlarm(int idAlarm) {
		this.idAlarm = idAlarm;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
