/*
 * Hosts a web app inside a runtime started through EntryProxy and forwards lifecycle, key, menu
 * and activity-result events to it. Alongside the web app, the native side keeps a socket client
 * connected, stores the city from one location fix, checks for an APK update and reports network
 * state to the page through DataHanlderUtil.callJS. Device pairing runs on background threads that
 * share flags: smartLink and smartLinkSA each start a runnable that alternates sending Wi-Fi
 * credentials with looking for devices, and recvConfigUDP reads UDP replies. Any MAC that turns up
 * is checked with an IsCanBind command, and a CanBindResult answer whose second field is 1 ends
 * pairing and calls the caller's SmartLinkLinter. exitSmartLink ends each of these loops by
 * clearing the flags they poll.
 */
package com.velrizo.godbox.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.example.smartlink_android.helper.FindDeviceMacIp;
import com.example.smartlink_android.helper.SmartLinkExportObject;
import com.velrizo.airCleaner.phone.R;
import com.velrizo.godbox.android.socket.BackListener;
import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.godbox.android.socket.SocketClient;
import com.velrizo.godbox.android.util.CommonUtil;
import com.velrizo.godbox.android.util.PropertiesUtil;
import com.velrizo.godbox.android.util.UpdateApk;
import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;
import java.util.Locale;

import mediatek.android.IoTManager.SmartConnection;

public class MainActivity extends  Activity  {

	/**
	 * Set in onCreate and returned by getInstance; updateCheck's thread also passes it to
	 * UpdateApk.
	 */
	private static MainActivity mainActivity;
	private static Logger logger = LoggerFactory.getLogger(MainActivity.class);
	
	GPhoneApplication application;
	
	DatagramSocket ds;
	WifiManager manager;
	LinearLayout smartTopLay;
	
	/**
	 * Socket state reported to the page by sendNetState; netState overwrites it, and
	 * connectNetWork copies it from ClientHander unless the stored network type is 3.
	 */
	private boolean isNetConnect;

	private LocationService locationService;

