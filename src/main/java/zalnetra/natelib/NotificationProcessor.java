/*
 * Runs the notification-server side of a messenger client. It logs in through a dispatcher that
 * returns the notification host and port, loads the friend and group lists in blocking loops, and
 * then run() reads incoming lines and hands each to a handler by its leading command. The handlers
 * update friendMap, uidFriendMap, friendlist and grouplist and fire events on nate. Some requests
 * are paired with later replies through shared fields: pendingFriend and pendingGroupIndex for
 * adds, pendingRequests for relayed file receives and new groups, and ressResponse for
 * procOpenChat, which needs the run thread to be reading. The login methods must finish before
 * run() starts, because they create the maps and lists.
 */
package zalnetra.natelib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import zalnetra.natelib.entity.FriendList;
import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.entity.NateGroup;
import zalnetra.natelib.ftp.FileRecver;
import zalnetra.natelib.msg.InstanceMessage;
import zalnetra.natelib.msg.Message;
import zalnetra.natelib.util.JVNTool;
import zalnetra.natelib.util.MsgUtil;
import zalnetra.natelib.util.PasswordEncryptor;

public class NotificationProcessor extends AbstractProcessor {

	/**
	 * Holds the last line read; every read in the login loops and in run() overwrites it.
	 */
	protected String currentMessage = null;
	
	/**
	 * Comes from the system property natelib.server when it is set; only Login uses it, since
	 * Login_via_jvn takes its server from the JVNTool.
	 */
	private final String serverAddress = System.getProperty("natelib.server", "203.226.253.91");
	private Message responseMessage = new Message();
	/**
	 * Set by run() and cleared on KILL or a failed login; updateFriendStatus also checks it, so
	 * INFY lines during login change friendlist without firing events.
	 */
	public boolean isRunning = false;	
	public boolean isFriendReady = false;
	public boolean isGroupReady = false;

	/**
	 * Keyed by NateID, while uidFriendMap is keyed by uid; finishLogin creates both only outside
	 * SMS mode, so they stay null in SMS mode.
	 */
	public HashMap<String,NateFriend> friendMap = null;
	private HashMap<String,NateFriend> uidFriendMap = null;
	
	public FriendList friendlist = null;
	public GroupList grouplist = null;
	
	public NateFriend tempFriend = null;
	/**
	 * Written by the run thread when a RESS line arrives, then read and cleared by procOpenChat on
	 * the caller's thread; volatile lets the polling loop see the write.
	 */
	private volatile String ressResponse = null;
	
	/**
	 * Friends from LIST entries with flag 0001; run() fires fireWhoAddme for one entry per loop
	 * pass and then removes it.
	 */
	private ArrayList<NateFriend> newAddList = new ArrayList<NateFriend>();
	/**
	 * Two kinds of key are used: a transaction-id string whose value is a deferred REQC RES body,
	 * and the fixed key ADDG whose value is a group name waiting for its ADDG reply.
	 */
	protected Hashtable<String,String> pendingRequests = new Hashtable<String,String>();
	/**
	 * Set by requestAdd and handleAddBuddy; read by handleAddResponse, and by handleNickNotify for
	 * ids that are not yet in friendMap.
	 */
	private NateFriend pendingFriend = null;
	private int pendingGroupIndex = 0;
	private boolean readEnabled = true;
	/**
	 * Counter sent as the first argument of RENG, RMVG, MVBG and ADDG; it is separate from trid.
	 */
	private int requestCounter = 0;	
	
	public int getTrid() {
		return trid;
	}

	public NotificationProcessor(NateonMessenger nate) {
		this.nate = nate;
		super.setTypeId(1);
	}

	public boolean Login(String id, String pass) {
		return Login(id, pass, false);
	}
	
	/**
	 * Resets trid to 1 and connects to the dispatcher on port 5004. It sends PVER, AUTH and REQS
	 * and discards the first two replies, then reconnects to the host and port found in tokens 3
	 * and 4 of the REQS reply.
	 */
	private void negotiateSession(String id, String pass, boolean isEncPass) throws IOException {
		String[] tmp;
		trid = 1;
		
		connect(serverAddress, 5004);
		sendCommand("PVER", "3.615 3.0");
		currentMessage = receiveRaw();		
		sendCommand("AUTH", "DES");
		currentMessage = receiveRaw();
		sendCommand("REQS", "DES " + id);
		currentMessage = receiveRaw();
		responseMessage.SetMessage(currentMessage, getTrid());
		tmp = currentMessage.split(" ");
		host = tmp[3];		
		int noti_port = Integer.parseInt(tmp[4]);
		connect(host, noti_port);		
	}

