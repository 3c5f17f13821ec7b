/*
 * Copies an asset file to a filesystem path on a new thread and reports true or false to an
 * optional listener. The static copy builds an instance, sets the listener and calls exec in one
 * step.
 */
package com.talnolor.shell.utils;

import com.talnolor.shell.GameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopyUtils {
	/**
	 * Caps each read at 1 MiB (1048576 bytes).
	 */
	private static final int MaxFileBuffSize = 1024 * 1024;
	
	private String mStrPath;
	private String mDestPath;
	private CallbackListener mListener;
	
	public FileCopyUtils(String strAssetPath, String strDestPath) {
		mStrPath = strAssetPath;
		mDestPath = strDestPath;
	}
	
	public static void copy(String strAssetPath, String strDestPath, CallbackListener listener) {
		FileCopyUtils copyUtils = new FileCopyUtils(strAssetPath, strDestPath);
		copyUtils.setListener(listener);
		copyUtils.exec();
	}
	
	public interface CallbackListener {
		void callBack(boolean result);
	}
	
	public void setListener(CallbackListener listener) {
		mListener = listener;
	}
	
	/**
	 * Returns at once; the copy and the callback both run on the new thread, not the caller's
	 * thread.
	 */
	public void exec() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				copy();
			}
		});
		thread.start();
	}
	
	private void copy() {
		try {
			File file = new File(mDestPath);
			String fileName = file.getName();
			// only prepare directories and the file when the destination names a file
			if (fileName.contains(".")) {
				int idx = mDestPath.lastIndexOf(fileName);
				String filePath = mDestPath.substring(0, idx);
				File dirFile = new File(filePath);
				if (dirFile.exists() == false) {
					dirFile.mkdirs();
				}
				
				if (file.exists() == false) {
					file.createNewFile();
				}
			}
			
			// mStrPath is relative to the app's assets folder.
			InputStream inputStream = GameApplication.getContext().getResources().getAssets().open(mStrPath);
			FileOutputStream outputStream = new FileOutputStream(mDestPath);

			// The total comes from available(), and the loop reads at most 1 MiB per pass; a 2.5
			// MiB asset takes reads of 1, 1 and 0.5 MiB.
			int nSize = inputStream.available();
			byte[] buff = new byte[MaxFileBuffSize];
			
			int nCopyLen = 0;
			while (nCopyLen < nSize) {
				int nAvaiLen = nSize - nCopyLen;
				if (nAvaiLen > MaxFileBuffSize) {
					nAvaiLen = MaxFileBuffSize;
				}
				
				int nReadLen = inputStream.read(buff, 0, nAvaiLen);
				outputStream.write(buff, 0, nReadLen);
				nCopyLen += nReadLen;
			}
			
			inputStream.close();
			outputStream.flush();
			outputStream.close();
			
			// Any IOException in the steps above sends false instead.
			if (mListener != null) {
				mListener.callBack(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			if (mListener != null) {
				mListener.callBack(false);
			}
		}
	}
	
}
