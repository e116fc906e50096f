/*
 * Client that sends status requests to one of several servers listed in a local config file, using
 * Java object serialization over a fresh TCP socket for each call. requestRecentUpdates and
 * uploadStatus stamp a request with the user id and the current time, then hand it to sendRequest.
 * sendRequest picks the server, writes the request, reads exactly one reply through a class filter
 * and passes both to the optional recorder. Any failure inside sendRequest yields null, which both
 * public methods pass on to their callers.
 */
package evnotor;

import application.Profile;
import application.Status;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Calendar;

import servermsg.RequestRecentUpdates;
import servermsg.RequestUploadStatus;
import servermsg.ResponseAcknowledgement;
import servermsg.ResponseRecentUpdates;
import servermsg.ServerMessage;

import toolbox.TrafficAnalysisRecorder;

public class EvnoTor {

	/**
	 * Used as the random range: Math.random()*4 truncates to 0..3, so only the first four lines of
	 * the config file can ever be picked.
	 */
	private static final double NUM_SERVERS = 4;
	/**
	 * Relative to the working directory; each line is expected as "port@host".
	 */
	private static final String SERVER_SELECTION = "./server_config";
	/**
	 * Filter pattern: classes in the listed packages are accepted and the trailing "!*" rejects
	 * every other class during deserialization.
	 */
	private static final String RESPONSE_CLASSES = "servermsg.*;application.*;java.lang.*;java.util.*;!*";
	private Profile userProfile;
	/**
	 * Null means sendRequest records no traffic.
	 */
	private TrafficAnalysisRecorder trafficRecorder = null;

	public EvnoTor(Profile up){
		this.userProfile = up;
	}

	public EvnoTor(Profile up, TrafficAnalysisRecorder recorder){
		this(up);
		this.trafficRecorder = recorder;
	}

	public Status[] requestRecentUpdates(long updatetime){
		long t = Calendar.getInstance().getTimeInMillis();
		RequestRecentUpdates request = new RequestRecentUpdates(this.userProfile.getUserId(), t, t, 1, null, updatetime);
		// A null reply casts without error, but a reply of another ServerMessage type throws
		// ClassCastException here, outside sendRequest's catch.
		ResponseRecentUpdates response = (ResponseRecentUpdates)this.sendRequest(request);
		return this.getStatusesFromRequestMsg(response);

	}

	private Status[] getStatusesFromRequestMsg(ResponseRecentUpdates response){
		if(response == null) return null;
		return response.getStatusArray();
	}

	/**
	 * Returns the acknowledgement text, or null when the exchange failed.
	 */
	public String uploadStatus(String text){
		long t = Calendar.getInstance().getTimeInMillis();
		RequestUploadStatus request = new RequestUploadStatus(this.userProfile.getUserId(), t, t, text);
		ResponseAcknowledgement response = (ResponseAcknowledgement)this.sendRequest(request);
		if(response == null) return null;
		return response.getText();
	}

	private ServerMessage sendRequest(ServerMessage request){
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		ServerMessage response = null;
		Socket socket = null;

		try(BufferedReader servInput = new BufferedReader(new FileReader(SERVER_SELECTION))){
			// pick one of the configured servers at random
			int lineNum = (int)(Math.random()*NUM_SERVERS);
			String servLine = null;
			// Counts lineNum down once per skipped line, so lineNum 2 skips two lines and stops on
			// the third.
			while((servLine=servInput.readLine()) != null){
				if(lineNum == 0){
					servLine = servLine.trim();
					break;
				}
				lineNum--;
			}
			// For "5000@host", split[0] gives port 5000 and split[1] the host; an upload then
			// connects to port 5001.
			String[] split = servLine.split("@");
			int port = Integer.valueOf(split[0]);
			if(request instanceof RequestUploadStatus)
				port += 1;
			socket = new Socket(split[1], port);
			// The output stream is built first because the ObjectInputStream constructor blocks
			// until it reads the peer's stream header.
			oos = new ObjectOutputStream(socket.getOutputStream());
			ois = new ObjectInputStream(socket.getInputStream());
			// The filter must be installed before the first readObject to take effect.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RESPONSE_CLASSES));

			oos.writeObject(request);
			// Flushing pushes the request out before the thread blocks waiting on the reply.
			oos.flush();
			if (this.trafficRecorder != null) {
				trafficRecorder.record(request);
			}
			response = (ServerMessage)ois.readObject();
			if (this.trafficRecorder != null) {
				trafficRecorder.record(response);
			}
			oos.close();
			ois.close();

		} catch (Exception e){
			// Any exception, including filter rejection or a malformed config line, leaves
			// response null.
			System.out.println(e.getMessage());
		} finally {
			// closing the socket closes its streams too, also when the write or read failed
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
		return response;
	}
}
