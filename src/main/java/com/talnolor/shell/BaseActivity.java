/*
 * Hosts the game in a Cocos2d-x activity and wires it to the login, pay and server-partition
 * delegates. onCreating registers the delegates and initialises the Ixbetro helpers, then onCreate
 * starts push, plays a timed logo sequence and schedules the update check for when the logos
 * finish. handleLoginCompleted stores the server, identity and user ids, and getPayExtraInfo packs
 * the first two into a pay string. createOrder sends that string to the configured order URL and,
 * on success, hands the order to sdkRecharge on the UI thread. showView keeps one current view in
 * the frame layout, while the waiting overlay is tracked separately.
 */
package com.talnolor.shell;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cocos.CCPush;
import com.ixbetro.shell.R;
import com.ixbetro.util.AndroidUrlBase64;
import com.ixbetro.util.StringUtil;
import com.selritra.api.EventArgs;
import com.selritra.api.ILoginHandler;
import com.selritra.api.ISrvPartitionHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.delegate.CommonDelegate;
import com.talnolor.shell.delegate.LoginDelegate;
import com.talnolor.shell.delegate.PayDelegate;
import com.talnolor.shell.delegate.SrvPartitionDelegate;
import com.talnolor.shell.pay.CreateOrderUtils;
import com.talnolor.shell.services.ScreenObserverService;
import com.talnolor.shell.utils.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseActivity extends Cocos2dxActivity {
	
	static {
		// Loads the native game library when the class is initialised, before any instance or
		// native call exists.
		System.loadLibrary("game");
	}		
	/**
	 * serverId, identityId and userId stay empty until handleLoginCompleted copies them from the
	 * login event; getPayExtraInfo reads serverId and identityId.
	 */
	public String serverId="";
	
	public String identityId="";
	
	public String userId="";
	
	private View mCurrentView = null;
	private LinearLayout mLogoView = null;
	private View mWaitingView = null;
	/**
	 * Created along with the activity on the main thread, so runnables posted here, including
	 * analyzer events, run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	private ScreenObserverService observer = new ScreenObserverService(this);
	
	/**
	 * Timing in ms from this call: the first fade starts at 200 and ends at 1500. With a second
	 * logo, its 1600 ms fade runs from 1500 to 3100, and only then is the logo view removed.
	 */
	private void showLogoView() {
		mLogoView = (LinearLayout)getLayoutInflater().inflate(R.layout.ixbetro_logo_view, null);
		final ImageView imgLogo = (ImageView)mLogoView.findViewById(R.id.imgLogo);
		
		// getIdentifier returns 0 when the drawable is absent, which is why the second logo is
		// used only when its id is positive.
		final int logoId = getContext().getResources().getIdentifier("ixbetro_logo", "drawable", getPackageName());
		final int secondLogoId = getContext().getResources().getIdentifier("ixbetro_logo2", "drawable", getPackageName());
		
		imgLogo.setImageResource(logoId);
		showView(mLogoView);
		
		long delay = 200; 
		mHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {					
					@Override
					public void onAnimationStart(Animation animation) {
					}					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (secondLogoId > 0) {
							imgLogo.setImageResource(secondLogoId);
							
							Animation secondFadeOut = new AlphaAnimation(1, 0);
							secondFadeOut.setAnimationListener(new Animation.AnimationListener() {					
								@Override
								public void onAnimationStart(Animation animation) {
								}					
								@Override
								public void onAnimationRepeat(Animation animation) {
								}					
								@Override
								public void onAnimationEnd(Animation animation) {
									hideView(mLogoView);
								}
							});
							secondFadeOut.setDuration(1600);
							imgLogo.startAnimation(secondFadeOut);
						}
						else {
							hideView(mLogoView);
						}
					}
				});
				fadeOut.setDuration(1300);
				imgLogo.startAnimation(fadeOut);
			}
		}, delay);
		
		// 200 + 2900 = 3100 with a second logo, else 200 + 1300 = 1500, so the update check fires
		// as hideView removes the logo.
		if (secondLogoId > 0) {
			delay += 2900;
		}
		else {
			delay += 1300;
		}
		mHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				IxbetroUpdate.checkUpdateServices();
			}
		}, delay);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the back key's down event is consumed here; its up event and all other keys go to
		// the base class. An open special recharge view is closed before the exit dialog would be
		// shown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(isShowSpecialReCharge()){
				hideSpecialReCharge();				
			}else{
				IxbetroHelper.showExitDialog();				
			}
			handled = true;
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public View getLogoView() {
		return mLogoView;
	}
	
	public String getPayExtraInfo(EventArgs args){
		String playerName	 = args.getEventData("playerName");
		String price    	 = args.getEventData("amount");
		// Precondition: serverId must be numeric, which holds only after handleLoginCompleted has
		// supplied one; Integer.valueOf throws NumberFormatException on the initial empty string.
		String servicesUrl	= SelritraAPI.getLoginDelegate().getSelectServerParam(Integer.valueOf(serverId),"servicesUrl");
		Log.i("game123", "serverId = "+ serverId);
		// Ten pipe-separated fields in a fixed order, each placeholder replaced below. For
		// example, identityId 9 and serverId 5 make the string start with "9|" and put "5" in the
		// seventh field.
		String extra 		= "{playerId}|{playerName}|{eUrl}|{qd1}|{qd2}|{gameKey}|{serverId}|{price}|{os}|{sign}";
		extra = extra.replace("{serverId}", serverId);
		extra = extra.replace("{playerId}", identityId);
		extra = extra.replace("{playerName}", AndroidUrlBase64.encode(playerName));
		extra = extra.replace("{eUrl}", AndroidUrlBase64.encode(servicesUrl));
		extra = extra.replace("{qd1}", String.valueOf(Config.instance().QD_Code1));
		extra = extra.replace("{qd2}", String.valueOf(Config.instance().QD_Code2));	
		extra = extra.replace("{gameKey}", "lieyanzhetian");
		extra = extra.replace("{price}", price);
		extra = extra.replace("{os}", "android"+IxbetroDeviceInfo.getSystemVer());
		// createMD5 is an overridable hook; the version in this class yields an empty sign field.
		extra = extra.replace("{sign}", createMD5(args));
		// Optional trailing fields: if subject is empty but userId is not, userId becomes the
		// eleventh field, so their positions shift.
		if(!StringUtil.isEmpty(args.getEventData("subject"))){
			extra += "|"+args.getEventData("subject");
		}
		if(!StringUtil.isEmpty(args.getEventData("userId"))){
			extra += "|"+args.getEventData("userId");
		}
		return extra;
	}
	
	public ScreenObserverService getScreenObserverService() {
		return observer;
	}
	
	public void handleLoginCompleted(EventArgs args) {
		serverId = args.getEventData("serverId");
		identityId = args.getEventData("identityId");
		userId = args.getEventData("userId");
	}

	public void hideSpecialReCharge(){
	}	
	/**
	 * Clears mCurrentView only when it is this view, so hiding some other view keeps the tracked
	 * current view; a null view is ignored.
	 */
	public void hideView(final View view) {
		if (view != null) {
			if (mCurrentView == view) {
				mCurrentView = null;
			}
			view.setVisibility(View.GONE);
			mFrameLayout.removeView(view);
			mFrameLayout.requestLayout();
		}
	}	
	/**
	 * Runs on the UI thread via runOnUiThread; clearing mWaitingView lets a later showWaiting
	 * inflate a fresh overlay.
	 */
	public void hideWaiting(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWaitingView != null) {
					mFrameLayout.removeView(mWaitingView);
					mWaitingView = null;
				}				
			}
		});		
	}
	
	/**
	 * Together with hideSpecialReCharge, a hook for back-key handling; returning false here means
	 * the back key opens the exit dialog unless a subclass overrides it.
	 */
	public boolean isShowSpecialReCharge(){
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCPush.init(this);
		CCPush.startPush(this);
		showLogoView();
		// Sets the application instance only if GameApplication.onCreate has not already done so.
		GameApplication.setApplicationInstance(this.getApplication());
	}
	
	@Override
	protected void onCreating(Bundle savedInstanceState) {
		// Delegates and Ixbetro helpers are registered here so they exist before onCreate
		// continues.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Delegates are registered before the Ixbetro helpers are initialised;
		// IxbetroDeviceInfo.init must run before any of its activity-based getters are used.
		SelritraAPI.setCommonDelegate(new CommonDelegate());
		SelritraAPI.setLoginDelegate(new LoginDelegate());
		SelritraAPI.setPayDelegate(new PayDelegate());
		SelritraAPI.setSrvPartitionDelegate(new SrvPartitionDelegate());		
		SelritraAPI.setSrvPartitionHandler(new ISrvPartitionHandler() {			
			@Override
			public void onObtainSucceeded(String strList){
				// A successful server-list fetch is reported to the login handler as onLogin with
				// a new empty EventArgs; a failure shows a long toast.
				ILoginHandler loginHandler = SelritraAPI.getLoginHandler();
				loginHandler.onLogin(new EventArgs());
			}			
			@Override
			public void onObtainFailed() {
				Toast.makeText(BaseActivity.this, "获取服务器列表失败!", Toast.LENGTH_LONG).show();
			}
		});
				
		IxbetroLogin.init(this);
		IxbetroHelper.init(this);
		IxbetroAnalyzer.init();
		IxbetroPay.init();
		IxbetroDeviceInfo.init(this);
		IxbetroGameConfig.init();		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after destruction, so static state such as the Config singleton
		// and the registered delegates does not carry into the next launch.
		System.exit(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The previous current view is removed first. A view already in the frame layout is removed
	 * before addView, since adding a view that still has a parent throws IllegalStateException.
	 */
	public void showView(View view) {
		if (mCurrentView != null) {
			mFrameLayout.removeView(mCurrentView);
		}
		view.setVisibility(View.VISIBLE);
		
		if(view.getParent() != null)
			mFrameLayout.removeView(view);
		
		mFrameLayout.addView(view);
		mCurrentView = view;
	}	

	/**
	 * Runs on the UI thread, so it may be called from any thread; a second call while the overlay
	 * exists adds nothing, and showView never removes the overlay.
	 */
	public void showWaiting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWaitingView == null) {
					mWaitingView = getLayoutInflater().inflate(R.layout.ixbetro_waiting, null);
					mFrameLayout.addView(mWaitingView);
					mWaitingView.setVisibility(View.VISIBLE);				
				}
			}
		});		
	}
	/**
	 * Hook for subclasses that receives the pay event, the order id and the params from order
	 * creation; it does nothing here.
	 */
	public void sdkRecharge(EventArgs args,String order,String extra) {
		
	}
	public void createOrder(final EventArgs args) {
		String rechargeChannel = Config.instance().getString("RechargeChannel","");
		Log.i("UCGameSDK","rechargeChannel = "+rechargeChannel);
		// An empty RechargeChannel setting falls back to "TELECOM"; the channel name then serves
		// as a key into the event data, and a missing entry stops the order with a toast.
		if(rechargeChannel.equals("")){
			rechargeChannel = "TELECOM";
		}
		if(args.getEventData(rechargeChannel) == null ){
			SelritraAPI.getCommonDelegate().showToast("当前充值尚未开放", Toast.LENGTH_SHORT);
			return;
		}
		final String info = getPayExtraInfo(args);
		Log.i("UCGameSDK","onPay info = "+info);
		String createOrderURL = Config.instance().getString("CreateOrderUrl","");
		CreateOrderUtils.createOrder( createOrderURL, info, new CreateOrderUtils.OrderCallback() {
			
			@Override
			public void onSuccess(final String OrderId,final String params) {
				Log.i("UCGameSDK", "Pay  OrderId :"+OrderId+"   params  :"+params);
				// Posted with runOnUiThread so that sdkRecharge runs on the UI thread whichever
				// thread delivers onSuccess.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						sdkRecharge(args,OrderId,params);						
					}
				});
			}
			
			@Override
			public void onFailed(int erroCode) {
				// A failed order is only logged; this class shows the player no message.
				Log.i("UCGameSDK", "Pay   erroCode: "+erroCode);
			}
		});
	}	
	public void specialCharge(String msg,EventArgs args){
	}		
	public String createMD5(EventArgs args) {
		return "";
	}
}
