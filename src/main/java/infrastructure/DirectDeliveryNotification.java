package infrastructure;

import application.Cuckoo;

import java.util.Calendar;

import message.CuckooMsg;
import message.DirectUpdateStatusMsg;
import message.GossipFeedbackMsg;
import message.GossipUpdateStatusMsg;
import message.ReqNodeHandleMsg;

import org.mpisws.p2p.transport.exception.NodeIsFaultyException;

import rice.p2p.commonapi.DeliveryNotification;
import rice.p2p.commonapi.MessageReceipt;

import toolbox.Mailbox;

/**
 * 
 * A class for Cuckoo nodes to track message delivering status.
 * 
 *
 */
public class DirectDeliveryNotification implements DeliveryNotification {

	/**
	 * All four fields are fixed at construction; one notification tracks exactly one message to
	 * one receiver.
	 */
	private Mailbox mailbox;
	private String userId;
	private Cuckoo cuckoo;
	private CuckooMsg msg;

	/**
	 * Constructor.
	 * @param mb the mailbox buffer
	 * @param uid the user id of the receiving user
	 * @param cuc the corresponding Cuckoo node
	 * @param mg the to-be-delivered message
	 */
	public DirectDeliveryNotification(Mailbox mb, String uid, Cuckoo cuc,
			CuckooMsg mg) {
		mailbox = mb;
		userId = uid;
		cuckoo = cuc;
		msg = mg;
	}

	public void sendFailed(MessageReceipt receipt, Exception ex) {
		// Runs on every failure, before the message is buffered and the lookup is rerouted.
		cuckoo.deleteNodeHandle(userId);
		// Only a faulty-node failure keeps the message for later delivery; any other exception
		// leads to rerouting alone.
		if (ex instanceof NodeIsFaultyException) {
			// keep the message in the mailbox for later delivery
			mailbox.add2mailbox(userId, msg);
		}
		// Degree-of-gossip codes: 0 is a direct update, 1 a gossiped update and 2 gossip feedback.
		// Any other message type keeps -1 and a null author.
		int DoG = -1;
		String authorId = null;
		if (msg instanceof DirectUpdateStatusMsg) {
			DoG = 0;
			authorId = msg.getFromUserId();
		} else if (msg instanceof GossipUpdateStatusMsg) {
			DoG = 1;
			// For gossip, the author is the status writer, who may differ from the forwarding
			// sender.
			authorId = ((GossipUpdateStatusMsg) msg).getAuthorId();
		} else if (msg instanceof GossipFeedbackMsg) {
			DoG = 2;
			authorId = msg.getFromUserId();
		}

		// Looks up the receiver again by the Id derived from its user id. The original ids are
		// carried along with this node's handle, the current time and the Bloom filter.
		cuckoo.reroute(Cuckoo.getIdFromString(userId), new ReqNodeHandleMsg(
				msg.getFrom(), msg.getTo(), msg.getFromUserId(), msg
						.getToUserId(), cuckoo.getNodeHandle(), Calendar
						.getInstance().getTimeInMillis(), cuckoo
						.getBloomFilter(), DoG, authorId), null);
	}

	/**
	 * Success is credited only for status updates; every other message type is ignored here.
	 */
	public void sent(MessageReceipt receipt) {
		if (msg instanceof GossipUpdateStatusMsg) {
			cuckoo.increaseGossipSent(((GossipUpdateStatusMsg) msg)
					.getStatusId());
			// If the sender wrote the status, the receiver counts as a follower. Otherwise the
			// message is relayed gossip, and the author/receiver partnership is credited.
			if (msg.getFromUserId().compareTo(
					((GossipUpdateStatusMsg) msg).getAuthorId()) == 0) {
				cuckoo.increaseFollowerHealth(msg.getToUserId());
			} else {
				cuckoo.increasePartnerHealth(((GossipUpdateStatusMsg) msg)
						.getAuthorId(), msg.getToUserId());
			}
		} else if (msg instanceof DirectUpdateStatusMsg) {
			cuckoo.increaseFollowerHealth(msg.getToUserId());
		}
	}
}
