/*
 * Gives the app one shared client that talks to UpdateService over Messenger. connect binds to the
 * service and starts it. When the binding arrives, the connection keeps the service's messenger,
 * builds a reply messenger on the main looper, then fires the connected listener. Each request
 * method stores a listener and sends a coded message. Replies land in ClientHandler, which copies
 * arg1 or the bundled file name into shared fields and fires the matching listener; its onReply
 * reads them through the getters. No request can reach the service before the connected listener
 * has fired.
 */
package com.ixbetro.components.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class UpdateServiceChecker {
	
	public interface Listenner{
		void  onReply();
	}
	
	/**
	 * Built on the context's main looper, so every listener's onReply runs on the main thread.
	 */
	private class ClientHandler extends Handler{
		public ClientHandler(Looper looper){
			super(looper);
		}
		public void _handleMessage(Message msg)throws Exception {
			 if(msg.what==MSG_Check_Result){
				_server_state = msg.arg1;
				if(_onCheckListenner!=null)
					_onCheckListenner.onReply();
			}else if(msg.what==MSG_Begin_Download_Result){
				_server_state = msg.arg1;
				if(_onBeginDownload!=null)
					_onBeginDownload.onReply();
			}else if(msg.what==MSG_Check_Download_Progress_Result){
				_download_progress = msg.arg1;
				if(_onCheckDownload!=null)
					_onCheckDownload.onReply();
			}else if(msg.what==MSG_Download_Completed_Result){

				// The completed reply carries its payload in the bundle under "file" rather than
				// in arg1, and getServerInfo returns it.
				_info = msg.getData().getString("file");
				if(_onDownloadCompleted!=null)
					_onDownloadCompleted.onReply();
			}
		}
		/**
		 * Catching here keeps an exception thrown by _handleMessage or by a listener from escaping
		 * into the main looper; it is only printed.
		 */
		public void handleMessage(Message msg){
			if(msg!=null){
				try{
					Log.i("UpdateService", "UpdateServiceChecker._handleMessage msg:"+msg.what);	
					_handleMessage(msg);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				Log.e("UpdateServiceCheck", "ClientHandler.handleMessage.. msg==null ");
			}
		}
	}
	/**
	 * These codes must match what the service uses. The check and begin-download replies are their
	 * request code plus one, while no request for the progress and completed codes is sent from
	 * this class.
	 */
	public final static int MSG_Check_Request=0;
	public final static int MSG_Check_Result=1;
	
	public final static int MSG_Begin_Download_Request=3;
	public final static int MSG_Begin_Download_Result=4;
	
	public final static int MSG_Check_Download_Progress_Result=6;
	
	public final static int MSG_Download_Completed_Result=7;
	
	private static UpdateServiceChecker _instance;
	private UpdateServiceChecker(){
	}
	/**
	 * Lazy singleton, synchronized so concurrent first calls still create one instance. All
	 * callers share it, with its listeners and reply fields.
	 */
	public synchronized static UpdateServiceChecker getInstance(){
		if(_instance==null)
			_instance = new UpdateServiceChecker();
		return _instance;
	}
	public final static int Service_State_Waiting=1;
	public final static int Service_State_Downloading=2;
	public final static int Service_State_Error=3;
	
	private int _server_state;
	private int _download_progress;
	private String _info;
	
	private Messenger _server_messenger;
	private Messenger _client_messenger;
	private Listenner _onServiceConnectedListenner;
	private Listenner _onCheckListenner;
	private Listenner _onBeginDownload;
	private Listenner _onCheckDownload;
	private Listenner _onDownloadCompleted;
	

	
	private class UpdateServiceConnection implements ServiceConnection{
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("UpdateService", "UpdateServiceConnection.onServiceConnected");
			// Both messengers are set only here, so before this callback _server_messenger is null
			// and every request fails.
			_server_messenger = new Messenger(service);
			_client_messenger = new Messenger(new ClientHandler(_context.getMainLooper()));
			// The listener passed to connect must be non-null, or this call throws inside the
			// framework callback.
			_onServiceConnectedListenner.onReply();
		}
		public void onServiceDisconnected(ComponentName name) {
			Log.i("UpdateService", "UpdateServiceConnection.onServiceDisconnected");
		}		
	}
	
	private Context _context;
	private UpdateServiceConnection _updateServiceConnection;
	public void connect(Context context,Listenner listenner){
		Log.i("UpdateService", "UpdateServiceChecker.connect");
		_context = context;
		_onServiceConnectedListenner = listenner;
		Intent intent = new Intent(context,UpdateService.class);
		_updateServiceConnection = new UpdateServiceConnection();
		// BIND_AUTO_CREATE creates the service if needed. The extra startService keeps it running
		// after unbinding until disconnect stops it.
		context.bindService(intent , _updateServiceConnection , Context.BIND_AUTO_CREATE);
		context.startService(intent);
	}
	public void disconnect(){
		Log.i("UpdateService", "UpdateServiceChecker.disConnect");
		Intent intent = new Intent(_context,UpdateService.class);
		try{
			// If unbinding throws, for example when the connection was never bound, stopService is
			// skipped and the exception is only logged.
			_context.unbindService(_updateServiceConnection);
			_context.stopService(intent);
		}catch(Exception ex){
			Log.e("UpdateService","",ex);
		}		
		Log.i("UpdateService", "UpdateServiceChecker.disConnected");
	}
	public void checkServiceState(Listenner listenner){
		Log.i("UpdateService", "UpdateServiceChecker.checkServiceState");
		_onCheckListenner = listenner;
		try{
			Message msg = Message.obtain();
			msg.what = MSG_Check_Request;
			// replyTo tells the service where to answer. The result comes back as MSG_Check_Result
			// with the state in arg1.
			msg.replyTo = _client_messenger;
			_server_messenger.send(msg);			
		}catch(Exception ex){
			// A call made before the connected listener fired ends here as a printed exception,
			// and the listener is never invoked.
			ex.printStackTrace();
		}
	}	
	/**
	 * Unlike checkServiceState, a failed send or a null _server_messenger propagates to the
	 * caller. The four strings travel in the message bundle under fixed keys.
	 */
	public void beginDownload(String configUrl,String title,String downloadCompletedActivity,String file,Listenner listenner)throws Exception{
		Log.i("UpdateService", "UpdateServiceChecker.beginDownload");
		_onBeginDownload = listenner;
		Message msg = Message.obtain();
		msg.what = MSG_Begin_Download_Request;
		msg.getData().putString("apkUrl", configUrl);
		msg.getData().putString("apkTitle", title);
		msg.getData().putString("activityClass", downloadCompletedActivity);
		msg.getData().putString("installFileName", file);
		_server_messenger.send(msg);
	}
	/**
	 * Only registers listeners and sends nothing. They fire when progress or completed messages
	 * reach ClientHandler, and each call replaces the previous pair.
	 */
	public void checkDownloadProgress(Listenner listenner,Listenner completedListenner){
		Log.i("UpdateService", "UpdateServiceChecker.checkDownloadProgress");
		_onCheckDownload = listenner;
		_onDownloadCompleted = completedListenner;
	}
	/**
	 * Returns arg1 of the latest check or begin-download reply, or 0 before any reply.
	 */
	public int getServiceState(){
		return _server_state;
	}
	public int getDownloadProgress(){
		return _download_progress;
	}
	public String getServerInfo(){
		return _info;
	}
}
