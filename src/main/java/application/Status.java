/*
 * Holds one tweet as serializable values that are fixed at construction and read through getters;
 * toString gives a one-line summary.
 */
package application;

import java.io.Serializable;

/** Status class to represent a tweet
 */
public class Status implements Serializable {
	
	
	private static final long serialVersionUID = 201007242141L;
	private String statusId;
	private String text;
	private String author;
	private String authorId;
	private long time;
	
	public Status(String statusId, String text, String author, String authorId,
			long time) {
		this.statusId = statusId;
		this.text = text;
		this.author = author;
		this.authorId = authorId;
		this.time = time;
	}
	
	@Override
	public String toString() {
		// Shows the author id rather than the author name, e.g. "7 ----> hi @100" followed by a
		// newline.
		return authorId + " ----> " + text + " @" + time + "\n";
	}

	public String getStatusId() {
		return statusId;
	}
	
	public String getText() {
		return text;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getAuthorId() {
		return authorId;
	}
	
	public long getTime() {
		return time;
	}
	
	
}