	/**
	 * When isEncPass is false, the hash is the MD5 of pass followed by either
	 * PasswordEncryptor.getID(id), for ids with the tested domain suffix, or the whole id. When
	 * isEncPass is true, pass is sent as it is.
	 */
	private boolean finishLogin(String id, String pass, boolean isEncPass)
			throws IOException {
		String encpass = null;		
		if (isEncPass)
			encpass = pass;
		else {
			if (id.endsWith("@nate.com"))
				encpass = PasswordEncryptor.getMD5String(pass
					.concat(PasswordEncryptor.getID(id)));
			else
				encpass = PasswordEncryptor.getMD5String(pass
					.concat(id));
		}
		sendCommand("LSIN", id + " " + encpass + " MD5 3.615 UTF8");
		currentMessage = receiveRaw();
		try {
			// A 301 reply is turned into an exception so the same catch handles it and a malformed
			// reply: interrupt, disconnect, fire a login error and return false.
			if (currentMessage.startsWith("301"))
				throw (new Exception("로그인 실패"));
			NateFriend ownerFriend = null;
			
			String[] tmp = currentMessage.split(" ");
			// The LSIN reply needs at least eight tokens: tokens 2 to 5 build the owner and token
			// 7 is the ticket. A shorter reply throws and goes to the catch.
			ownerFriend = new NateFriend(id, tmp[2], tmp[3], tmp[4], tmp[5]);			
			nate.setTicket(tmp[7]);

			ownerFriend.setStatus(nate.initialStatus);
			nate.setOwner(ownerFriend);

		} catch (Exception ex) {
			this.interrupt();
			disconnect();
			isRunning = false;
			nate.fireLoginError("로그인 실패");
			return false;
		}
		if (! NateonMessenger.isSMSmode) {
			friendlist = new FriendList();
			friendMap = new HashMap<String,NateFriend>();
			uidFriendMap = new HashMap<String,NateFriend>();
			sendCommand("LIST", null);
			// Lines that are not LIST replies to the last transaction id (trid - 1) are dropped.
			// The loop ends when processFriendList reaches the last index, or when it throws, for
			// example on a short line.
			while (!isFriendReady) {
				currentMessage = receive();
				try {
					if (currentMessage.startsWith("LIST " + (trid - 1)))
						processFriendList(currentMessage);
	
				} catch (Exception ex) {
					isFriendReady = true;
				}	
			}
			grouplist = new GroupList();
			sendCommand("GLST", "0");
	
			// Only GLST lines with more than four tokens are parsed, and INFY lines still update
			// statuses; other lines are dropped. This loop ends only when processGroupList sees
			// the last index.
			while (!isGroupReady) {				
				currentMessage = receive();
				if (currentMessage.startsWith("GLST ")&& currentMessage.split(" ").length>4) {
					processGroupList(currentMessage);
				} else if (currentMessage.startsWith("INFY ")) {
					updateFriendStatus(currentMessage);
				}
			}
			// Friends still in friendlist at this point were never assigned to a group, so they go
			// into one extra group.
			grouplist.sortGroup();
			if (friendlist.count() > 0)
				addUngroupedFriends();
			nate.fireLoginComplete();
			nate.fireBuddyListInit(grouplist);
			// A hidden login routes status X through nate; otherwise the initial status is sent
			// with this class's setMyStatus.
			if (NateonMessenger.hiddenLogin)
				nate.setMyStatus("X");
			else
				setMyStatus(nate.initialStatus);			
		} else
			nate.fireLoginComplete();
		
		return true;
	}
	
	/**
	 * An IOException from either step prints the trace, fires "error : Login" and returns false;
	 * finishLogin reports its own failures itself.
	 */
	public boolean Login(String id, String pass, boolean isEncPass) {
		try {
			negotiateSession(id, pass, isEncPass);
			return finishLogin(id, pass, isEncPass);
		} catch (IOException ex) {
			ex.printStackTrace();
			nate.fireLoginError("error : Login");
			return false;
		}
	}
	
