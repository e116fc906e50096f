/* Stand-in for the status server that evnotor.EvnoTor talks to, which can't be had here. */
package statusserver;

import application.Status;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.LinkedList;

import servermsg.RequestRecentUpdates;
import servermsg.RequestUploadStatus;
import servermsg.ResponseAcknowledgement;
import servermsg.ResponseRecentUpdates;
import servermsg.ServerMessage;

/**
 * Keeps the uploaded statuses in memory. On port P it answers a RequestRecentUpdates with the
 * statuses uploaded after its update time; on port P+1 it stores a RequestUploadStatus and
 * acknowledges it with its text. One request a connection, in Java object streams.
 */
public class StatusServer {
	private LinkedList<Status> statuses = new LinkedList<Status>();

	public StatusServer(int port) throws IOException {
		listen(new ServerSocket(port));
		listen(new ServerSocket(port + 1));
	}

	private void listen(ServerSocket server) {
		new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					ObjectOutputStream os = new ObjectOutputStream(s.getOutputStream());
					os.flush();
					ServerMessage request = (ServerMessage) new ObjectInputStream(s.getInputStream()).readObject();
					os.writeObject(answer(request));
					os.flush();
				} catch (IOException | ClassNotFoundException e) {
					System.out.println(e);
				}
			}
		}).start();
	}

	private synchronized ServerMessage answer(ServerMessage request) {
		long now = Calendar.getInstance().getTimeInMillis();
		String uid = request.getUserId();
		if (request instanceof RequestUploadStatus) {
			String text = ((RequestUploadStatus) request).getText();
			long t = request.getSendTime();
			statuses.add(new Status(uid + t, text, uid, uid, t));
			System.out.println(uid + " uploaded: " + text);
			return new ResponseAcknowledgement(uid, now, now, text);
		}
		LinkedList<Status> newer = new LinkedList<Status>();
		for (Status st : statuses)
			if (st.getTime() > ((RequestRecentUpdates) request).getUpdateTime())
				newer.add(st);
		return new ResponseRecentUpdates(uid, now, now, newer);
	}

	/**
	 * @param args the port for updates, 5000 when none is given; uploads go to the next one
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
		new StatusServer(port);
		System.out.println("status server on ports " + port + " and " + (port + 1));
	}
}
