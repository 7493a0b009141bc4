/*
 * Appends tagged, timestamped records to one text file per day in a log directory on external
 * storage, and reads today's records back with substring filtering. writeLog finds the directory
 * through getLogDirPath and runs cleanOldLogs once, on the first call that gets a directory. It
 * then appends one record framed by FIELD_SEPARATOR and a RECORD_SEPARATOR line. logException
 * flattens an exception into a message for writeLog. readLogs and readLastLogs parse that same
 * framing, so the separators and the record layout must change together on both sides. Failures
 * are caught and printed, not thrown.
 */
package com.synoza.dogness.test;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * ファイル記録のクラス
 */
public class FileLogger {

	/** 機能を有効化の判断 */
	private static final boolean ENABLED = true;

	/** 情報種別とメッセージの間の区切り文字 */
	private static final String FIELD_SEPARATOR = "<☆☆☆>";

	/** レコード間の区切り文字 */
	private static final String RECORD_SEPARATOR = "<★★★>";

	/** 現在日時フォーマットの設定 */
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Day-only pattern used in file names, so all records written on the same calendar day go into
	 * a single file.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/** クリーンアップ */
	private static boolean cleanupPending = true;

	/**
	 * 日付からログファイル名を取得する.
	 * 
	 * @param when
	 * @return
	 */
	private static synchronized String getLogFileName(Calendar when) {

		// Builds "log_" + day + ".txt" and returns null if formatting throws. This method and
		// writeLog are both static synchronized, so they share the class lock.
		String name = null;
		try {
			name = "log_"
					+ DATE_FORMAT.format(when.getTime()) + ".txt";
		} catch (Exception ex) {
			ex.printStackTrace();
			name = null;
		}
		return name;
	}

