/*
 * Gives every NateListener callback an empty body, so a client can subclass it and override only
 * the events it handles. The remaining callbacks then do nothing.
 */
package zalnetra.natelib.event;

import java.util.ArrayList;
import java.util.Properties;

import zalnetra.natelib.SwitchBoardSession;
import zalnetra.natelib.entity.GroupList;
import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.ftp.FileRecver;
import zalnetra.natelib.ftp.FileSender;
import zalnetra.natelib.msg.InstanceMessage;
import zalnetra.natelib.msg.MimeMessage;

/**
 * The class is concrete and implements the whole interface, so any method added to NateListener
 * needs an empty body here too. Without it this class, and every listener that extends it, stops
 * compiling.
 */
public class NateAdapter implements NateListener {

	public void addFailed(int status) {
	}

	public void allListUpdated() {
	}

	public void buddyListModified() {
	}

	/**
	 * The default ignores the offer entirely, so nothing is done with ftpRecv or the listed files
	 * unless a subclass overrides this.
	 */
	public void filePosted(SwitchBoardSession session, FileRecver ftpRecv,
			NateFriend from, ArrayList<NateFile> fileList) {
	}

	public void fileSendAccepted(SwitchBoardSession session, String ftpUrl) {
	}

	public void fileSendEnded(FileSender ftpSender, NateFile nateFile) {
	}

	public void fileSendError(FileSender sender, Throwable error) {
	}

	/**
	 * Here the recipient arrives as a plain String, not a NateFriend as in most other callbacks.
	 */
	public void fileSendRejected(SwitchBoardSession session, String to,
			String cause) {
	}

	public void fileSendStarted(FileSender ftpSender) {
	}

	public void chatMessageReceived(SwitchBoardSession session,
			NateFriend from, MimeMessage msg) {
	}

	public void listAdd(NateFriend friend) {
	}

	public void listOnline(NateFriend friend) {
	}

	public void loginComplete() {
	}

	public void loginError(String cause) {
	}

	public void logoutNotify() {
	}

	public void notifyUnreadMail(Properties property, int mailCount) {
	}

	public void progressTyping(SwitchBoardSession session, NateFriend from,
			int status) {
	}

	public void renameNotify(NateFriend friend) {
	}

	public void switchboardSessionAbandon(SwitchBoardSession session,
			String cause) {
	}

	public void switchboardSessionEnded(SwitchBoardSession session) {
	}

	public void switchboardSessionStarted(SwitchBoardSession session) {
	}

	public void userOffline(NateFriend friend) {
	}

	public void userOnline(NateFriend friend) {
	}

	public void whoAddedMe(NateFriend friend) {
	}

	/**
	 * The parameter is named to here and friend in the interface. Java matches overrides by
	 * parameter types only, so the names have no effect.
	 */
	public void whoJoinSession(SwitchBoardSession session, NateFriend to) {
	}

	public void whoPartSession(SwitchBoardSession session, NateFriend to) {
	}

	public void whoRemovedMe(NateFriend friend) {
	}

	public void instanceMessageReceived(InstanceMessage im)
	{
	}

	public void buddyListInit(GroupList glist)
	{
	}

	public void killed()
	{
	}

	public void OwnerStatusUpdated()
	{
	}

	public void buddyModified(NateFriend friend)
	{
	}

	public void fileRecved(FileRecver ftpRecv, NateFile nateFile)
	{
	}

	public void fileTransferAborted(String reason)
	{
	}

	/**
	 * The interface names the NateFriend parameter from, not to. Again only the types,
	 * SwitchBoardSession, FileSender, NateFriend and ArrayList<NateFile>, decide the override.
	 */
	public void fileSend(SwitchBoardSession session, FileSender ftpSender, NateFriend to, ArrayList<NateFile> fileList)
	{
	}

	/**
	 * Like every other method here, it swallows the event, so a client that needs to react to a
	 * lost connection must override it.
	 */
	public void disConnected() {
	}

}
