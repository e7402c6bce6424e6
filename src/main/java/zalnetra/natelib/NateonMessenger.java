/*
 * Entry point of the messenger. Each login builds a new notification processor, runs its login on
 * the caller's thread, and starts its reading thread only when that succeeds. Listeners sit in a
 * copy-on-write list, so the fire methods may iterate while listeners are added from another
 * thread. Each fire method calls the matching callback on every listener in the order they were
 * added, on the calling thread. Open chat sessions and the file manager hang off this object, and
 * logout tears down the processor and every session.
 */
package zalnetra.natelib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.event.NateListener;
import zalnetra.natelib.ftp.FileManager;
import zalnetra.natelib.ftp.FileRecver;
import zalnetra.natelib.msg.InstanceMessage;
import zalnetra.natelib.msg.MimeMessage;
import zalnetra.natelib.util.JVNTool;

/**
 * 메신저 본체: 로그인, 리스너 관리, 이벤트 전달
 */
public class NateonMessenger {
	/**
	 * Static, so shared by every messenger instance in the JVM.
	 */
	public static boolean isSMSmode = false;
	public static boolean hiddenLogin = false;
	public static boolean isDebugMode = false;

	/** O 온라인, F 오프라인, X 숨김 */
	public String initialStatus = "O";
	/**
	 * A synchronized Vector; logout copies it before closing the sessions.
	 */
	public List<SwitchBoardSession> sessionList = new Vector<SwitchBoardSession>();
	public FileManager filemgr = new FileManager(this);

	private NotificationProcessor ns = null;
	private NateFriend owner = null;
	private String ticket = null;
	private List<NateListener> listeners = new CopyOnWriteArrayList<NateListener>();

	public boolean login(String id, String pass) {
		return login(id, pass, false);
	}

	public boolean login(String id, String pass, boolean isEncPass) {
		// A fresh processor on each call; any previous one is replaced without being disconnected.
		ns = new NotificationProcessor(this);
		if (!ns.Login(id, pass, isEncPass))
			return false;
		// Started only after a successful login.
		ns.start();
		return true;
	}

	public boolean login(JVNTool jvn, String ver, String id, String pass) {
		ns = new NotificationProcessor(this);
		if (!ns.Login_via_jvn(jvn, ver, id, pass, false))
			return false;
		ns.start();
		return true;
	}

	/**
	 * 알림 서버 연결과 열린 세션을 모두 닫는다
	 */
	public void logout() {
		// Needs a prior login, since ns is null until then.
		ns.isRunning = false;
		ns.disconnect();
		// Iterates a copy, so the loop is not disturbed if closing a session changes sessionList.
		for (SwitchBoardSession ss : new ArrayList<SwitchBoardSession>(sessionList))
			ss.close();
	}

	public NotificationProcessor getNS() {
		return ns;
	}

	public NateFriend getOwner() {
		return owner;
	}

	public void setOwner(NateFriend owner) {
		this.owner = owner;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setMyStatus(String status) throws IOException {
		ns.setMyStatus(status);
	}

	public void addNateListener(NateListener l) {
		listeners.add(l);
	}

	/**
	 * A listener that throws stops delivery to the listeners after it and passes the exception to
	 * the caller; the same holds for every fire method below.
	 */
	public void fireLoginError(String reason) {
		for (NateListener l : listeners)
			l.loginError(reason);
	}

	public void fireLoginComplete() {
		for (NateListener l : listeners)
			l.loginComplete();
	}

	public void fireBuddyListInit(GroupList glist) {
		for (NateListener l : listeners)
			l.buddyListInit(glist);
	}

	public void fireBuddyModified(NateFriend friend) {
		for (NateListener l : listeners)
			l.buddyModified(friend);
	}

	public void fireBuddyListModified() {
		for (NateListener l : listeners)
			l.buddyListModified();
	}

	public void fireUserOnline(NateFriend friend) {
		for (NateListener l : listeners)
			l.userOnline(friend);
	}

	public void fireUserOffline(NateFriend friend) {
		for (NateListener l : listeners)
			l.userOffline(friend);
	}

	public void fireWhoAddme(NateFriend friend) {
		for (NateListener l : listeners)
			l.whoAddedMe(friend);
	}

	public void fireInstanceMessageReceived(InstanceMessage im) {
		for (NateListener l : listeners)
			l.instanceMessageReceived(im);
	}

	public void fireOwnerStatusUpdated() {
		for (NateListener l : listeners)
			l.OwnerStatusUpdated();
	}

	public void fireKilled() {
		for (NateListener l : listeners)
			l.killed();
	}

	public void fireSwitchboardSessionStarted(SwitchBoardSession session) {
		for (NateListener l : listeners)
			l.switchboardSessionStarted(session);
	}

	public void fireSwitchboardSessionEnded(SwitchBoardSession session) {
		for (NateListener l : listeners)
			l.switchboardSessionEnded(session);
	}

	public void fireChatMessageReceived(SwitchBoardSession session, NateFriend from, MimeMessage msg) {
		for (NateListener l : listeners)
			l.chatMessageReceived(session, from, msg);
	}

	public void fireProgressTyping(SwitchBoardSession session, NateFriend from, int status) {
		for (NateListener l : listeners)
			l.progressTyping(session, from, status);
	}

	public void fireFilePosted(SwitchBoardSession session, FileRecver recver, NateFriend from, ArrayList<NateFile> fileList) {
		for (NateListener l : listeners)
			l.filePosted(session, recver, from, fileList);
	}

	public void fireFileRecved(FileRecver recver, NateFile file) {
		for (NateListener l : listeners)
			l.fileRecved(recver, file);
	}

	public void fireFileTransferAborted(String reason) {
		for (NateListener l : listeners)
			l.fileTransferAborted(reason);
	}
}