	/**
	 * After the first usable fix, this stores the city, stops the service and unregisters itself.
	 * onPause does the same when none came, and each onResume registers it again.
	 */
	private BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 167 means the location request failed
			if (location != null && location.getLocType() != 167) {
				String city = location.getCity();
				CommonUtil.setDefaultLocation(application, city);
				locationService.stop();
				locationService.unregisterListener(mLocationListener);
			}
		}
	};

	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Order matters here: updateCheckInit runs synchronously, so updateApk exists before
	 * delayLoad, posted 2 s later, calls updateCheck.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// mEntryProxy starts as null in its field, so each new activity builds its own proxy and
		// hands the listener the FrameLayout that later holds the splash and the web view.
		if (mEntryProxy == null) {
			FrameLayout f = new FrameLayout(this);
			WebappModeListener wm = new WebappModeListener(this, f);
			mEntryProxy = EntryProxy.init(MainActivity.this, wm);
			mEntryProxy.onCreate(MainActivity.this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
			setContentView(f); // 加载SDK提供的布局
		}
		
		initSystemBar(this);

		application = (GPhoneApplication) getApplication();

		application.setFirstAlt(true);
		mainActivity = this;
		
		connectNetWork();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() { // 这个run内的内容就是要延时执行的内容
				delayLoad();
			}
		}, 2000);
		updateCheckInit();
		registerConnectReceiver();
	}
	
    /**
     * 让页面延伸到状态栏，并且处于半透明
     * @param _activity
     */
    public static void initSystemBar(Activity _activity) {
    	// The translucent-status flag is set only on API 19 and up, while the tint manager paints
    	// the status bar with status_color on every version.
    	if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(_activity, true);
        }
       SystemBarTintManager tintManager =new SystemBarTintManager(_activity);
       tintManager.setStatusBarTintEnabled(true);
       tintManager.setStatusBarTintResource(R.color.status_color);
    }
	 /**
	  * Sets or clears only FLAG_TRANSLUCENT_STATUS, leaving the other window flags as they were,
	  * then reapplies the attributes.
	  */
	 @TargetApi(19)
	   private static void setTranslucentStatus(Activity activity, boolean on) {
	       Window win = activity.getWindow();
	       WindowManager.LayoutParams winParams = win.getAttributes();
	       final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	       if (on) {
	           winParams.flags |= bits;
	       } else {
	           winParams.flags &= ~bits;
	       }
	       win.setAttributes(winParams);
	   }

   
   EntryProxy mEntryProxy = null;  
   String fileUrl = "";
	  @Override  
	  public boolean onCreateOptionsMenu(Menu menu) {  
	    return mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	  }  
	  
		@Override  
		public void onPause() {  
		super.onPause();  
		  mEntryProxy.onPause(this);
		  // A lookup still waiting for a fix ends here; onResume starts it again.
		  if (locationService != null) {
			  locationService.stop();
			  locationService.unregisterListener(mLocationListener);
		  }
		}  
		
		@Override  
		public void onResume() {  
	      super.onResume();  
          mEntryProxy.onResume(this);
          
          // Each return to the foreground reconnects a dropped socket, with SocketClient.reTime
          // reset before connect.
          if(!ClientHander.getConnectState()){
        	  SocketClient.reTime = 0;
        	  SocketClient.connect();
          }
          
          DataHanlderUtil.putConnectDataPage(false);
          DataHanlderUtil.isFirstLoad = false;
          
          // Each resume starts a fresh lookup with the service's default options; the listener is
          // registered before start so that it is in place when reporting begins.
          locationService = application.locationService;
          locationService.registerListener(mLocationListener);
          locationService.setLocationOption(locationService.getDefaultLocationClientOption());
          locationService.start();
	   }
		
		@Override
		public void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// The intent reaches the runtime unless its flags equal exactly this combination of
			// three; one flag more or fewer and it is forwarded.
			if (intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
				mEntryProxy.onNewIntent(this, intent);
			}
		}
		
		/**
		 * Runs on the application's pool. updateCheck starts its own thread and returns at once,
		 * then this worker waits 3 s and posts setFullScreen to the main thread through handler.
		 */
		public void delayLoad() {
			application.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					updateCheck();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							setFullScreen();
						}
					});
				}
			});
		}

		public void connectNetWork() {
			// Stored type 3 is what netChange(false) writes; in that case isNetConnect is left as
			// it is instead of being copied from ClientHander.
			int netType = CommonUtil.getNetworkType(application);
			if (3 == netType) {
			} else {
				isNetConnect = ClientHander.isNetConnect;
			}
		}

		/**
		 * True when the locale's language code ends with "zh", so both zh_CN and zh_TW locales
		 * match.
		 */
		public boolean isZh() {
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.endsWith("zh"))
				return true;
			else
				return false;
		}

		int density;

		/**
		 * Returns width and height in pixels and the density in dpi, e.g. {1080, 1920, 480}, and
		 * also keeps the density in the density field.
		 */
		public Integer[] getScreenSize() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			density = dm.densityDpi;
			return new Integer[] { width, height, density };
		}

		public boolean isNetConnect() {
			return isNetConnect;
		}

		public void setNetConnect(boolean isNetConnect) {
			this.isNetConnect = isNetConnect;
		}

		/**
		 * netChange(true) stores type 1 and tells the page that the socket is not yet connected
		 * before reconnecting; netChange(false) stores type 3 and closes the socket.
		 */
		public void netChange(boolean flag) {
			if (flag) {
				CommonUtil.setNetworkType(application, 1);
				netState(false);
				SocketClient.connect();
			} else {
				CommonUtil.setNetworkType(application, 3);
				SocketClient.closeSocket();
			}
		}

		public void netState(boolean isConnt) {
			isNetConnect = isConnt;
			sendNetState();
		}

		/**
		 * The first JS argument is false only for stored type 3, so stored type 1 with a live
		 * socket runs showNetWorkStat(true,true).
		 */
		public void sendNetState() {
			int netType = CommonUtil.getNetworkType(application);
			boolean type = true;
			if (3 == netType) {
				type = false;
			}
			DataHanlderUtil.callJS(0, "showNetWorkStat(" + type + ","
					+ isNetConnect + ")");
		}

		/**
		 * Strips the quotes Android puts around SSIDs, so "Home" becomes Home; the name stays
		 * empty when there is no connection info.
		 */
		public String getWifiName() {
			String name = "";
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.getConnectionInfo() != null) {
				name = wifiManager.getConnectionInfo().getSSID()
						.replace("\"", "");
			}
			return name;
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		/**
		 * The runtime sees each key first, and the default handling runs only when it returns
		 * false.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean _ret = mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyDown, new Object[] {keyCode,event});
			if (!_ret) {
				_ret = super.onKeyDown(keyCode, event);
			}
			return _ret;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) { 
			boolean _ret = false;

			// With exactly one webview, the page's mui.back() handles the key and false is
			// returned without asking the runtime or the default handler. With none or several,
			// the runtime and then the default handler get the event, as in onKeyDown.
			List<IWebview> webviews = SDK.obtainAllIWebview();
			if (webviews != null && webviews.size() == 1) {
				webviews.get(0).evalJS("mui.back()");
			} else {
				_ret = mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyUp, new Object[] {keyCode,event});
				if (!_ret) {
					_ret = super.onKeyUp(keyCode,event);
				}
			}
			return _ret; 
		}   

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			boolean _ret = mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyLongPress, new Object[] {keyCode,event});
			if (!_ret) {
				_ret = super.onKeyLongPress(keyCode, event);
			}
			return _ret;
		}
		

		@Override
		public void onConfigurationChanged(Configuration newConfig) {  
		     // The runtime gets the orientation from the current resources, and any exception from
		     // it or from super is printed instead of propagated.
		     try {  
		         if (mEntryProxy != null) {
		             mEntryProxy.onConfigurationChanged(this, getResources().getConfiguration().orientation);
		         }
		         super.onConfigurationChanged(newConfig);
		     } catch (Exception e) {  
		         e.printStackTrace();  
		     } 
		 } 
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results go only to the runtime; super is not called.
			mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onActivityResult, new Object[] {requestCode,resultCode,data});
		}
		
		@Override  
		public void onDestroy() {  
			// The runtime is stopped after super.onDestroy, then the connectivity receiver
			// registered in onCreate is removed.
			CommonUtil.setEdit(false);
		  super.onDestroy();
		  mEntryProxy.onStop(this);
		  
		  if (connectReceiver != null) {
			  unregisterReceiver(connectReceiver);
		  }
		}  

		public static MainActivity getInstance() {
			return mainActivity;
		}

		/**
		 * Uses codes different from the stored network type: 1 for Wi-Fi, 2 for any other
		 * connected network and 0 when nothing is connected, whereas the stored type uses 3 for
		 * disconnected.
		 */
		public int netType() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return 1;
				} else {
					return 2;
				}
			} else {
				return 0;
			}
		}

		/**
		 * handler is created with the activity on the main thread, so pairing and socket threads
		 * can call this to show a toast.
		 */
		public void showMsg(final String str) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		private Handler handler = new Handler();

		/**
		 * Shared by the query loop in searchSmartLink, SmartLinkRunnable and the receive loop in
		 * recvConfigUDP, which handles replies only while it is true.
		 */
		boolean smartLinkStart =false;
		/**
		 * Broadcasts the MAC query every 3 s until smartLinkStart goes false. That happens on a
		 * confirmed bind, when SmartLinkRunnable runs out of rounds or when pairing is left.
		 */
		public void searchSmartLink(SmartLinkLinter ls){
			smartLinkStart = true;
			this.smartLinkLinter = ls;
			// The query is sent from this new thread, not from the caller's.
			new Thread(new Runnable() {
				public void run() {
					while (smartLinkStart) {
						getMacSendData();
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		
		Handler smartHandler;
		private void startHandler() {
			if (smartHandler == null) {
				HandlerThread thread = new HandlerThread("Test");
				thread.start();
				smartHandler = new Handler(thread.getLooper());
			}
		}
		
		/**
		 * onFaile gets an empty string when a newer pairing replaces this one; confingOk gets the
		 * first field of a CanBindResult reply whose second field is 1.
		 */
		public interface SmartLinkLinter{
			public void onFaile(String msg);
			public void confingOk(String msg);
		}
		SmartLinkLinter smartLinkLinter;


		SmartConnection smartConnection = null;
		SmartLinkRunnable smartLinkRunnable = null;
		
		/**
		 * Replaces the previous receive loop with a new one, then blocks the caller for 2 s before
		 * telling both earlier listeners that they failed. Replies handled during that wait still
		 * reach the old smartLinkLinter, because the new listener is stored only afterwards.
		 */
		public void smartLink(String ssid, String passwd, SmartLinkLinter ls) {
			try {
				// recvConfigUDP sets isRun true again right away; the old loop ends because
				// recvRound moves on.
				isRun = false;
				recvConfigUDP();
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (smartLinkSALinter != null) {
				smartLinkSALinter.onFaile("");
			}
			if (smartLinkLinter != null) {
				smartLinkLinter.onFaile("");
			}
			// Only the SA listener is cleared; smartLinkLinter is overwritten just below.
			smartLinkSALinter = null;
			
			smartLinkStart = true;
			this.smartLinkLinter = ls;
			if (smartLinkRunnable != null) {
				smartLinkRunnable.stop();
				smartLinkRunnable = null;
			}
			
			// Reused across calls. SmartLinkRunnable nulls it on exit, so a fresh one is built
			// after each finished run; a run stopped here keeps working on its own reference.
			if (smartConnection == null) {
				smartConnection = new SmartConnection(this);
			}

			// Must come after the block above, because the runnable copies smartConnection into
			// its own field when it is built.
			smartLinkRunnable = new SmartLinkRunnable(ssid, passwd);
			new Thread(smartLinkRunnable).start();
		}
		
		/**
		 * Ends the receive loop and the query loop through their flags and stops both runnables,
		 * whose tail code then stops SmartConnection or closes the link object.
		 */
		public void exitSmartLink(){
			isRun = false;
			smartLinkStart = false;
			if (smartLinkAsRunnable != null) {
				smartLinkAsRunnable.stop();
				smartLinkAsRunnable = null;
			}
			if (smartLinkRunnable != null) {
				smartLinkRunnable.stop();
				smartLinkRunnable = null;
			}
		}
		
		/**
		 * Its own isRun shadows the activity's field of the same name, so stop() ends only this
		 * run and leaves the receive loop alone.
		 */
		class SmartLinkRunnable implements Runnable{

			private volatile boolean isRun = false;
			
			public boolean isRun() {
				return isRun;
			}

			public void stop() {
				this.isRun = false;
			}

			String ssid;
			String passwd;
			// The connection this run was started with, so that a run stopped by a newer one
			// leaves the newer run's connection in place.
			SmartConnection connection = smartConnection;
			SmartLinkRunnable(String ssid, String passwd) {
				this.ssid = ssid;
				this.passwd = passwd;
			}
			@Override
			public void run() {
				isRun = true;
				
				// Even rounds start SmartConnection, and odd rounds send the MAC query and stop
				// SmartConnection after their 2 s wait. A round takes about 3 s, so each pair of
				// rounds gives roughly 5 s of sending and 1 s of pause, and counts 0 to 31 last
				// about 96 s.
				int count = 0;
				while (isRun && smartLinkStart) {
					// At count 32 both flags are cleared, which also ends searchSmartLink's loop
					// and makes the receive loop skip replies.
					if (count > 31) {
						smartLinkStart = false;
						isRun = false;
					} else {
						if (count % 2 == 0) {
							if (isRun && connection != null) {
								connection.StartSmart(ssid, passwd);
							}
						} else {
							getMacSendData();
						}
						for (int i = 0; i < 4; i++) {
							try {
								if (isRun) {
									Thread.sleep(500);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								// Leaves only the inner wait; the round goes on.
								break;
							}
						}
						if (count % 2 != 0) {
							if (connection != null) {
								connection.StopSmart();
							}
						}
						try {
							// Sleeps are skipped once stop() has cleared isRun, so the loop exits
							// within one round.
							if (isRun) {
								Thread.sleep(1000);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					count++;
				}

				// Whatever ended the loop, this run's SmartConnection is stopped, and the shared
				// field is cleared while it still holds it.
				if (connection != null) {
					connection.StopSmart();
					if (smartConnection == connection) {
						smartConnection = null;
					}
				}
			}
		}

		
		final Handler smartLinkHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					
				}
			};
		};
		
		/**
		 * Listener of the current smartLinkSA pairing; handlerFind calls its confingOk, and
		 * smartLink fails and clears it.
		 */
		SmartLinkLinter smartLinkSALinter = null;
		/**
		 * Polled by SmartLinkAsRunnable and cleared by a confirmed bind in handlerFind or after 32
		 * rounds.
		 */
		boolean smartLinkStartAS =false;
		SmartLinkAsRunnable smartLinkAsRunnable = null;
		/**
		 * Blocks the caller for 1 s between stopping the previous runnable and starting the new
		 * one. Clearing smartLinkLinter keeps a reply caught by a smartLink receive loop from
		 * reaching an older listener.
		 */
		public void smartLinkSA(String ssid, String passwd, SmartLinkLinter ls) {
			smartLinkStartAS =true;
			if (smartLinkSALinter != null) {
				smartLinkSALinter.onFaile("");
				smartLinkSALinter = null;
			}
			if (smartLinkAsRunnable != null) {
				smartLinkAsRunnable.stop();
				smartLinkAsRunnable = null;
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.smartLinkSALinter = ls;
			this.smartLinkLinter = null;
			smartLinkAsRunnable = new SmartLinkAsRunnable(ssid, passwd);
			new Thread(smartLinkAsRunnable).start();
		}
		
		/**
		 * Each round waits 6 × 500 ms = 3 s. Even rounds send the credentials through a
		 * SmartLinkExportObject made at the start of the run, and odd rounds start a device search
		 * whose results reach handlerFind, for 32 rounds or about 96 s.
		 */
		class SmartLinkAsRunnable implements Runnable{
			private volatile boolean isRun = false;
			public boolean isRun() {
				return isRun;
			}

			public void stop() {
				this.isRun = false;
			}
			
			SmartLinkExportObject link ;
			String ssid;
			String passwd;
			SmartLinkAsRunnable(String ssid, String passwd) {
				this.ssid = ssid;
				this.passwd = passwd;
			}
			@Override
			public void run() {
				this.isRun = true;
				link = new SmartLinkExportObject(application);
				int count = 0;
				int sleepTime =  500;
				while (isRun && smartLinkStartAS) {
					if(count>31){
						isRun = false;
						smartLinkStartAS = false;
					}else{
						if (count % 2 == 0) {
							link.connectWithSSID(ssid, passwd, smartLinkHandler);
						}else{
							smartLinkSAFind();
						}
						for (int i = 0; i < 6; i++) {
							try {
								if(isRun){
									Thread.sleep(sleepTime);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
					}
					count++;
				}
				
				// The link object is closed however the loop ended.
				if (link != null) {
					link.closeConnection();
					link = null;
				}
			}
			
		}

		private FindDeviceMacIp findDevice = new FindDeviceMacIp();

		public void smartLinkSAFind() {
			findDevice.startFindCommand(application,handlerFind);
		} 

		/**
		 * Message -123654 carries a Bundle with the MAC under DEVIEC_MAC. Colons are removed, so
		 * AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and a MAC that passes checkNotExtMac is sent as
		 * IsCanBind:2:<mac>:3.
		 */
		Handler handlerFind = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -123654: {
					Bundle bundle = (Bundle) msg.obj;
					String mac = bundle.getString("DEVIEC_MAC");
					bundle.getString("DEVIEC_IP");
					final String mcstr = mac.replaceAll(":", "");

					if(DataHanlderUtil.checkNotExtMac(mcstr)){
						// Registered before sendCommand. For a reply CanBindResult:X,1 it ends
						// SmartLinkAsRunnable through smartLinkStartAS and passes X to confingOk;
						// it removes itself after the first reply of any kind.
						ClientHander.setBackListener("dataBack", new BackListener() {
							@Override
							public void success(int code, String value) {
								if (value.startsWith("CanBindResult:")) {
									value = value.replace("CanBindResult:", "");
									String[] str = value.split("[,]");
						    		 if("1".equals(str[1])){
										smartLinkStartAS = false;
						    			if(smartLinkSALinter!=null){
						    				smartLinkSALinter.confingOk(str[0]);
						    			}
						    		 }
								}
								ClientHander.setBackListener("dataBack", null);
							}
						});
						SocketClient.sendCommand("IsCanBind:2:"+ mcstr+":3");
						
					}
					break;
				}
				default:
				}
			}
		};

		/**
		 * Turns Wi-Fi on when it is off before reading the address, so each call can have that
		 * side effect.
		 */
		public String getIp() {
			String ip = "";
			WifiManager wifiManager = (WifiManager) application
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			int ipAddress = wifiInfo.getIpAddress();
			ip = intToIp(ipAddress);
			return ip;
		}

		/**
		 * The first octet sits in the low byte: 0x2501A8C0 gives 192.168.1.37.
		 */
		private String intToIp(int i) {
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
					+ (i >> 24 & 0xFF);
		}
		
		/**
		 * Keeps the receive loop in recvConfigUDP running; cleared by exitSmartLink and by a
		 * confirmed bind in that loop.
		 */
		private volatile boolean isRun = false;
		/**
		 * Generation counter that each receive loop compares with the round it captured at start.
		 */
		private volatile int recvRound = 0;

		/**
		 * Both sockets are MulticastSocket instances on ephemeral ports. ms sends the broadcast
		 * query and is the only one read in recvConfigUDP, so only replies to its port are seen.
		 */
		MulticastSocket ms;

		/**
		 * Releases any previous multicast lock, takes a new one and starts the receive loop. The
		 * loop releases the lock and closes both sockets when isRun goes false. A loop that a later
		 * call replaced ends and leaves both to the new one.
		 */
		public void recvConfigUDP() {
			try {
				if (multicastLock != null) {
					multicastLock.release();
				}
			} catch (Exception e) {
			}
			manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Wi-Fi delivers broadcast and multicast packets to the app only while this lock is
			// held.
			multicastLock = manager.createMulticastLock("test wifi");
			multicastLock.acquire();
			isRun = true;
			final int round = ++recvRound;

			new Thread(new Runnable() {
				public void run() {
					while (isRun && round == recvRound) {
						try {
							try {
								if (ms == null) {
									ms = new MulticastSocket();
								}

								if (ms1==null) {
									ms1 = new MulticastSocket();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							
							byte[] buf = new byte[1024];
							DatagramPacket dp = new DatagramPacket(buf,
									buf.length);
							
							
							// With no packet for 6 s, receive throws and the catch below returns
							// control to the loop test, so a stop or a newer round is noticed
							// within about 6 s.
							ms.setSoTimeout(6000);
							ms.receive(dp);
							String strRecv = new String(dp.getData(), 0,
									dp.getLength(), "UTF-8");
							System.out.println("接收到的数据：" + "flag:"+isRun + " data:"
									+ strRecv);
							String ip = dp.getAddress().getHostAddress();
							// Packets from this phone's own address are skipped; getIp is read for
							// each packet.
							if(!ip.equals(getIp())){
								if(smartLinkStart){
									// Each comma field is padded with zeros and cut to its last
									// three characters: 12,5,255 gives 012005255.
									String[] str = strRecv.split("[,]");
									String mc = "";
									for (String mac : str) {
										String mcStr = "000" + mac;
										mc += mcStr.substring(mcStr.length() - 3);
									}									
									// Same check as in handlerFind, except that the command ends
									// in :1 and a confirmed bind also clears isRun, which ends
									// this loop and releases the lock.
									if(DataHanlderUtil.checkNotExtMac(mc)){
										ClientHander.setBackListener("dataBack", new BackListener() {
											@Override
											public void success(int code, String value) {
												if (value.startsWith("CanBindResult:")) {
													value = value.replace("CanBindResult:", "");
													String[] str = value.split("[,]");
										    		 if("1".equals(str[1])){
										    			 smartLinkStart = false;
											    			if(smartLinkLinter!=null){
											    				smartLinkLinter.confingOk(str[0]);
											    			}
											    			isRun = false;
										    		 }
												}
												ClientHander.setBackListener("dataBack", null);
											}
										});
										SocketClient.sendCommand("IsCanBind:2:"+ mc+":1");
										
									}
									// After a handled reply the loop pauses 3 s before reading
									// again.
									Thread.sleep(3000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out
									.println("接收数据超时" + e.getMessage());
						}
					}
					if (round != recvRound) {
						return;
					}

					try {
						multicastLock.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (ms != null) {
						ms.close();
						ms = null;
					}
					if (ms1 != null) {
						ms1.close();
						ms1 = null;
					}

				}
			}).start();

		}

		/**
		 * Sends IsCanBind:2:<mc> with no suffix and handles CanBindResult like the receive loop,
		 * clearing smartLinkStart but not isRun; the caller then blocks 3 s whether or not a
		 * command was sent.
		 */
		public void testCanBindResult(String mc) {
			if(DataHanlderUtil.checkNotExtMac(mc)){
				ClientHander.setBackListener("dataBack", new BackListener() {
					@Override
					public void success(int code, String value) {
						if (value.startsWith("CanBindResult:")) {
							value = value.replace("CanBindResult:", "");
							String[] str = value.split("[,]");
				    		 if("1".equals(str[1])){
				    			smartLinkStart = false;
					    			if(smartLinkLinter!=null){
					    				smartLinkLinter.confingOk(str[0]);
					    			}
				    		 }
						}
						ClientHander.setBackListener("dataBack", null);
					}
				});
				SocketClient.sendCommand("IsCanBind:2:"+ mc);
				
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * One-shot UDP send of msg as UTF-8 to port 988 from a fresh socket, which finally closes
		 * whether or not sending failed; errors are only printed.
		 */
		public void sendData(String ip, String msg) {
			DatagramSocket ds = null;
			try {
				ds=new DatagramSocket();
				byte[] data = msg.getBytes("UTF-8");
				DatagramPacket dp = new DatagramPacket(data, data.length,
						InetAddress.getByName(ip), 988);
				ds.send(dp);
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (ds != null) {
					ds.close();
				}
			}
		}
		WifiManager.MulticastLock multicastLock;
		
		private static final int MAX_DATA_PACKET_LENGTH = 40;
		private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
		private byte[] buffer1 = new byte[MAX_DATA_PACKET_LENGTH];
		MulticastSocket ms1; 
		private DatagramPacket dataPacket, dataPacket1;
		
		public void getMacSendData() {
			 M30UDPBroadcast();
		}
		
		/**
		 * Does nothing while Wi-Fi is off. Otherwise it sends the query to the subnet broadcast
		 * address and to the DHCP gateway on port 988, from ms and ms1, creating those sockets if
		 * the receive loop has not.
		 */
		public void M30UDPBroadcast(){
			String broadcastip="";
	        WifiManager wifimanager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	        if(wifimanager.isWifiEnabled())
	        { 
	            DhcpInfo dhcpinfo = wifimanager.getDhcpInfo();
	            String gatewayip=Formatter.formatIpAddress(dhcpinfo.gateway); 
	            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
	            int ip = wifiinfo.getIpAddress();
	            if (ip != 0)
	            {   
	                broadcastip=((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)+"."+"255" );
	            }
	            try{
					if (ms == null) {
						ms = new MulticastSocket();
					}

					if (ms1==null) {
						ms1 = new MulticastSocket();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
	            try {  
	              dataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
				  byte[] out = "hlkAT at+mac=?".getBytes("UTF-8");
		     	  dataPacket.setData(out);
		     	  dataPacket.setLength(out.length);
		     	  

		     	 dataPacket1 = new DatagramPacket(buffer1, MAX_DATA_PACKET_LENGTH);
				  byte[] out1 = "hlkAT at+mac=?".getBytes("UTF-8");
		     	  dataPacket1.setData(out1);
		     	  dataPacket1.setLength(out1.length);
		     	 
				  InetAddress address = InetAddress.getByName(broadcastip);
				  InetAddress address1 = InetAddress.getByName(gatewayip);

				  dataPacket = new DatagramPacket(out, out.length, address,988);
				  dataPacket1 = new DatagramPacket(out1, out1.length, address1,988);

				  
				  // A failure on the first send skips the second, and every exception is caught
				  // and printed.
				  ms.send(dataPacket);
				  ms1.send(dataPacket1);

		       } catch(Exception e){  
		            e.printStackTrace();   
		       } 
		     
	        }  
		}
		

		
		public void setAnimation(View view) {
			// Shrinks from 100 % to 80 % around the view's centre over 100 ms.
			ScaleAnimation scaleanimation = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F,
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scaleanimation.setDuration(100L);
			// Starts 1 ms after the call; fillAfter is left unset, so the view snaps back to full
			// size when the animation ends.
			scaleanimation.setFillBefore(true);
			scaleanimation.setStartOffset(1L);
			view.startAnimation(scaleanimation);
		}
		
		public void changeVolShow(){
			
		}

		/**
		 * Sets the application's first-alert flag and posts CommonUtil.netInvalidAlt to the main
		 * thread, then sends on the caller's thread, printing any send error.
		 */
		public void sendCmd(String cmd) {
			application.setFirstAlt(true);

			handler.post(new Runnable() {
				public void run() {
					CommonUtil.netInvalidAlt(getInstance());
				}
			});
			CommonUtil.getNetworkType(application);
			try {
				SocketClient.sendCommand(cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setMusicVolume(int val){
			
		}

		class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
			static final String SYSTEM_REASON = "reason";
			static final String SYSTEM_HOME_KEY = "homekey";
			static final String SYSTEM_RECENT_APPS = "recentapps";

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					if (reason != null) {
						if (reason.equals(SYSTEM_HOME_KEY)) {
							// 表示按了home键,程序到了后台
						} else if (reason.equals(SYSTEM_RECENT_APPS)) {
							// 表示长按home键,显示最近使用的程序列表
						}
					}
				}
			}
		}

		 private GestureDetector mGestureDetector;
		 HomeKeyEventBroadCastReceiver receiver = new HomeKeyEventBroadCastReceiver();
	
		 @Override
		 public void onAttachedToWindow() {
		     System.out.println("onAttachedToWindow  ............");
		     this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		     super.onAttachedToWindow();
		 }
		private long waitTime = 2000;
		private long touchTime = 0;
		private Handler mHandler = new Handler();

		UpdateApk updateApk = null;

		/**
		 * UpdateApk reads the version URL from PropertiesUtil and every dialog text from string
		 * resources, and the activity finishes when updateCallBack fires.
		 */
		private void updateCheckInit() {
			updateApk = new UpdateApk(new UpdateApk.UpdateInfo() {
				
				@Override
				public void updateCallBack() {
					finish();
				}
				
				@Override
				public String getVersionUrl() {
					return PropertiesUtil.getInstance(application).getUpdateVer();
				}
				
				@Override
				public String getTitle() {
					return application.getString(R.string.apk_update_txt_2);
				}
				
				@Override
				public String getMsg() {
					return application.getString(R.string.apk_update_txt_1);
				}
				
				@Override
				public String getBtnOK() {
					return application.getString(R.string.apk_update_txt_3);
				}
				
				@Override
				public String getBtnCancel() {
					return application.getString(R.string.apk_update_txt_4);
				}
				
				@Override
				public void logOut(String msg) {
				 
				}
				
				@Override
				public String getBarTitle() {
					return application.getString(R.string.apk_update_txt_5);
				}

				@Override
				public String getApkName() {
					return "airCleaner.apk";
				}

				@Override
				public String getBarMsg() {
					return application.getString(R.string.apk_update_txt_6);
				}
			});
		}

		 /**
		  * Network work stays on a new thread. When the server code exceeds the installed one,
		  * e.g. 12 against 11, the dialog is posted to the main thread through mHandler; nothing
		  * is shown if getServerVerCode returns false.
		  */
		 public void updateCheck() {
			 new Thread(new Runnable() {
				 public void run() {
					 if(updateApk.getServerVerCode(mainActivity)){
						 if (updateApk.newVerCode > updateApk.getVerCode(mainActivity)) {
							 mHandler.post(new Runnable() {
								 @Override
								 public void run() {
									 updateApk.doNewVersionUpdate(); 
								 }
							 });
						 } 
					 }
				 }
			 }).start();
		 }

		ConnectivityChangeReceiver connectReceiver = null;
		/**
		 * A DISCONNECTED state marks the page as not connected, closes the socket and sets
		 * wasDisconnected; any other state only clears wasDisconnected.
		 */
		class ConnectivityChangeReceiver extends BroadcastReceiver {
			boolean wasDisconnected = false;
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (logger.isDebugEnabled()) {
					logger.debug("网络变化的时候会发送通知");
				}
				if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
					NetworkInfo networkInfo = intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					NetworkInfo.State nState = networkInfo.getState();
					if (nState.name().equals("DISCONNECTED")) {
						wasDisconnected = true;
						DataHanlderUtil.putConnectDataPage(false);
						SocketClient.closeSocket();
					}else{
						if(wasDisconnected){
							wasDisconnected = false;
						}
					}
				}
			}
		}
		/**
		 * Registered in onCreate and unregistered in onDestroy, so it gets changes for as long as
		 * the activity exists, not only while it is visible.
		 */
		private void registerConnectReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONNECTIVITY_CHANGE_ACTION);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			connectReceiver = new ConnectivityChangeReceiver();
			registerReceiver(connectReceiver, filter);
		}
		
		public void setFullScreen() {
			mainActivity.getWindow().getDecorView();
		}

		/**
		 * onCoreReady initialises the SDK and requests its features, and onCoreInitEnd starts the
		 * app under /apps/smart6. The root FrameLayout holds the splash over the web view until
		 * onCloseSplash removes it.
		 */
		class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
			
			View splashView = null;
			IApp app = null;
			ProgressDialog pd = null;
			Activity activity;
			ViewGroup rootView;
			
			public WebappModeListener(Activity act, ViewGroup rootView){
				activity = act;
				this.rootView = rootView;
			}
			
			@Override
			public Object onCreateSplash(Context pContextWrapper) {
				splashView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.splash, null);
				rootView.addView(splashView);
				return null;
			}

			@Override
			public void onCoreInitEnd(ICore coreHandler) {
				String appBasePath = "/apps/smart6";
				String args = "{url:'http://www.baidu.com'}";
				app = SDK.startWebApp(activity, appBasePath, args, new IWebviewStateListener() {
					@Override
					public Object onCallBack(int pType, Object pArgs) {
						switch (pType) {
							case -1:
							{
								// webview ready: attach its main view hidden
								View view = ((IWebview) pArgs).obtainApp().obtainWebAppRootView().obtainMainView();
								view.setVisibility(View.INVISIBLE);
								if (view.getParent() != null) {
									((ViewGroup)view.getParent()).removeView(view);
								}
								// Index 0 places the web view beneath the splash already in
								// rootView.
								rootView.addView(view,0);
							}
								break;
							case 3:
								// loading progress
								if (pd != null) {
									pd.setMessage(pArgs + "/100");
								}
								break;
							case 1:
								// page finished
								if (pd != null) {
									pd.dismiss();
									pd = null;
								}
								// The view hidden in case -1 becomes visible here.
								app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}
						return null;
					}

				}, this);
				app.setIAppStatusListener(new IApp.IAppStatusListener() {
					@Override
					public void onPause(IApp prevApp, IApp nextApp) {
					}
					
					@Override
					public String onStoped(boolean gotoNext, String path) {
						return null;
					}
					
					@Override
					public void onStart() {
					}
					
					@Override
					public boolean onStop() {
						return false;
					}
				});
			}
			
			@Override
			public void onCloseSplash() {
				rootView.removeView(splashView);
			}

			@Override
			public void onCoreReady(ICore coreHandler) {
				SDK.initSDK(coreHandler);
				SDK.requestAllFeature();
			}

			@Override
			public boolean onCoreStop() {
				return false;
			}
		}
}
