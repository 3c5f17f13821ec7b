/*
 * Drives an in-app update download through the UpdateServiceChecker singleton. checkUpdateServices
 * connects to the service, then onReadyUpdateChecker runs on the UI thread and asks for the
 * service state; for any state other than Error or Waiting, it attaches the progress listeners and
 * shows the progress view. beginUpdate starts a download to "rxxt_install.apk", and installApk
 * later opens that file. Static fields hold the lazily created views and the last version, URL and
 * force flag, so onDownloadError can show the version dialog again.
 */
package com.talnolor.shell;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixbetro.components.update.UpdateServiceChecker;
import com.talnolor.shell.view.UpdateDownloadView;
import com.talnolor.shell.view.UpdateVersionView;

import java.io.File;

public class IxbetroUpdate {
	
	/**
	 * Created on the first showNewVersionDlg and reused afterward; while it is null,
	 * hideNewVersionDlg does nothing.
	 */
	private static UpdateVersionView versionView = null;
	private static UpdateDownloadView progressView = null;	
	/**
	 * One shared pair of listener instances is handed to checkDownloadProgress on every
	 * registerListener call.
	 */
	private static DownloadListener downloadListener = new DownloadListener();
	private static DownloadFinishListener finishListener = new DownloadFinishListener();
	/**
	 * Holds the last arguments given to showNewVersionDlg; the static block starts them as empty
	 * strings and not forced.
	 */
	private static String strNewVersion;
	private static String strUrl;
	private static boolean bForceUpdate;

	static class DownloadListener implements UpdateServiceChecker.Listenner {
		@Override
		public void onReply() {
			if (null != progressView) {
				// The callback carries no arguments, so the progress is read back from the checker
				// singleton.
				int progress = UpdateServiceChecker.getInstance().getDownloadProgress();
				progressView.updateProgress(progress);
			}
		}
	};

	static class DownloadFinishListener implements UpdateServiceChecker.Listenner {
		@Override
		public void onReply() {
			android.util.Log.i("game123", "complete DownloadFinishListener DownloadFinishListener DownloadFinishListener");
			// Reports the finished download with second argument 2; beginUpdate passes 1 and
			// onDownloadError passes 3.
			IxbetroHelper.appUpdateType(2, 2);
		}
	}
	

	static {
		strNewVersion = "";
		strUrl = "";
		bForceUpdate = false;
	} 

	public static void beginUpdate(String str)
	{
		android.util.Log.i("game123", "complete beginUpdate beginUpdate beginUpdate");
		IxbetroHelper.appUpdateType(2, 1);
		// The activity class name goes to beginDownload with the fixed file name that installApk
		// looks up later.
		String actName = IxbetroHelper.getActivity().getClass().getName();
		try
		{
			// The progress view appears only when the checker replies, but registerListener runs
			// right after the request without waiting for that reply.
			UpdateServiceChecker.getInstance().beginDownload(str, "update", actName, "rxxt_install.apk",new UpdateServiceChecker.Listenner(){

				@Override
				public void onReply() {
					showProgressDlg();					
				}
			});
			registerListener();
		}catch (Exception e)
		{
			Log.i("IxbetroUpdate", "beginUpdate() :+" + str, e);	
		}
	}


	private static boolean checkSDCard()
	{
		String flag = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so a read-only or removed card
		// returns false.
		if(flag.equals("mounted"))
			return true;
		else
			return false;
	}

