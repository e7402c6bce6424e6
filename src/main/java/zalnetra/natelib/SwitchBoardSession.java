/*
 * Runs one chat-room connection as a thread: the constructor connects, sends ENTR with the owner's
 * ID, nickname, real name and room name, then starts the thread. Its run loop reads server lines
 * and dispatches them by prefix: USER and JOIN lines fill the member map, MESG and WHSP lines
 * become chat, typing or file-transfer events fired through the messenger, and QUIT lines remove
 * members. The active flag stops the loop and the message and typing sends; close() clears it,
 * sends QUIT, leaves the messenger's session list and fires the ended event.
 */
package zalnetra.natelib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;
import zalnetra.natelib.ftp.FileRecver;
import zalnetra.natelib.ftp.FileSender;
import zalnetra.natelib.msg.MimeMessage;
import zalnetra.natelib.util.MsgUtil;

public class SwitchBoardSession extends AbstractProcessor{
	/**
	 * Set true only after init() connects and sends ENTR; while false, sendMessage, sendRawMessage
	 * and progressTyping do nothing and the run loop stops.
	 */
	protected boolean active=false;
	public static int timeout=180*1000;//밀리초
	
	private String sessionId="";
	/**
	 * Last member added by handleJoin or addFriend; returned by getNateFriend().
	 */
	private NateFriend currentFriend=null;
	private NateFriend owner=null;
	/**
	 * Members keyed by ID; when a QUIT line empties the map, the session closes itself.
	 */
	private HashMap<String, NateFriend>friendMap=new HashMap<String, NateFriend>(); //세션내의 리스트
	private String roomName=null;
	private int port;
	
	/**
	 * 세션 시작
	 * @param host
	 * @param port
	 */
	public SwitchBoardSession(NateonMessenger nate, String host, int port){
		this(nate, host, port, null);
	}

	/**
	 * 세션 시작
	 * @param host
	 * @param port
	 * @param roomName
	 */
	public SwitchBoardSession(NateonMessenger nate, String host, int port, String roomName){
		this.nate=nate;
		owner=nate.getOwner();
		this.host=host;
		this.port=port;
		this.roomName=roomName;
		
		// Connecting here means the reader thread is already running when the constructor returns.
		init();
	}
	
