/*
 * Mutable reminder record holding a database id, a name, and an hour and minute. EditEventActivity
 * and AppTestBase create unsaved events with id -1 and replace it with the id insertEvent returns.
 */
package com.brararix.medizinappprof.model;

public class Event {
	private long id;
	private String name;
	private int hour;
	private int minute;

	public Event(long id, String name, int hour, int minute) {
		this.id = id;
		this.name = name;
		this.hour = hour;
		this.minute = minute;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
