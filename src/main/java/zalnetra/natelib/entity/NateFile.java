/*
 * Parses one "name|size|cookie" entry; fewer than three fields or a non-numeric size throws.
 */
package zalnetra.natelib.entity;

/**
 * 파일 전송 요청의 파일 하나: "이름|크기|쿠키"
 */
public class NateFile {
	public String fileName = null;
	public long fileSize = 0;
	private String cookie = null;

	public NateFile(String entry) {
		String[] f = entry.split("\\|");
		fileName = f[0];
		fileSize = Long.parseLong(f[1]);
		cookie = f[2];
	}

	public String getCookie() {
		return cookie;
	}
}