	//스위치보드 세션 객체가 제대로 생성된 후 호출되어야함
	public void init(){
		try {
			super.connect(host, port);
			
			super.setMode(1);
			
			// roomName is concatenated as is, so the three-argument constructor sends the text
			// null as the room name.
			sendCommand("ENTR", owner.getID()+" "+owner.getNickName()+" "+owner.getRealName()+" "+roomName+" UTF8 P");
			
		} catch (IOException e) {
			e.printStackTrace();
			// On failure active stays false, so the thread is never started and sends return
			// false.
			return;
		}
		active=true;
		start();
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public NateFriend getOwner(){
		return nate.getOwner();
	}

	protected void handleJoin(String command){
		String[] split=command.split(" ");
		// The third token is the member ID; the messenger's own friend object is reused when
		// known, otherwise a placeholder named after the ID is stored.
		NateFriend nateFriend=nate.getNS().friendMap.get(split[2]);
		//json 응답 전에는 nateFriend 객체를 못가져온다.
		if(nateFriend==null){
			nateFriend=new NateFriend(split[2], split[2], "");
		}
		friendMap.put(split[2], nateFriend);
		currentFriend=nateFriend;
	}

	protected void addFriend(NateFriend nateFriend){
		friendMap.put(nateFriend.getID(), nateFriend);
		currentFriend=nateFriend;
	}
	
	public NateFriend getNateFriend(){
		if(currentFriend==null){
			return null;
		}
		return currentFriend;
	}

	public NateFriend getNateFriend(String friendId){
		return friendMap.get(friendId);
	}
	
	public boolean isInFriend(String nateId){
		return friendMap.containsKey(nateId);
	}

	protected NateFriend removeFriend(String nateId){
		return friendMap.remove(nateId);
	}

	public Collection getNateFriends(){
		return friendMap.values();
	}
	
	public int getFriendCount(){
		return friendMap.size();
	}
	
	/**
	 * 일반적인 문자열(한글..등) 다음 헤더 없이 메세지 전송
	 * @param message
	 * @return
	 */
	public boolean sendMessage(String message){
		if(!active) 
			return false;
		// Percent is escaped first so the %20, %09 and %0A added next are not escaped again; e.g.
		// "50% off" becomes "50%25%20off".
		message = message.replaceAll("%", "%25");
		message = message.replaceAll(" ", "%20");
		message = message.replaceAll("\t", "%09");
		message = message.replaceAll("\n", "%0A");
		final String sentMessage=message;
		// Captured before sendCommand; the thread below matches it against the second token of a
		// response that starts with 280.
		final int sentTrid=trid;

		try {
			// With no members the exception is caught below and false is returned without sending.
			if(getFriendCount()==0){
				throw new Exception("No Recver");
			}
			sendCommand("MESG", "MSG "+message);
			// Polls lastResponse, which the run loop updates, for about ten seconds; only a
			// matching 280 reply echoes the text to listeners as the owner's message, otherwise
			// nothing is delivered.
			new Thread(){
				public void run(){
					int waitTime=(int) (System.currentTimeMillis()/1000)+10; //10초 대기
					String text=MsgUtil.getRealString(sentMessage.replaceAll("%0A", "\n"));
					String temp="";
					while( (int)(System.currentTimeMillis()/1000) <= waitTime ){
						// temp holds the last response already checked, so the same line is not
						// split again on each pass.
						if(lastResponse!=null && !temp.equals(lastResponse)){
							temp=lastResponse;
							String[]RESP=temp.split(" ");
							//그리고 번호가 같다면
							if(RESP[0].equals("280") && RESP[1].equals(sentTrid+"")){
								deliverLocalMessage(text);
								return;
							}
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Mime Message 전송
	 * @param message
	 * @return
	 */
	public boolean sendRawMessage(String message){
		if(!active)
			return false;
		try {
			// Sent without any escaping; only the CRLF line ending is added.
			super.sendRaw(message+"\r\n");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 상대방 화면에 타이핑 상태 표시
	 * @param fl 타이핑 상태 (0 또는 1)
	 */
	public void progressTyping(int fl){
		if(!active)
			return;
		try {
			sendCommand("MESG", "TYPING "+fl);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 스레드 처리
	 */
	public void run() {
		String CMD=null;

		this.setName(this.toString());
		nate.fireSwitchboardSessionStarted(this);
		while(socket!=null && active){
			try {
				// lastResponse is shared with the sendMessage watcher threads; a null read is
				// skipped, while the literal text null ends the loop.
				lastResponse=CMD=receive();
				if(CMD==null)
					continue;
				MsgUtil.println("<<s:"+lastResponse);
				if(!CMD.equals("null")){
					if(CMD.startsWith("PING ")){
						sendCommand("PING", null);
					//멤버 목록 (USER)
					}else if(CMD.startsWith("USER")){ 
						// The first seven characters are cut off before handleJoin reads the third
						// space-separated token as the member ID.
						handleJoin(CMD.substring(7));
					//멤버 입장 (JOIN)
					}else if(CMD.startsWith("JOIN 0")){
						handleJoin(lastResponse);
					//일반 메세지
					}else if(CMD.startsWith("MESG 0")){
						handleMessage(CMD);
					//귓속말
					}else if(CMD.startsWith("WHSP 0")){
						handleWhisper(CMD);
					//멤버 퇴장
					}else if(CMD.startsWith("QUIT 0")){
						// The QUIT event is fired before the member is removed, so getNateFriend
						// still finds the leaving member.
						String[] split = CMD.split(" ");
						MimeMessage mime=new MimeMessage(split[2], "QUIT");
						mime.setType("QUIT");
						
						nate.fireChatMessageReceived(this, getNateFriend(split[2]), mime);
						friendMap.remove(split[2]);
						if(friendMap.size()==0){
							// close() clears active, so the loop ends on its next check.
							close();
						}
					}
				}else
					break;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		disconnect();
		// Ended by the server: close() has not run yet, and ends it once.
		if(active)
			close();
		MsgUtil.println("종료됨 : "+toString());
	}
	
	/**
	 * 그룹 채팅 중 개별적인 귓속말 메시지를 수신했다.
	 * @param command
	 */
	private void handleWhisper(String command){
		String[] split = command.split(" ");
		NateFriend nateFriend=friendMap.get(split[2]);
			
			//파일전송요청
			if(split[3].equals("FILE") && split[4].startsWith("REQUEST")){
				split=command.split("%09");
				int number=Integer.parseInt(split[1]);
				ArrayList<NateFile> fileList=new ArrayList<NateFile>();
				//리퀘스트 파일 목록 만들기
				for(int i=0; i<number; i++){
					fileList.add(new NateFile(split[i+2]));
				}
				//리시버 만들고 파일 리스트 넣기
				FileRecver recver=new FileRecver();
				recver.setRef(nateFriend);
				recver.addFileList(fileList);
				nate.filemgr.addFileRecver(recver);
				nate.fireFilePosted(this, recver, nateFriend, fileList);
			//파일전송취소
			}else if(split[3].equals("FILE") && split[4].startsWith("CANCEL")){
				split=command.split("%09");
				// For CANCEL the third %09 field is passed to stopRecv.
				nate.filemgr.stopRecv(split[2]);
			}

	}
	
	/**
	 * @param nateFriend
	 * @param fileRecver
	 */
	public void sendFileReject(NateFriend nateFriend, FileRecver fileRecver){
		ArrayList<NateFile>list=fileRecver.getFileList();
		try {
			NateFile file=list.get(0);
			nate.filemgr.removeFileRecver(fileRecver);
			// Only the first file is named in the NACK, as name, size and cookie joined by |; the
			// receiver is dropped from the file manager before sending.
			sendCommand("WHSP", nateFriend.getNateID()+" FILE NACK%091%09"+file.fileName+"|"+file.fileSize+"|"+file.getCookie());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param nateFriend
	 * @param fileSender
	 */
	public void sendFileCancel(NateFriend nateFriend, FileSender fileSender){
		ArrayList<NateFile>list=fileSender.getFileList();
		try {
			NateFile file=list.get(0);
			nate.filemgr.removeFileSender(fileSender);
			// Same NACK form as sendFileReject, for an outgoing transfer.
			sendCommand("WHSP", nateFriend.getNateID()+" FILE NACK%091%09"+file.fileName+"|"+file.fileSize+"|"+file.getCookie());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 스위치보드세션에서 개별적인 메세지 수신했다.
	 * @param command
	 */
	private void handleMessage(String command){
		String[] split = command.split(" ");
		
		//일반적인 텍스트 메세지
		if(split[3].equals("MSG")){
			MimeMessage mime=new MimeMessage(command);
			NateFriend nateFriend=friendMap.get(split[2]);
			if(nateFriend==null){
				// Senders missing from the session map still get their message, under a new
				// NateFriend built from the ID.
				nateFriend=new NateFriend(split[2]);
			}
			nate.fireChatMessageReceived(this, nateFriend, mime);
			//화면에 연속 타이핑 표시
		}else if(split[3].equals("TYPING")){
			// TYPING values other than 0 or 1 are ignored.
			if(split[4].equals("0")){
				nate.fireProgressTyping(this, friendMap.get(split[2]), 0);
			}else if(split[4].equals("1")){
				nate.fireProgressTyping(this, friendMap.get(split[2]), 1);
			}
		}
	}
	
	 /**
	 * 텍스트로 메세지 만들기
	 * @param text 메세지 
	 */
	private void deliverLocalMessage(String text){
		// Fires the echoed text as a chat message from the owner.
		MimeMessage mime=new MimeMessage(owner.getNameID(), false);
		mime.setMessage(text);
		nate.fireChatMessageReceived(this,  owner, mime);
	}
	
	public void close() {
		// Cleared first so the run loop exits and its closing check does not call close() a second
		// time.
		active=false;
		
		if(super.isConnected()){
			try {
				sendRaw("QUIT 0\r\n");
				super.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		nate.sessionList.remove(this);
		nate.fireSwitchboardSessionEnded(this);
	}
	
	public static void main(String[] args){

	}

}