	/**
	 * Same handshake as negotiateSession, but the server, port and version come from jvn, and an
	 * extra PORT command is sent. If the REQS reply does not start with REQS, the text after its
	 * first six characters becomes the login error. Any exception only prints and returns false.
	 */
	public boolean Login_via_jvn(JVNTool jvn, String ver, String id, String pass, boolean isEncPass) {
		try {			
			trid = 1;
			connect(jvn.getServer(), jvn.getPort());
			sendCommand("PVER", ver);
			currentMessage = receiveRaw();
			sendCommand("AUTH", "DES");
			currentMessage = receiveRaw();
			sendCommand("PORT", jvn.getPorts());
			currentMessage = receiveRaw();
			sendCommand("REQS", "DES " + id);
			currentMessage = receiveRaw();
			responseMessage.SetMessage(currentMessage, getTrid());
			if (currentMessage.startsWith("REQS")) {
				String[] tmp = currentMessage.split(" ");
				connect(tmp[3], Integer.parseInt(tmp[4]));
				return finishLogin(id, pass, isEncPass);
			} else {
				nate.fireLoginError(currentMessage.substring(6));
				return false;
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Token 2 is the entry index, token 3 the total count and token 4 the flag. A flag that starts
	 * or ends with 1, other than 0011, builds a friend from tokens 4 to 17 and registers it. Flag
	 * 0001 is also queued in newAddList. Example: "LIST 5 9 10 ..." gives 9 + 1 == 10, so
	 * isFriendReady becomes true.
	 */
	private void processFriendList(String s) throws Exception {
		String[] tmp = s.split(" ");		
		// null을 발견하면 예외 발생, 친구 목록 다 읽은 걸로 처리.
		if (tmp[4].startsWith("1") || tmp[4].endsWith("1")) {
			if (!tmp[4].equals("0011")) {
				tempFriend = new NateFriend(tmp[4], tmp[5], tmp[6],tmp[7], 
						tmp[8], tmp[9], tmp[10], tmp[11], tmp[12], tmp[13],
						tmp[14], tmp[15], tmp[16], tmp[17]);
				friendlist.add(tempFriend);
				friendMap.put(tempFriend.getNateID(), tempFriend);
				uidFriendMap.put(tempFriend.getUid(), tempFriend);
			}
		}
		if(tmp[4].equals("0001"))
			newAddList.add(tempFriend);
		MsgUtil.println(friendlist.count() + "<<<" + s);
		if (Integer.parseInt(tmp[2]) + 1 == Integer.parseInt(tmp[3])) {
			isFriendReady = true;
		}
		if(tmp[4].equals("0011")||tmp[4].equals("0101")){
			
		}
	}

	/**
	 * A line with more than seven tokens defines a group: token 5 is its flag, token 6 its number
	 * and index, and token 7 its name, so only the first word of the name is kept. A line with
	 * exactly seven tokens moves friend token 5 from friendlist into group token 6. Example: the
	 * sample line below has eight tokens and index 0 of count 1, so 0 + 1 == 1 ends loading.
	 */
	private void processGroupList(String s) throws IOException {
		MsgUtil.println(s);
		String[] tmp = s.split(" ");
		// GLST 0005 0 1 1 Y 0 업무
		if (tmp.length > 7) {
			grouplist.add(Integer.parseInt(tmp[6]), new NateGroup(tmp[5], tmp[6],
					tmp[7])); 

		} else if (tmp.length > 6) {
			tempFriend = friendlist.find(tmp[5]);
			if (tempFriend!=null){
				grouplist.addFriend(Integer.parseInt(tmp[6]), tempFriend);
				friendlist.remove(tempFriend);
			}
		}
		if (Integer.parseInt(tmp[2]) + 1 == Integer.parseInt(tmp[3])) {
			isGroupReady = true;
		}
	}

	/**
	 * Adds a group at index grouplist.length() and drains every remaining friend from friendlist
	 * into it with popup.
	 */
	private void addUngroupedFriends() {
		int i = grouplist.length();
		grouplist.add(i, new NateGroup("Y", String.valueOf(i), "미분류"));
		while (friendlist.count() > 0) {
			tempFriend = friendlist.popup();
			grouplist.addFriend(i, tempFriend);
		}
	}

	/**
	 * INFY tokens: 2 is the id, 3 the status, and 4 to 6 are passed on to friendlist. The
	 * friendMap entry is updated and the event fired only while run() is active and the id is
	 * known.
	 */
	private void updateFriendStatus(String s) throws IOException {
		String[] tmp = s.split(" ");
		NateFriend fnd = friendMap.get(tmp[2]);
		friendlist.setFriendStatus(tmp[2], tmp[3], tmp[4], tmp[5], tmp[6]);
		if (isRunning && fnd != null) {
			fnd.setStatus(tmp[3]);
			nate.fireBuddyModified(fnd);//상태변경시 발생
		}
	}

	/**
	 * Online fires only when the previous status was F or X and the new one is O. Offline fires
	 * whenever the new status is F or X. Modified fires for every known friend, and unknown ids
	 * are only logged. Example: F to O fires online and modified, while any other status going to
	 * O fires only modified.
	 */
	private void handleStatusNotify(String s) throws IOException {
		boolean isfirst = false;
		String[] tmp = s.split(" ");
		NateFriend fnd = friendMap.get(tmp[2]);		
		if(fnd!=null){
			if (fnd.getStatus().equals("F") || fnd.getStatus().equals("X"))
				isfirst = true;
			fnd.setStatus(tmp[3]);
			if (tmp[3].equals("O") && isfirst)
				nate.fireUserOnline(fnd);
			if (tmp[3].equals("F") || tmp[3].equals("X"))
				nate.fireUserOffline(fnd);
			nate.fireBuddyModified(fnd);//상태변경시 발생
		}else{
			MsgUtil.errPrintln("---------------------\n"+s+"\n---------------------------");
		}
	}

	/**
	 * Token 3 of the header is the body length read by receiveBody, and the first CRLF line of the
	 * body picks the case. REQC lines are split on spaces and colons, and t[1] selects NEW, RES or
	 * FR.
	 */
	private void handleCtocMessage(String s) throws IOException {
		String[] tmp = s.split(" ");
		int len = Integer.parseInt(tmp[3]);
		
		s = this.receiveBody(len);
		MsgUtil.println("<<<CTOC:" + s);
		
		MsgUtil.println(s);
		String[] token = s.split("\r\n");
		if (token[0].equals("IMSG")) {
			InstanceMessage imsg = new InstanceMessage(s);
			NateFriend fnd = friendMap.get(tmp[2]);
			if (fnd==null)
				fnd = new NateFriend(tmp[2]);
			imsg.setFriend(fnd);
			nate.fireInstanceMessageReceived(imsg);
			
		} else if (token[0].startsWith("INVT")) {
			String[] tmp2 = token[0].split(" ");
			int code = Integer.parseInt(tmp2[3]);

			SwitchBoardSession ss = new SwitchBoardSession(nate, tmp2[2],//ip
					code, tmp2[4]);//port,tid
			nate.sessionList.add(ss);//add new session
		} else if (token[0].startsWith("REQC")) {
			// Unlike the other cases, this looks up the sender in grouplist.
			NateFriend fnd = grouplist.getFriend(tmp[2]);
			String[] t = token[0].split("[ :]");
			if (t[1].equals("NEW"))
				nate.filemgr.setSendFileNew(fnd, t);
			else if (t[1].equals("RES")) {
				boolean direct = !(nate.filemgr.isForceUseFR());
				FileRecver fr = nate.filemgr.recverOf(fnd, t);
				if (direct){
					nate.filemgr.startFileRecv(fr, true);
				}else{
					// The whole body is stored under the trid value read before REFR is sent;
					// handleFileRefresh finds it again by the second token of the REFR reply.
					pendingRequests.put(getTrid()+"",s);
					send("REFR", nate.getOwner().getNateID());
				}
			}else if (t[1].equals("FR"))
				nate.filemgr.setSendFileFR(fnd, t);
		}
	}

	/**
	 * REFR reply tokens: 1 is the key, 2 the host, 3 the port and 4 the FR value. Lines with an
	 * unknown key are ignored. Token 3 of the stored body, split on spaces, CR and LF, names the
	 * receiver.
	 */
	private void handleFileRefresh(String s) {
		String[] tmp = s.split(" ");
		String reqc = pendingRequests.get(tmp[1]);
		if (reqc == null)
			return;
		String[] t = reqc.split("[ \n\r]");
		MsgUtil.prints(t);
		FileRecver fr = nate.filemgr.getFileRecver(t[3]);
		fr.setFR(tmp[4]);
		fr.setNetwork(tmp[2],Integer.parseInt(tmp[3]));		
		nate.filemgr.startFileRecv(fr, false);
	}

	/**
	 * The event fires even when no friend was updated.
	 */
	private void handleNickNotify(String s) {
		String[] tmp = s.split(" ");
		NateFriend fnd = friendMap.get(tmp[2]);
		if (fnd==null)
			fnd = pendingFriend;
		if (fnd!=null)
			fnd.setNickName(tmp[3]);
		nate.fireBuddyListModified();

	}

	private void handleRemoveBuddy(String s) {
	}

	/**
	 * A three-token line is looked up by uid. Otherwise token 3 is the uid and token 4 the id.
	 * More than five tokens means another user added the owner: token 5 is the tag, with %0D%0A
	 * decoded to a newline and %20 to a space, and the new friend is appended to the last group.
	 */
	private void handleAddBuddy(String s) {
		String[] tmp = s.split(" ");//ADDB reg_no inner_id group
		boolean iswho = false;
		NateFriend fnd = null;
		
		if (tmp.length==3){//고유번호 있는 경우. 자기 동의하에...
			fnd = uidFriendMap.get(tmp[2]);
			nate.fireBuddyModified(fnd);
			return;
		}
		fnd = friendMap.get(tmp[4]);//이미 리스트에 있어도 ADD반응시는 갱신 안되므로 생성함.
		if (tmp.length > 5) {
			iswho = true;
			fnd = new NateFriend(tmp[4]);
			fnd.setTag(tmp[5].replaceAll("%0D%0A", "\n").replaceAll("%20", " "));
		}	
		if (fnd==null)
			fnd = new NateFriend(tmp[4]);
		fnd.setUid(tmp[3]);
		fnd.setNickName(fnd.getRealName());
		fnd.setFABR(true,"R");
		pendingFriend = fnd;//add시엔 별도 생성하므로 저장해둠.
		if (iswho) {
			int count = grouplist.count();
			grouplist.get(count-1).addList(fnd);
			nate.fireWhoAddme(fnd);
		}
		nate.fireBuddyListModified();
	}

	private void handleProfile(String s) {
		String[] tmp = s.split(" ");//NPRF reg_id reg_id FIPN empNo PON
		NateFriend fnd = friendMap.get(tmp[2]);
		if (fnd==null)
			fnd = new NateFriend(tmp[2]);
		fnd.setPhoneNumber(tmp[4]);
	}

	/**
	 * Reads the REJCT check from token 2, the uid from token 3 and the name from token 4. A
	 * rejection returns early and leaves pendingFriend as it was. An accepted friend joins group
	 * pendingGroupIndex and is registered under getID.
	 */
	private void handleAddResponse(String s) {
		String[] tmp = s.split(" ");//ADSB ACCPT ID UID GID
		NateFriend fnd = pendingFriend;
		if (fnd!=null) {
			if (tmp[2].equals("REJCT"))
				return;
			fnd.setUid(tmp[3]);
			fnd.setRealName(tmp[4]);
			grouplist.getGroup(pendingGroupIndex).addList(fnd);
			friendMap.put(fnd.getID(), fnd);//add응답시에만 맵에 추가.
			nate.fireBuddyListModified();
		}
	}

	/**
	 * Sends RESS and polls ressResponse until the whole second passes now + 5, so the wait is
	 * between four and five seconds. The run thread must be reading to fill ressResponse. Reply
	 * tokens from index 2 onward are sent to the partner after "INVT tid", and tokens 2 to 4 open
	 * the session. A timeout or any error returns null.
	 */
	public SwitchBoardSession procOpenChat(String tid, String partnerID) {
		try {
			String temp = "";
			int i;
			boolean answered = false;
			String[] tmp = null;
			sendCommand("RESS", null);
			
			long now = System.currentTimeMillis()/1000L;
			long time = now + 5;
			while (System.currentTimeMillis()/1000L < time) {
				if (ressResponse==null) continue;
				tmp = ressResponse.split(" ");

				ressResponse = null;
				answered = true;
				break;
			}
			
			if (!answered)
				throw new Exception("RESS TimeOut");
			temp = "INVT " + tid;
			for (i = 2; i < tmp.length; i++) {
				temp = temp + " " + tmp[i];
			}
			sendCTOC(partnerID, temp);
			SwitchBoardSession ss = new SwitchBoardSession(nate, tmp[2],//ip
					Integer.parseInt(tmp[3]), tmp[4]);//port,tid
			nate.sessionList.add(ss);
			return ss;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void sendIMessage(InstanceMessage imsg) throws IOException {
		sendCTOC(imsg.getRef(), imsg.toString());
	}
	
	/**
	 * The length is counted in UTF-8 bytes, not characters; for example, "é" is one character but
	 * two bytes.
	 */
	public void sendCTOC(String Id, String Msg) throws IOException {
		sendCTOC(Id, Msg, Msg.getBytes("UTF8").length);
	}
	
	/**
	 * Header and body go out in a single UTF-8 write straight to out, so trid is advanced here by
	 * hand.
	 */
	public void sendCTOC(String Id, String Msg, int len) throws IOException {
		String msg = "CTOC " + trid + " " + Id + " N " + len + "\r\n"
				+ Msg;
		MsgUtil.println(">>>" + msg);
		out.write(msg.getBytes("UTF8"));
		trid++;
	}

	/**
	 * If sendCommand throws, the owner's status is not changed and no event fires.
	 */
	public void setMyStatus(String status) throws IOException {		
		sendCommand("ONST", status + " 0");
		nate.getOwner().setStatus(status);
		nate.fireOwnerStatusUpdated();
	}

	/**
	 * The owner's nickname changes only if the send succeeds, but the update event fires either
	 * way.
	 */
	public void setMyNickName(String nick) {		
		try {
			sendCommand("CNIK", nick);
			nate.getOwner().setNickName(nick);
		} catch (IOException e) {
			MsgUtil.println("닉네임 변경실패");
			e.printStackTrace();
		}
		nate.fireOwnerStatusUpdated();
	}
	
	/**
	 * The local name changes only after a successful send; an IOException leaves the group as it
	 * was.
	 */
	public void renameGroup(NateGroup grp, String newName) {
		try {
			send("RENG",
					requestCounter++ + " " + grp.getNumber() + " " + 
					MsgUtil.getEncString(newName));
			grp.setName(newName);
			nate.fireBuddyListModified();
		} catch(IOException e) {}
	}
	
	public void removeGroup(NateGroup grp) {
		try {
			send("RMVG",
					requestCounter++ + " " + grp.getNumber());
			grouplist.remove(grp);
			nate.fireBuddyListModified();
		} catch(Exception e) {}
	}

	
	/**
	 * The declared length is the payload length plus 2, and the payload follows on the next line.
	 * Example: a 13-character payload is declared as 15. The local move takes tgrp as an integer
	 * group index.
	 */
	public void moveGroup(NateFriend fnd,String fgrp,String tgrp) {
		String tmp = "0 "+fnd.getUid()+" "+fnd.getID()+" "+fgrp+" "+tgrp;
		try {
			send("MVBG", 
					requestCounter++ + " " + (tmp.length()+2) + "\n" + tmp);
			fnd.getGroup().removeList(fnd);
			grouplist.getGroup(Integer.parseInt(tgrp)).addList(fnd);
			nate.fireBuddyListModified();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the same list that run() drains.
	 */
	public ArrayList getNewAddList(){
		return newAddList;
	}
	
	public void requestAdd(String Id,String tag){
		requestAdd(Id,tag,0);
	}
	
	/**
	 * pendingFriend and pendingGroupIndex are set even if the send fails; handleAddResponse later
	 * uses the group index.
	 */
	public void requestAdd(String Id,String tag,int group) {
		try {
			sendCommand("ADSB", "REQST %00 "+Id+" "+group+" "+tag); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		pendingFriend = new NateFriend(Id);
		pendingFriend.setFABR("1100");
		pendingGroupIndex = group;
	}
	
	/**
	 * The name is stored under the single key ADDG before sending, so a second call before the
	 * reply replaces the first name.
	 */
	public void addGroup(String groupName) {
		try {
			pendingRequests.put("ADDG", groupName);
			send("ADDG", requestCounter++ + " " + MsgUtil.getEncString(groupName));
		} catch (Exception ex) {}
	}
	
	/**
	 * Token 3 is both the index and the group number; for "ADDG 2 2 6" the new group is number 6.
	 * It also turns reading in run() back on.
	 */
	private void handleGroupAdded(String s) {
		String[] tmp = s.split(" ");
		// ADDG 2 2 6
		String grpname = pendingRequests.remove("ADDG");
		readEnabled = true;
		grouplist.add(Integer.parseInt(tmp[3]),
				new NateGroup("Y", tmp[3], grpname));
		grouplist.sortGroup();
		nate.fireBuddyListModified();
	}
	
	/**
	 * Sends ACCPT or REJCT with the friend's uid and id, always with group 0.
	 */
	public void sendADSB(boolean b, NateFriend Friend) {
		String ACT = b ? "ACCPT" : "REJCT";
		try { 
			sendCommand("ADSB",
					ACT + " " + Friend.getUid() + " " + Friend.getID() + " 0");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Sets the third character of FABR to 1 or 0 before sending BL or AL, so FABR must have at
	 * least three characters.
	 */
	public void sendBlock(NateFriend fnd,boolean isblock) {
		char[] tmp = fnd.getFABR().toCharArray();
		tmp[2] = isblock ? '1' : '0' ;
		fnd.setFABR(new String(tmp));
		String ACT = isblock ? "BL" : "AL";
		try {			
			send("ADDB",ACT + " " + fnd.getUid() + " " + fnd.getNateID()) ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		nate.fireBuddyModified(fnd);
	}
	
	/**
	 * The local removal from friendMap, friendlist and grouplist happens only when the send
	 * succeeds.
	 */
	public void removeBuddy(NateFriend fnd) {
		try {			
			send("RMVB","FL " + fnd.getUid() + " " + fnd.getID()+ " 0") ;
			friendMap.remove(fnd.getID());
			friendlist.remove(fnd);
			grouplist.removeFriend(fnd.getID());
			nate.fireBuddyListModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps looping while the socket is set and isRunning holds, or while still connected. The
	 * line "null" breaks out, any other exception is printed and the loop goes on, and the
	 * connection is closed when the loop ends.
	 */
	public void run() {
		isRunning = true;
		while (socket!=null&&isRunning || isConnected()) {
			try {
				if (newAddList.size()>0){
					nate.fireWhoAddme(newAddList.get(0));
					newAddList.remove(0);
				}
				if (readEnabled)
					currentMessage = receive();
				else 
					currentMessage = null;
				if (currentMessage == null)
					continue;
				MsgUtil.println("<<<" + currentMessage);
				if (currentMessage.equals("null"))
					break;
				if (currentMessage.startsWith("PING "))
					sendCommand("PING", null);
				else if (currentMessage.startsWith("CTOC 0"))
					handleCtocMessage(currentMessage);
				else if (currentMessage.startsWith("PMSG 0"))
					handleCtocMessage(currentMessage);
				else if (currentMessage.startsWith("REFR"))
					handleFileRefresh(currentMessage);
				else if (currentMessage.startsWith("RESS"))
					ressResponse = currentMessage;
				else if (currentMessage.startsWith("NTFY ")) {
					handleStatusNotify(currentMessage);
				} else if (currentMessage.startsWith("LIST ")) {
					processFriendList(currentMessage);
					nate.fireBuddyListModified();
				} else if (currentMessage.startsWith("INFY ")) {
					updateFriendStatus(currentMessage);
				} else if (currentMessage.startsWith("ADDB")) {
					handleAddBuddy(currentMessage);
				} else if (currentMessage.startsWith("ADSB")) {
					handleAddResponse(currentMessage);
				} else if (currentMessage.startsWith("RMVB")) {
					handleRemoveBuddy(currentMessage);
				} else if (currentMessage.startsWith("NNIK")) {
					// 친구가 닉 바꿔서 알려줄 때
					handleNickNotify(currentMessage);
				}else if (currentMessage.startsWith("NPRF")) {
					// 친구 프로파일
					handleProfile(currentMessage);
				}else if (currentMessage.startsWith("ADDG")) {
					handleGroupAdded(currentMessage);
				} else if (currentMessage.startsWith("TICK")) {
					// The ticket is everything from character 7 onward.
					nate.setTicket(currentMessage.substring(7));
				}else if (currentMessage.startsWith("KILL")) {
					nate.logout();
					nate.fireKilled();
					isRunning = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		disconnect();
		MsgUtil.println("종료됨 : " + toString());
	}
}