	/**
	 * 直近7日分以外のファイルを削除します。
	 * 
	 * @param logPath
	 *            Logファイルの保存するディレクトリ
	 */
	private static void cleanOldLogs(String logPath) {

		// Collects the names of the seven files to keep, then deletes everything else in the
		// directory.
		try {
			ArrayList<String> saveList = new ArrayList<String>();
			// n runs from 0 to 6: n=0 gives today's name and n=6 the name from six days back,
			// seven names in all.
			for (int n = 0; n < 7; n++) {
				Calendar cal = Calendar.getInstance();
				
				// Calendar.add crosses month and year boundaries, so the names stay correct at the
				// start of a month.
				cal.add(Calendar.DATE, -n);
	
				String logName = getLogFileName(cal);
				saveList.add(logName);
			}
	
			File file = new File(logPath);
			// Only bare file names are compared, so any file in this directory that is not one of
			// the seven names is deleted, including files this class did not write.
			File[] tempList = file.listFiles();
	
			for (int i = 0; i < tempList.length; i++) {
				String name = tempList[i].getName();
				
	
				boolean bdel = true;
				for (String sName : saveList) {
					if (sName.equals(name)) {
						bdel = false;
						break;
					}
				}
				if(bdel)
				{
					// The result of delete is ignored, so a file that cannot be removed stays
					// without any notice.
					tempList[i].delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * ログの保存するディレクトリパス
	 * 
	 * @return
	 */
	private static String getLogDirPath() {
		// Result is the canonical external storage path plus "/DOGNESS/log", with missing
		// directories created. It is null when creation fails or an exception occurs, and writeLog
		// then writes nothing.
		String logPath = null;
		try {
			logPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath()
					+ "/DOGNESS/log";
			File path = new File(logPath);

			if (!path.exists()) {
				boolean bret = path.mkdirs();
				if (!bret) {
					logPath = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logPath = null;
		}

		return logPath;
	}

	/**
	 * 文字列が{@code null}または長さが{@code 0}の場合は{@code true}を返します。
	 * 
	 * @param subject
	 *            検査対象の文字列
	 * @return 文字列がnullまたは長さが{@code 0}の場合は{@code true}
	 */
	private static boolean isBlank(String subject) {
		if (subject == null)
			return true;
		if (subject.length() == 0)
			return true;
		return false;
	}

	/**
	 * センシティブなMessageかどうかを判断する
	 * 
	 * @param msg
	 * @return true パスワード、若くはAccountが含まれている
	 */
	private static boolean isSensitiveMessage(String msg) {
		// Suppression applies whether or not the app is in the foreground. The match is
		// case-sensitive, so "Password" or "Account" is still written.
		if (msg.contains("password") || msg.contains("account")) {
			// Any substring match counts, so a message containing "accountId" is dropped as well.
			return true;
		}

		return false;
	}

	/**
	 * Exception Logをロギングします。
	 * 
	 * @param tag 情報種別
	 * @param ex 例外
	 */
	public static void logException(String tag, Exception ex) {
		// A null exception writes nothing. The message is ex.toString() followed by one line per
		// stack frame, and the readers rebuild such multi-line records by collecting lines until
		// the separator line.
		if (ex != null) {
			try {
    			StringBuilder sb = new StringBuilder(ex.toString());
    			
    			StackTraceElement[] e = ex.getStackTrace();
    			if (e != null ) {
    				for (StackTraceElement element : e) {
    					sb.append("\n" + element.toString());
    				}
    			}
    			writeLog(tag, sb.toString());
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
	}

	/**
	 * ログを記録するメソッド
	 * 
	 * @param tag
	 *            情報種別
	 * @param message
	 *            メッセージ
	 */
	public static synchronized void writeLog(String tag, String message) {

		// 例外が発生してもアプリの続行に影響を与えないため、すべて例外をキャッチする。
		try {
			// A null or empty tag or message writes nothing, so logging with EMPTY_TAG never
			// produces a record.
			if (!isBlank(tag) && !isBlank(message)) {
				if (isSensitiveMessage(message))
					return;

				// Get log Path
				String logPath = getLogDirPath();
				if (logPath != null) {
					// Pruning runs only once while the class stays loaded, on the first call that
					// gets a directory. The flag is cleared even if deletion failed, because
					// cleanOldLogs catches its own exceptions.
					if (cleanupPending) {
						cleanOldLogs(logPath);
						cleanupPending = false;
					}

					Calendar now = Calendar.getInstance();
					String date = DATE_TIME_FORMAT.format(now.getTime());

					String path = logPath + "/" + getLogFileName(now);
					// For tag "cxlog_net" and message "ok", the first line is "cxlog_net", then
					// FIELD_SEPARATOR, the timestamp, eight spaces and "ok". The next line holds
					// only RECORD_SEPARATOR. Readers return the text after FIELD_SEPARATOR, which
					// is the timestamp and the message.
					String logstr = tag + FIELD_SEPARATOR
							+ date + "        " + message + "\n";

					FileOutputStream fstream = null;
					BufferedWriter writer = null;
					try {
						// Append mode, so each call adds to the day's file instead of replacing
						// it.
						fstream = new FileOutputStream(path, true);
						writer = new BufferedWriter(new OutputStreamWriter(
								fstream));

						writer.write(logstr);
						writer.write(RECORD_SEPARATOR + "\n");
						writer.flush();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Closing the writer also closes the wrapped FileOutputStream.
						if(writer != null)
						{
							try {
								writer.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 本日のログのうち、指定した文字列をすべて含むものを<code>ArrayList</code>型で返します。
	 * 
	 * @return 該当するログのメッセージ部分。
	 */
	public static ArrayList<String> readLogs(ArrayList<String> clist) {
		// Reads only today's file. If the file is missing, the open throws, the exception is
		// printed and an empty list is returned.
		ArrayList<String> returnList = new ArrayList<String>();

		try {
			// Get log Path
			String logPath = getLogDirPath();
			Calendar now = Calendar.getInstance();
			
			String path = logPath + "/" + getLogFileName(now);

			FileInputStream fstream = null;
			BufferedReader reader = null;
			try {
				fstream = new FileInputStream(path);
				reader = new BufferedReader(new InputStreamReader(fstream));

				String lineStr;
				StringBuilder sbMsg = new StringBuilder();
				while ((lineStr = reader.readLine()) != null) {
					// A line equal to RECORD_SEPARATOR ends a record. The lines before it were
					// joined with "\n".
					if (lineStr.equals(RECORD_SEPARATOR)) {
						String msgString = sbMsg.toString();
						sbMsg.setLength(0);

						boolean bAdd = true;

						// A null clist accepts every record; otherwise every string must appear.
						// The check runs on the whole record, including the tag and timestamp, so
						// a filter such as "cxlog_net" selects by tag.
						if (clist != null) {
							for (String temp : clist) {
								if (!msgString.contains(temp)) {
									bAdd = false;
									break;
								}
							}
						}

						if (bAdd) {
							String[] msg = msgString.split(FIELD_SEPARATOR);

							// Exactly two parts are required, so a message that itself contains
							// FIELD_SEPARATOR splits into three parts and the record is skipped.
							if (msg.length == 2) {
								returnList.add(msg[1]);
							}
						}

					}

					else {
						sbMsg.append(lineStr + "\n");
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnList;
	}
	
	/**
	 * 本日のログのうち、指定した文字列をすべて含む最新の{@code lastSize}件を<code>ArrayList</code>型で返します。
	 * 
	 * @return 該当するログのメッセージ部分。
	 */
	public static ArrayList<String> readLastLogs(ArrayList<String> screenList, int lastSize) {
		// Same parsing and filtering as readLogs, but only the newest lastSize matches are kept,
		// in file order.
		ArrayList<String> returnList = new ArrayList<String>();

		try {
			// Get log Path
			String logPath = getLogDirPath();
			Calendar now = Calendar.getInstance();
			
			String path = logPath + "/" + getLogFileName(now);

			FileInputStream fstream = null;
			BufferedReader reader = null;
			try {
				fstream = new FileInputStream(path);
				reader = new BufferedReader(new InputStreamReader(fstream));

				String lineStr;
				StringBuilder sbMsg = new StringBuilder();
				while ((lineStr = reader.readLine()) != null) {
					if (lineStr.equals(RECORD_SEPARATOR)) {
						String msgString = sbMsg.toString();
						sbMsg.setLength(0);

						boolean bAdd = true;

						if (screenList != null) {
							for (String temp : screenList) {
								if (!msgString.contains(temp)) {
									bAdd = false;
									break;
								}
							}
						}

						if (bAdd) {
							String[] msg = msgString.split(FIELD_SEPARATOR);

							if (msg.length == 2) {
								returnList.add(msg[1]);
								// Sliding window: with lastSize 2 and matches A, B, C, adding C
								// makes the size 3, so A is removed, leaving [B, C]. With lastSize
								// 0 or less, every add is removed at once and the result is empty.
								if (returnList.size() > lastSize) {
									returnList.remove(0);
								}
							}
						}

					}

					else {
						sbMsg.append(lineStr + "\n");
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnList;
	}

	/** ロギング用のタグ(テスト用以外) */
	public static final String EMPTY_TAG = "";

	/** ロギング用のタグ(ネットワーク) */
	public static final String NET_LOG_TAG = "cxlog_net";

	/** ロギング用のタグ(その他) */
	public static final String OTHER_LOG_TAG = "cxlog_other";

}
