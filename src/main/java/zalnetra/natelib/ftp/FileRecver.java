/*
 * Receives one file offered by a friend, run on its own thread by the file manager. Before run,
 * set and setNetwork must fill in the cookie and address, and setFR the key when a relay is used.
 * run picks the offered file whose cookie matches, connects, and sends the relay key if one is set
 * or the cookie otherwise. It then stores exactly the declared size in the download folder and
 * ends by dropping the cookie from the manager and firing either received or aborted.
 */
package zalnetra.natelib.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

import zalnetra.natelib.NateonMessenger;
import zalnetra.natelib.entity.NateFile;
import zalnetra.natelib.entity.NateFriend;

/**
 * 친구가 보낸 파일 받기. 상대(직접) 또는 릴레이(FR)에 붙어 쿠키나 릴레이 키를 한 줄 보내고
 * 파일 크기만큼 읽어 받을 폴더에 저장한다.
 */
public class FileRecver implements Runnable {
	private NateonMessenger nate = null;
	private NateFriend ref = null;
	private ArrayList<NateFile> fileList = new ArrayList<NateFile>();
	private String cookie = null;
	private String key = null;
	private String host = null;
	private int port = 0;

	public void setRef(NateFriend ref) {
		this.ref = ref;
	}

	public NateFriend getRef() {
		return ref;
	}

	public void addFileList(ArrayList<NateFile> list) {
		fileList.addAll(list);
	}

	public ArrayList<NateFile> getFileList() {
		return fileList;
	}

	/**
	 * 이번에 받을 파일 (쿠키)
	 */
	public void set(NateonMessenger nate, NateFriend ref, String cookie) {
		this.nate = nate;
		this.ref = ref;
		this.cookie = cookie;
	}

	public String getCookie() {
		return cookie;
	}

	/**
	 * 릴레이 키
	 */
	public void setFR(String key) {
		this.key = key;
	}

	public String getFR() {
		return key;
	}

	public void setNetwork(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getAddress() {
		return host + ":" + port;
	}

	public void run() {
		NateFile file = null;
		// When more than one file matches, the last one is used.
		for (NateFile f : fileList) {
			if (f.getCookie().equals(cookie))
				file = f;
		}
		try {
			File target = new File(nate.filemgr.downloadDir, file.fileName);
			Socket socket = new Socket(host, port);
			socket.getOutputStream().write(((key != null ? key : cookie) + "\r\n").getBytes("UTF8"));
			InputStream in = socket.getInputStream();
			// An existing file with the same name is overwritten.
			FileOutputStream fo = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			long left = file.fileSize;
			int n;
			// Each read asks for at most the bytes still owed, so nothing past the file is
			// consumed; a 5-byte file reads at most 5.
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
				fo.write(buf, 0, n);
				left -= n;
			}
			fo.close();
			socket.close();
			if (left > 0)
				throw new IOException("연결 끊김: " + file.fileName);
			nate.filemgr.removeFileCookie(cookie);
			nate.fireFileRecved(this, file);
		} catch (Exception e) {
			nate.filemgr.removeFileCookie(cookie);
			nate.fireFileTransferAborted(e.toString());
		}
	}
}
