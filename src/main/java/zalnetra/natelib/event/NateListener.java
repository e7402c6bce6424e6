/*
 * Declares the callbacks a messenger client receives: login progress, buddy presence, switchboard
 * chat sessions with joins, parts, typing and messages, and file-transfer offers and progress. It
 * also covers buddy-list sync, unread mail and connection loss. Extending EventListener only tags
 * it as a listener type. Implementors must supply every method, which is why NateAdapter exists
 * with empty bodies for all of them.
 */
package zalnetra.natelib.event;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Properties;

import zalnetra.natelib.SwitchBoardSession;
import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.ftp.FileRecver;
import zalnetra.natelib.ftp.FileSender;
import zalnetra.natelib.msg.InstanceMessage;
import zalnetra.natelib.msg.MimeMessage;

public interface NateListener extends EventListener
{
	/*
	 * LoginInProgress
	 */
	public void loginComplete();
	/**
	 * Failure is reported only as a String reason, with no code or exception.
	 */
	public void loginError(String reason);
	public void listAdd(NateFriend friend);
	public void listOnline(NateFriend friend);
	public void userOnline(NateFriend friend);
	public void userOffline(NateFriend friend);
	
	/*
	 * SwitchBoard Session Event
	 */
	public void switchboardSessionStarted(SwitchBoardSession session);
	public void whoJoinSession(SwitchBoardSession session, NateFriend friend);
	public void whoPartSession(SwitchBoardSession session, NateFriend friend);
	public void switchboardSessionEnded(SwitchBoardSession session);
	/**
	 * The session is handed over together with a textual cause, unlike switchboardSessionEnded,
	 * which carries only the session.
	 */
	public void switchboardSessionAbandon(SwitchBoardSession session, String Cause);
	public void instanceMessageReceived(InstanceMessage im);

	/*
	 * IM
	 */
	public void progressTyping(SwitchBoardSession session, NateFriend friend, int level);
	/**
	 * The message body comes as a MimeMessage, along with the session it arrived in and the
	 * sending friend.
	 */
	public void chatMessageReceived(SwitchBoardSession session, NateFriend from, MimeMessage msg);
	
	/*
	 * FTP
	 */
	public void filePosted(SwitchBoardSession session, FileRecver ftpRecv
			, NateFriend from, ArrayList<NateFile> fileList);
	public void fileSend(SwitchBoardSession session, FileSender ftpSender
			, NateFriend from, ArrayList<NateFile> fileList);
	
	public void fileSendAccepted(SwitchBoardSession session, String ftpUrl);
	public void fileSendRejected(SwitchBoardSession session, String to, String cause);
	public void fileSendStarted(FileSender ftpSender);
	public void fileSendEnded(FileSender ftpSender, NateFile nateFile);
	/**
	 * Errors are passed as a Throwable, while fileTransferAborted passes only a String reason.
	 */
	public void fileSendError(FileSender sender, Throwable error);
	
	/*
	 * SynchronizeInProgress
	 */
	
	public void whoAddedMe(NateFriend friend);
	public void whoRemovedMe(NateFriend friend);
	public void buddyListModified();
	/**
	 * Only an int is passed; what each value means is not defined in this interface.
	 */
	public void addFailed(int error);
	public void renameNotify(NateFriend from);
	public void allListUpdated();
	public void logoutNotify();
	/**
	 * The unread count arrives separately from a Properties bag of extra mail details.
	 */
	public void notifyUnreadMail(Properties property, int mailCount);
	
	/*
	 * SyncInProgress
	 */
	public void buddyListInit(GroupList glist);
	public void buddyModified(NateFriend friend);
	
	public void killed();
	public void OwnerStatusUpdated();
	public void disConnected();
	
	public void fileRecved(FileRecver ftpRecv, NateFile nateFile);
	public void fileTransferAborted(String reason);


}
