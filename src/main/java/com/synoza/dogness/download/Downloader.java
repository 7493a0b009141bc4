/*
 * Downloads one URL to a local file on a background thread, resuming from the byte offset that
 * DownloadDao saved. start spawns the worker, which opens the DAO, runs runDownload and then
 * closes the DAO. runDownload creates the directory, reads the length and modification time, and
 * skips the transfer if the final file already matches; otherwise it keeps or resets the saved
 * offset and copies into the temp file. Results travel as Messages to handler, which calls the
 * listener on the thread that built the Downloader, and pause sets a volatile flag that the copy
 * loop checks before each read.
 */
package com.synoza.dogness.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Downloader {
	private DownloadInfo fileInfo = new DownloadInfo();
	private volatile boolean paused = false;
	private DownloadListener listener = null;
	private int startCount = 0;
	private int retryCount = 0;
	final private int MSG_START = 0;
	final private int MSG_FILE_LENGTH = 2;
	final private int MSG_PROGRESS = 3;
	final private int MSG_PAUSE = 4;
	final private int MSG_FINISH = 6;
	final private int CONNECT_TIMEOUT = 10000;
	final private int READ_TIMEOUT = 10000;

	public static final int ERROR_TIMEOUT = -2;
	public static final int ERROR_RESPONSE = -3;
	public static final int ERROR_PARAMS = -4;
	public static final int ERROR_CONNECT = -5;

	/**
	 * new Handler() binds to the constructing thread's Looper, so a Downloader must be created on
	 * a thread that has one. The positive MSG_* codes never overlap the negative ERROR_* codes,
	 * which is how default picks out errors.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listener != null) {
				switch (msg.what) {
					case MSG_PROGRESS:
						listener.onProgress(fileInfo.getUrl(),msg.arg1);
						break;
					case MSG_FILE_LENGTH:
						listener.onFileLength(fileInfo.getUrl(),msg.arg1);
						break;
					case MSG_PAUSE:
						listener.onPause(fileInfo.getUrl());
						break;
					case MSG_FINISH:
						listener.onFinish(fileInfo.getUrl());
						break;
					// MSG_START is posted when the final file already has the expected length, so
					// a completed download also reports onFinish without any transfer.
					case MSG_START:
						listener.onFinish(fileInfo.getUrl());
						break;
					default:
						// Errors carry their code in what and their text in obj; obj must be set,
						// so every error is posted with sendMessageWithObj.
						listener.onError(fileInfo.getUrl(),msg.what,msg.obj.toString());
				}
			}
		}
	};
	private Thread worker;

	private DownloadDao downloadDao;
	public Downloader(Context context, String urlstr, String localdir, DownloadListener listener) {
		this(context, urlstr, localdir, listener, null);
	}

	public Downloader(Context context, String urlstr, String localdir, DownloadListener listener, String filename) {
		if (urlstr != null && localdir != null) {

			// Without an explicit name, the text after the last slash is used; for example,
			// "a/b/app.apk" gives "app.apk", while a URL ending in "/" gives an empty name.
			if (filename == null) {
				int index = urlstr.lastIndexOf("/");
				filename = urlstr.substring(index + 1);
			}

			fileInfo.setUrl(urlstr);
			fileInfo.setDirPath(localdir);
			fileInfo.setFileName(filename);
			this.listener = listener;
			downloadDao = new DownloadDao(context);
		}

	}
	public void start() {

		// This error goes straight to the listener on the calling thread, not through handler, and
		// it is silent when the constructor skipped setting the listener.
		if (fileInfo.getUrl() == null || fileInfo.getDirPath() == null) {
			if (listener != null)
				listener.onError(fileInfo.getUrl(), ERROR_PARAMS, "urlStr or dirStr is null");
			return;
		}
		// Only one worker runs at a time, so calling start while it is alive does nothing; after a
		// pause the thread ends, and a later start resumes from the saved offset.
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new Runnable() {
				public void run() {
					try {
						// Cleared at the start of each run, so a pause issued before start does
						// not carry over.
						paused = false;
						downloadDao.open();
						try {
							runDownload();
						} finally {
							downloadDao.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						// Any IOException that download and fetchFileInfo do not catch themselves,
						// such as a failed file write or a malformed URL, is reported as
						// ERROR_CONNECT.
						sendMessageWithObj(ERROR_CONNECT, 0, 0, String.valueOf(ex));
					}
				}
			});
			worker.start();
		}
	}


	private void sendMessage(int msgWhat, int arg1, int arg2) {
		Message msg = handler.obtainMessage();
		msg.what = msgWhat;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}



	private void sendMessageWithObj(int msgWhat, int arg1, int arg2, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = msgWhat;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}


	private boolean isDownloaded() throws IOException {
		boolean downloaded = false;

		File file = new File(this.fileInfo.getFilePath());
		if (file.exists()) {
			long lastModified = file.lastModified();
			long fileLength = file.length();

			// Only the length is compared; when the server's length is -1 (unknown), no file
			// matches and the download always runs.
			if (this.fileInfo.getFileLength() == fileLength) {
				downloaded = true;
			}
		}
		return downloaded;
	}


	private void download() throws IOException {

		int[] curInfo = downloadDao.queryProgress(this.fileInfo.getUrl());
		// Posting the saved offset first lets the listener start from the resumed position rather
		// than from zero.
		sendMessage(MSG_PROGRESS, curInfo[1], 0);

		URL url = new URL(this.fileInfo.getUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		RandomAccessFile threadfile = null;
		boolean isOpened = false;
		InputStream is = null;
		boolean threadfileOpened = false;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			// Asks for everything from the saved offset; a server that ignores Range replies 200
			// with the whole body.
			conn.setRequestProperty("Range","bytes=" + curInfo[1] + "-");

			int iCode = conn.getResponseCode();
			if (iCode == HttpURLConnection.HTTP_OK || iCode == HttpURLConnection.HTTP_PARTIAL) // 接收部分数据则返回206
			{

				is = conn.getInputStream();

				isOpened = true;

				File file = new File(this.fileInfo.getTempFilePath());

				threadfile = new RandomAccessFile(file,"rwd");
				threadfileOpened = true;

				// 使用将下载的文件长度作为参数传入
				threadfile.setLength(Math.max(0, this.fileInfo.getFileLength()));
				// The setLength above keeps the temp file at full size when the length is known,
				// which prepareTempFile uses to decide whether the saved offset is kept.
				if (iCode == HttpURLConnection.HTTP_OK)
					curInfo[1] = 0;
				// For example, a saved offset of 600 with a 206 reply writes from byte 600, while
				// a 200 reply has already reset the offset so the full body lands at byte 0.
				threadfile.seek(curInfo[1]);

				byte[] buf = new byte[10240];
				int num, downSize = curInfo[1];

				while (true) {
					// Checked before each read, so a pause leaves the last saved offset intact; a
					// pause made while fetchFileInfo was running is caught here on the first pass.
					if (paused) {
						sendMessage(MSG_PAUSE, 0, 0);
						break;
					}

					num = is.read(buf);
					if (num <= 0) {
						break;
					}
					threadfile.write(buf,0,num);
					downSize += num;
					sendMessage(MSG_PROGRESS, downSize, 0);
					// Saved after every chunk of up to 10240 bytes is written, so the stored
					// offset never runs ahead of the data in the temp file.
					downloadDao.saveProgress(this.fileInfo.getUrl(), downSize);
				}

				file.setLastModified(this.fileInfo.getLastModified());

				// Completes when the count equals a known length (for example, 600 resumed plus
				// 400 read equals 1000), or, for an unknown length of -1, when the stream ended
				// without a pause; only then is the temp file renamed.
				if (downSize != 0 && (downSize == this.fileInfo.getFileLength()
						|| (this.fileInfo.getFileLength() < 0 && !paused))) {

					file.renameTo(new File(this.fileInfo.getFilePath()));
					sendMessage(MSG_FINISH, 0, 0);
				}

			} else {
				sendMessageWithObj(ERROR_RESPONSE, iCode, 0,"error conn.getResponseCode" + iCode);
			}
		} catch (SocketTimeoutException timeoutError) {

			sendMessageWithObj(ERROR_TIMEOUT, 0, 0,"time out");

		} catch (ConnectException connectError) {
			sendMessageWithObj(ERROR_CONNECT, 0, 0,"connet error");

		} finally {

			if (conn != null)
				conn.disconnect();
			if (threadfileOpened)
				threadfile.close();
			if (isOpened)
				is.close();
		}
	}


	private void createDir() {
		File tmpFile = new File(this.fileInfo.getDirPath());
		if (!tmpFile.exists()) {
			// mkdir creates only the last path element, so dirPath's parent must already exist.
			tmpFile.mkdir();
		}
	}


	/** Returns true when the file info was read; otherwise the error has been posted. */
	private boolean fetchFileInfo() throws IOException {
		URL url = new URL(this.fileInfo.getUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Both a connect and a read timeout are set here.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		boolean fetched = false;

		try {
			// Only 200 counts; getContentLength gives -1 when the header is absent,
			// getLastModified gives 0, and both values are stored as they are.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fetched = true;

				this.fileInfo.setFileLength(conn.getContentLength());

				long lastModified = conn.getLastModified();
				this.fileInfo.setLastModified(lastModified);

			} else {
				sendMessageWithObj(ERROR_RESPONSE, conn.getResponseCode(), 0,"error conn.getResponseCode:" + conn.getResponseCode());

			}

		} catch (SocketTimeoutException timeoutEx) {

			sendMessageWithObj(ERROR_TIMEOUT, 0, 0,"time out");

		} catch (ConnectException connectEx) {

			sendMessageWithObj(ERROR_CONNECT, 0, 0,"connet error");

		} finally {
			if (conn != null )
				conn.disconnect();
		}
		return fetched;
	}

	private void prepareTempFile() {
		File file = new File(this.fileInfo.getTempFilePath());

		if (file.exists()) {
			long lastModified = file.lastModified();

			long fileLength = file.length();

			// A temp file already at the expected size keeps the saved offset; anything else, such
			// as a missing temp file or an unknown length of -1, restarts from offset 0.
			if (this.fileInfo.getFileLength() == fileLength) {
				return;
			}
		}

		downloadDao.saveProgress(this.fileInfo.getUrl(),0);
	}


	private void runDownload() throws IOException {

		createDir();

		if (!fetchFileInfo())
			return;

		// Sent as an int, so an unknown length reaches onFileLength as -1.
		sendMessage(MSG_FILE_LENGTH, (int) fileInfo.getFileLength(), 0);

		if (!isDownloaded()) {

			prepareTempFile();
			download();

		} else {
			sendMessage(MSG_START, 0, 0);
		}

	}





	public void pause() {

		// Only sets the flag; the worker posts MSG_PAUSE and ends at its next check in the copy
		// loop.
		paused = true;
	}

}
