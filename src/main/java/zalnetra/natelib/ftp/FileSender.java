package zalnetra.natelib.ftp;

import java.util.ArrayList;

import zalnetra.natelib.entity.NateFile;

/**
 * 보내는 쪽의 파일 목록 (보내기 자체는 없음, 취소만)
 */
public class FileSender {
	private ArrayList<NateFile> fileList = null;

	public FileSender(ArrayList<NateFile> fileList) {
		this.fileList = fileList;
	}

	public ArrayList<NateFile> getFileList() {
		return fileList;
	}
}
