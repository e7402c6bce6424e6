/*
 * Example: logs in, prints the buddy list by group, then presence, instant messages and chat lines
 * as they come; given a buddy's ID, opens a chat with it and sends a line. Stop it with Ctrl+C.
 *
 *   java -Dnatelib.server=127.0.0.1 -cp target/classes:target/test-classes example.BuddyChat \
 *        <id> <password> [<buddy id> [<line>]]
 */
package example;

import zalnetra.natelib.NateonMessenger;
import zalnetra.natelib.SwitchBoardSession;
import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.entity.NateGroup;
import zalnetra.natelib.event.NateAdapter;
import zalnetra.natelib.msg.InstanceMessage;
import zalnetra.natelib.msg.MimeMessage;

public class BuddyChat {
	public static void main(String[] args) throws Exception {
		NateonMessenger nate = new NateonMessenger();
		nate.addNateListener(new NateAdapter() {
			public void loginError(String reason) {
				System.out.println("login failed: " + reason);
			}

			public void buddyListInit(GroupList glist) {
				for (NateGroup g : glist.getList()) {
					System.out.println("[" + g.getName() + "]");
					for (NateFriend f : g.getList())
						System.out.println("  " + f.getNameNick() + " " + f.getNateID() + " " + f.getStatus());
				}
			}

			public void buddyModified(NateFriend f) {
				System.out.println(f.getNateID() + " is " + f.getStatus());
			}

			public void instanceMessageReceived(InstanceMessage im) {
				System.out.println("message from " + im.getFriend().getNateID() + ": " + im.getText());
			}

			public void chatMessageReceived(SwitchBoardSession session, NateFriend from, MimeMessage msg) {
				System.out.println("chat " + msg.getType() + " " + msg.getSender() + ": " + msg.getMessage());
			}
		});
		if (!nate.login(args[0], args[1]))
			System.exit(1);
		System.out.println("logged in as " + nate.getOwner().getNameNick());
		if (args.length > 2) {
			SwitchBoardSession chat = nate.getNS().procOpenChat(args[0], args[2]);
			for (int i = 0; i < 100 && chat.getFriendCount() == 0; i++)
				Thread.sleep(100);
			System.out.println("sent: " + chat.sendMessage(args.length > 3 ? args[3] : "hello"));
		}
	}
}