	public static void checkUpdateServices()
	{
		// The reply is passed to the UI thread before onReadyUpdateChecker, which can show views,
		// runs.
		UpdateServiceChecker.getInstance().connect(GameApplication.getContext(), new UpdateServiceChecker.Listenner(){

			@Override
			public void onReply() {				
				IxbetroHelper.getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						onReadyUpdateChecker();
					}

				});
			}		
		});
	}

	public static void hideNewVersionDlg()
	{	
		if (null != versionView) {
			IxbetroHelper.getActivity().hideView(versionView.getView());
			// IxbetroLogin.cancelUpdate is called only when the dialog has been created.
			IxbetroLogin.cancelUpdate();
		}		
	}

	public static void hideProgressDlg()
	{
		if (null != progressView) {
			IxbetroHelper.getActivity().hideView(progressView.getView());
		}
	}

	public static void installApk()
	{
		File dir = null;
		// Looks in the external storage root when it is mounted, otherwise in the activity's
		// private files directory.
		if (!checkSDCard()) { 
			dir = IxbetroHelper.getActivity().getFilesDir(); 
		} else { 
			dir = Environment.getExternalStorageDirectory(); 
		} 

		File file = new File(dir, "rxxt_install.apk");            
		if(null != file)
		{
			Intent intent = new Intent("android.intent.action.VIEW"); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setAction(Intent.ACTION_VIEW); 
			// A file URI with the package-archive MIME type lets a package installer activity
			// handle the intent.
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive"); 
			IxbetroHelper.getActivity().startActivity(intent);
		}
	}

	private static void onDownloadError()
	{
		IxbetroHelper.appUpdateType(2, 3);
		Toast.makeText(IxbetroHelper.getActivity(), "下载更新出错, 请手动重试!", 
				Toast.LENGTH_SHORT).show();
		hideProgressDlg();
		// Reshows the version dialog with the cached values, so the user can start the download
		// again.
		showNewVersionDlg(strNewVersion, strUrl, bForceUpdate);		
	}

	static void onReadyUpdateChecker()
	{
		// The cached state is only known once the service has answered.
		UpdateServiceChecker.getInstance().checkServiceState(new UpdateServiceChecker.Listenner() {
			@Override
			public void onReply() {
				int state = UpdateServiceChecker.getInstance().getServiceState();	
				// Only the Error and Waiting states leave the listeners unattached and the
				// progress view hidden.
				if ( (state != UpdateServiceChecker.Service_State_Error) 
						&&	(state != UpdateServiceChecker.Service_State_Waiting)) 
				{
					registerListener();
					showProgressDlg();
				}
			}
		});
	}

	private static void registerListener()
	{
		UpdateServiceChecker.getInstance().checkDownloadProgress(downloadListener, finishListener);
		// This second state check sends only the Error state to onDownloadError; progress and
		// finish events go through the shared listeners.
		UpdateServiceChecker.getInstance().checkServiceState( 
				new UpdateServiceChecker.Listenner() {
					@Override
					public void onReply() {
						if (UpdateServiceChecker.getInstance().getServiceState() == UpdateServiceChecker.Service_State_Error)
							onDownloadError();	
					}
				});
	}

	public static void showNewVersionDlg(String version, String url, boolean force)
	{
		if (null==versionView) {
			versionView = new UpdateVersionView();
		}

		strNewVersion = version;
		strUrl = url;
		bForceUpdate = force;		
		// The installed version comes from IxbetroHelper, and the new version is the argument.
		versionView.setVersion(IxbetroHelper.getVersion(), version);
		versionView.setUpdateUrl(url);		
		versionView.setForceUpdate(force);		

		// The view is set up on the calling thread; only showView is posted to the UI thread.
		IxbetroHelper.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				IxbetroHelper.getActivity().showView(versionView.getView());	
			}
		});
	}

	public static void showProgressDlg()
	{
		if (null==progressView) {
			progressView = new UpdateDownloadView();	        
		}		

		IxbetroHelper.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				IxbetroHelper.getActivity().showView(progressView.getView());	
			}
		});
	}

    public static boolean IsDownloading()
    {
    	// Downloading is judged only by whether the progress view is visible, so this returns
    	// false if the view was never created.
    	if (null!=progressView) {
        	return progressView.getView().getVisibility()==View.VISIBLE;
    	}
    	return false;
    }
}
