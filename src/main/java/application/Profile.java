/*
 * Holds one user's profile as five strings that are fixed at construction and read through
 * getters; toString and print render the fields separated by spaces.
 */
package application;

import java.io.Serializable;
import java.net.URI;

/** Profile class to wrap up profile information
 */
public class Profile implements Serializable {
	private static final long serialVersionUID = 201007242142L;
	
	private String userId;
	private String username;
	private String location;
	private String web;
	private String bio;

	public Profile(String userId, String username, String location, String web, String bio) {
		this.userId = userId;
		this.username = username;
		this.location = location;
		this.web = web;
		this.bio = bio;
	}
	
	/**
	 * The numeric id becomes its decimal string, e.g. 42L gives "42", and a null URI becomes an
	 * empty string, so web is never null when this constructor is used.
	 */
	public Profile(long userId, String username, String location, URI web, String bio) {
		this.userId = String.valueOf(userId);
		this.username = username;
		this.location = location;
		if(web != null)
			this.web = web.toString();
		else
			this.web = "";
		this.bio = bio;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return username;
	}
	
	public String getWeb() {
		return web;
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getBio() {
		return bio;
	}
	
	@Override
	public String toString() {
		// The fields are joined by single spaces and end with a newline; a null field prints as
		// "null".
		return userId + " " + username + " " + 
			location + " " + web + " " + bio + "\n";
	}
	
	public void print() {
		System.out.println("----" + userId + " " + username + " " + 
				location + " " + web + " " + bio);
	}
}
