/*
 * Holds one SMS record as strings, with a helper that turns the stored timestamp into display text
 * for message lists.
 */
package com.beltelio.kidslauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsMessage {
	private String phone;
	private String name;
	private String body;
	/**
	 * Milliseconds since the epoch, held as text; getFormattedDate parses it.
	 */
	private String timestamp;
	private String timestampText;
	private String folder;
	private String status;
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public void setTimestampText(String timestampText) {
		this.timestampText = timestampText;
	}

	/**
	 * Parses the timestamp with Long.valueOf, so a null or non-numeric value throws
	 * NumberFormatException. The result shows day, month and a four-digit year, then 24-hour time,
	 * in the device's default time zone.
	 */
	public String getFormattedDate() {
	    Date date = new Date(Long.valueOf(getTimestamp()));
	    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	    return formatter.format(date);
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
