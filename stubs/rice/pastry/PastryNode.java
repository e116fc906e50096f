/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.pastry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.mpisws.p2p.transport.exception.NodeIsFaultyException;

import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.DeliveryNotification;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.MessageReceipt;
import rice.p2p.commonapi.Node;
import rice.p2p.commonapi.RouteMessage;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.MessageDeserializer;
import rice.p2p.commonapi.rawserialization.RawMessage;
import rice.p2p.util.rawserialization.DataInputBuffer;
import rice.p2p.util.rawserialization.DataOutputBuffer;

/**
 * A node of the ring. It listens on TCP and knows every other member: a joining node gets the
 * member list from its boot node and sends its own list to each member, and a node that learns
 * of a new member sends it its list, so that nodes joining at once through different members
 * still all meet. A routed message goes in one hop to the member whose id is closest to the key.
 * Every connection carries one frame and its answer.
 */
public class PastryNode implements Node {
	private static final byte JOIN = 1, MEMBERS = 2, LEAVE = 3, ROUTE = 4, DIRECT = 5;
	private static final int TIMEOUT = 5000;

	private Id id;
	private NodeHandle localHandle;
	private Environment environment;
	private ServerSocket server;
	// the application's callbacks run here, one at a time
	private ExecutorService inbox = Executors.newSingleThreadExecutor(r -> daemon(r));
	private Set<NodeHandle> members = ConcurrentHashMap.newKeySet();
	private PastryEndpoint endpoint;
	private volatile boolean ready, joinFailed, destroyed;
	private String joinFailedReason;

	public PastryNode(Id id, InetAddress bindAddress, int port, Environment env) throws IOException {
		this.id = id;
		environment = env;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(bindAddress, port));
		localHandle = new NodeHandle(id, bindAddress.getHostAddress(), port, System.nanoTime());
		// not a daemon: a live node keeps its program running
		new Thread(this::accept, "node " + id).start();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	public Endpoint buildEndpoint(Application application, String instance) {
		endpoint = new PastryEndpoint(application);
		return endpoint;
	}

	/**
	 * Joins the ring of the node at the address, or starts a ring when it is this node's own. It
	 * joins in the background: isReady or joinFailed turns true, and waiters on this node are
	 * woken then.
	 */
	public void boot(InetSocketAddress bootAddress) {
		new Thread(() -> join(bootAddress)).start();
	}

