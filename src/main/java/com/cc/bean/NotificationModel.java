/*
 * Holds one server notification in which every field, flags and date included, stays the raw
 * string the constructor got. Only is_read can change afterwards, through setIs_read, so an entry
 * can be marked read in place.
 */
package com.cc.bean;

/**
 * One entry of the server's "notifications" list, fields named as in its JSON.
 */
public class NotificationModel {

	private String notification_id;
	private String is_link;
	private String link;
	private String message;
	private String short_message;
	private String notification_date;
	private String is_read;
	private String type;
	private String json;

	/**
	 * Arguments are stored in field order, and no value is parsed, trimmed or checked for null.
	 */
	public NotificationModel(String notification_id, String is_link, String link, String message,
			String short_message, String notification_date, String is_read, String type, String json) {
		this.notification_id = notification_id;
		this.is_link = is_link;
		this.link = link;
		this.message = message;
		this.short_message = short_message;
		this.notification_date = notification_date;
		this.is_read = is_read;
		this.type = type;
		this.json = json;
	}

	public String getNotification_id() {
		return notification_id;
	}

	public String getIs_link() {
		return is_link;
	}

	public String getLink() {
		return link;
	}

	public String getMessage() {
		return message;
	}

	public String getShort_message() {
		return short_message;
	}

	public String getNotification_date() {
		return notification_date;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getType() {
		return type;
	}

	public String getJson() {
		return json;
	}
}
