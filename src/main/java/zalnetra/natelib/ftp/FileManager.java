package zalnetra.natelib.ftp;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import zalnetra.natelib.NateonMessenger;
import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;

/**
 * 파일 받기 관리: 받는 중인 FileRecver를 파일 쿠키로 찾는다.
 * REQC 줄은 "[ :]"로 나뉘어 온다: REQC 종류 호스트 포트 쿠키1 쿠키2 [릴레이키]
 */
public class FileManager {
	/** 직접 연결 대신 항상 릴레이(FR)로 받기 */
	public boolean forceUseFR = false;
	/** 받은 파일을 둘 폴더 */
	public File downloadDir = new File(".");

	private NateonMessenger nate = null;
	private Hashtable<String, FileRecver> recvers = new Hashtable<String, FileRecver>();
	private Vector<FileSender> senders = new Vector<FileSender>();

	public FileManager(NateonMessenger nate) {
		this.nate = nate;
	}

	public boolean isForceUseFR() {
		return forceUseFR;
	}

	/**
	 * 파일 전송 요청을 받은 FileRecver를 그 파일들의 쿠키로 기억한다
	 */
	public void addFileRecver(FileRecver fr) {
		for (NateFile f : fr.getFileList())
			recvers.put(f.getCookie(), fr);
	}

	/**
	 * 쿠키의 FileRecver, 요청을 못 봤으면 새로 만든다
	 */
	public FileRecver getFileRecver(String cookie) {
		FileRecver fr = recvers.get(cookie);
		if (fr == null) {
			fr = new FileRecver();
			recvers.put(cookie, fr);
		}
		return fr;
	}

	public void removeFileRecver(FileRecver fr) {
		recvers.values().removeIf(v -> v == fr);
	}

	/**
	 * 받았거나 실패한 파일 하나의 쿠키만 잊는다. 요청의 다른 파일들은 남는다
	 */
	public void removeFileCookie(String cookie) {
		recvers.remove(cookie);
	}

	public void removeFileSender(FileSender fs) {
		senders.remove(fs);
	}

	/**
	 * 받기 시작. direct가 아니면 릴레이를 상대에게 알린다 (REQC FR)
	 */
	public void startFileRecv(FileRecver fr, boolean direct) {
		if (!direct) {
			try {
				nate.getNS().sendCTOC(fr.getRef().getNateID(),
						"REQC FR " + fr.getAddress() + " " + fr.getCookie() + " " + fr.getFR());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		new Thread(fr).start();
	}

	/**
	 * REQC NEW: 상대의 주소를 적어 둔다
	 */
	public void setSendFileNew(NateFriend fnd, String[] t) {
		recverOf(fnd, t);
	}

	/**
	 * REQC FR: 상대가 정한 릴레이로 받는다
	 */
	public void setSendFileFR(NateFriend fnd, String[] t) {
		FileRecver fr = recverOf(fnd, t);
		fr.setFR(t[6]);
		startFileRecv(fr, true);
	}

	/**
	 * REQC 줄의 쿠키로 FileRecver를 찾아 상대와 주소를 적는다 (NEW, RES, FR)
	 */
	public FileRecver recverOf(NateFriend fnd, String[] t) {
		FileRecver fr = getFileRecver(t[4] + ":" + t[5]);
		fr.set(nate, fnd, t[4] + ":" + t[5]);
		fr.setNetwork(t[2], Integer.parseInt(t[3]));
		return fr;
	}

	/**
	 * 상대가 보내기를 취소했다 (엔트리: 이름|크기|쿠키)
	 */
	public void stopRecv(String entry) {
		NateFile file = new NateFile(entry);
		FileRecver fr = recvers.get(file.getCookie());
		if (fr != null)
			removeFileRecver(fr);
		nate.fireFileTransferAborted(file.fileName);
	}
}