	private void join(InetSocketAddress bootAddress) {
		List<NodeHandle> list = new ArrayList<NodeHandle>();
		if (!bootAddress.equals(server.getLocalSocketAddress())) {
			try (Socket s = open(bootAddress)) {
				DataOutputBuffer out = output(s);
				out.writeByte(JOIN);
				localHandle.serialize(out);
				out.flush();
				list = readHandles(input(s));
			} catch (IOException e) {
				joinFailedReason = "no answer from " + bootAddress + ": " + e;
				joinFailed = true;
			}
		}
		tell(add(list));
		ready = !joinFailed;
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isReady() {
		return ready;
	}

	public boolean joinFailed() {
		return joinFailed;
	}

	public String joinFailedReason() {
		return joinFailedReason;
	}

	public Id getId() {
		return id;
	}

	public NodeHandle getLocalNodeHandle() {
		return localHandle;
	}

	/**
	 * 1 for this node and the members it knows alive, 3 for any other handle.
	 */
	public int getLiveness(NodeHandle handle) {
		return handle.equals(localHandle) || members.contains(handle) ? NodeHandle.LIVENESS_ALIVE : NodeHandle.LIVENESS_DEAD;
	}

	/**
	 * Tells the members that this node leaves and frees its port.
	 */
	public synchronized void destroy() {
		if (destroyed)
			return;
		destroyed = true;
		ready = false;
		for (NodeHandle h : members) {
			try (Socket s = open(h.getAddress())) {
				DataOutputBuffer out = output(s);
				out.writeByte(LEAVE);
				localHandle.serialize(out);
				out.flush();
				input(s).readBoolean();
			} catch (IOException e) {
			}
		}
		try {
			server.close();
		} catch (IOException e) {
		}
		inbox.shutdown();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				daemon(() -> receive(s)).start();
			} catch (IOException e) {
			}
		}
	}

	private void receive(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(TIMEOUT);
			DataInputBuffer in = input(s);
			DataOutputBuffer out = output(s);
			byte kind = in.readByte();
			if (kind == JOIN) {
				NodeHandle joiner = NodeHandle.build(in);
				List<NodeHandle> list = known();
				members.add(joiner);
				writeHandles(out, list);
				out.flush();
			} else if (kind == MEMBERS) {
				List<NodeHandle> added = add(readHandles(in));
				out.writeBoolean(true);
				out.flush();
				tell(added);
			} else if (kind == LEAVE) {
				members.remove(NodeHandle.build(in));
				out.writeBoolean(true);
				out.flush();
			} else {
				Id target = Id.build(in);
				NodeHandle sender = NodeHandle.build(in);
				short type = in.readShort();
				int priority = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				// a message sent to a handle is taken only by a node of that id
				boolean taken = kind == ROUTE || target.equals(id);
				out.writeBoolean(taken);
				out.flush();
				if (taken)
					inbox.execute(() -> arrive(kind == ROUTE, target, new Route(type, priority, sender, body)));
			}
		} catch (IOException | RejectedExecutionException e) {
		}
	}

	// runs in the inbox: a routed message is forwarded, then delivered
	private void arrive(boolean forward, Id key, Route message) {
		if (endpoint == null || !endpoint.registered)
			return;
		try {
			if (forward && !endpoint.application.forward(message))
				return;
			Message m = message.getMessage(endpoint.deserializer);
			if (m != null)
				endpoint.application.deliver(key, m);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// adds the handles that are new members and returns them
	private List<NodeHandle> add(List<NodeHandle> list) {
		List<NodeHandle> added = new ArrayList<NodeHandle>();
		for (NodeHandle h : list)
			if (!h.getId().equals(id) && members.add(h))
				added.add(h);
		return added;
	}

	// sends this node's list to each new member
	private void tell(List<NodeHandle> added) {
		for (NodeHandle h : added) {
			try (Socket s = open(h.getAddress())) {
				DataOutputBuffer out = output(s);
				out.writeByte(MEMBERS);
				writeHandles(out, known());
				out.flush();
				input(s).readBoolean();
			} catch (IOException e) {
				members.remove(h);
			}
		}
	}

	private List<NodeHandle> known() {
		List<NodeHandle> list = new ArrayList<NodeHandle>(members);
		list.add(localHandle);
		return list;
	}

	private NodeHandle closest(Id key) {
		NodeHandle best = null;
		BigInteger bestDistance = null;
		for (NodeHandle h : known()) {
			BigInteger d = h.getId().distance(key);
			int c = best == null ? -1 : d.compareTo(bestDistance);
			if (c < 0 || (c == 0 && h.getId().compareTo(best.getId()) < 0)) {
				best = h;
				bestDistance = d;
			}
		}
		return best;
	}

	// sends a message frame; true when the node took it
	private boolean send(byte kind, NodeHandle to, Id target, RawMessage message) {
		try (Socket s = open(to.getAddress())) {
			byte[] body = bytes(message);
			DataOutputBuffer out = output(s);
			out.writeByte(kind);
			target.serialize(out);
			localHandle.serialize(out);
			out.writeShort(message.getType());
			out.writeInt(message.getPriority());
			out.writeInt(body.length);
			out.write(body, 0, body.length);
			out.flush();
			return input(s).readBoolean();
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] bytes(RawMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputBuffer out = new DataOutputBuffer(bytes);
		message.serialize(out);
		out.flush();
		return bytes.toByteArray();
	}

	private static Socket open(InetSocketAddress address) throws IOException {
		Socket s = new Socket();
		s.connect(address, TIMEOUT);
		s.setSoTimeout(TIMEOUT);
		return s;
	}

	private static DataInputBuffer input(Socket s) throws IOException {
		return new DataInputBuffer(new BufferedInputStream(s.getInputStream()));
	}

	private static DataOutputBuffer output(Socket s) throws IOException {
		return new DataOutputBuffer(new BufferedOutputStream(s.getOutputStream()));
	}

	private static List<NodeHandle> readHandles(InputBuffer in) throws IOException {
		int n = in.readInt();
		List<NodeHandle> list = new ArrayList<NodeHandle>();
		for (int i = 0; i < n; i++)
			list.add(NodeHandle.build(in));
		return list;
	}

	private static void writeHandles(DataOutputBuffer out, List<NodeHandle> list) throws IOException {
		out.writeInt(list.size());
		for (NodeHandle h : list)
			h.serialize(out);
	}

	// a message on its way: the object on the sending node, its bytes on the receiving one
	private static class Route implements RouteMessage {
		private Message message;
		private short type;
		private int priority;
		private NodeHandle sender;
		private byte[] body;

		Route(Message message) {
			this.message = message;
		}

		Route(short type, int priority, NodeHandle sender, byte[] body) {
			this.type = type;
			this.priority = priority;
			this.sender = sender;
			this.body = body;
		}

		public Message getMessage(MessageDeserializer deserializer) throws IOException {
			if (body != null) {
				message = deserializer.deserialize(new DataInputBuffer(new ByteArrayInputStream(body)), type, priority, sender);
				body = null;
			}
			return message;
		}

		public void setMessage(Message message) {
			this.message = message;
			body = null;
		}
	}

	private class PastryEndpoint implements Endpoint {
		private Application application;
		private MessageDeserializer deserializer;
		private volatile boolean registered;

		PastryEndpoint(Application application) {
			this.application = application;
		}

		public MessageReceipt route(rice.p2p.commonapi.Id key, Message message, rice.p2p.commonapi.NodeHandle hint) {
			return route(key, message, hint, null);
		}

		public MessageReceipt route(rice.p2p.commonapi.Id key, Message message, rice.p2p.commonapi.NodeHandle hint,
				DeliveryNotification dn) {
			MessageReceipt receipt = new MessageReceipt() {
			};
			if (destroyed)
				return receipt;
			if (key == null) {
				NodeHandle to = (NodeHandle) hint;
				if (send(DIRECT, to, to.getId(), (RawMessage) message)) {
					if (dn != null)
						dn.sent(receipt);
				} else if (dn != null) {
					dn.sendFailed(receipt, new NodeIsFaultyException(to));
				}
				return receipt;
			}
			Route route = new Route(message);
			if (!application.forward(route))
				return receipt;
			RawMessage raw = (RawMessage) route.message;
			while (true) {
				NodeHandle to = closest((Id) key);
				if (to == localHandle) {
					try {
						Route here = new Route(raw.getType(), raw.getPriority(), localHandle, bytes(raw));
						inbox.execute(() -> arrive(false, (Id) key, here));
					} catch (IOException | RejectedExecutionException e) {
						e.printStackTrace();
					}
					break;
				}
				if (send(ROUTE, to, (Id) key, raw))
					break;
				members.remove(to);
			}
			if (dn != null)
				dn.sent(receipt);
			return receipt;
		}

		public void setDeserializer(MessageDeserializer deserializer) {
			this.deserializer = deserializer;
		}

		public MessageDeserializer getDeserializer() {
			return deserializer;
		}

		public void register() {
			registered = true;
		}

		public Environment getEnvironment() {
			return environment;
		}

		public rice.p2p.commonapi.Id getId() {
			return id;
		}

		public rice.p2p.commonapi.Id readId(InputBuffer buf, short type) throws IOException {
			return Id.build(buf);
		}

		public rice.p2p.commonapi.NodeHandle readNodeHandle(InputBuffer buf) throws IOException {
			return NodeHandle.build(buf);
		}
	}
}
