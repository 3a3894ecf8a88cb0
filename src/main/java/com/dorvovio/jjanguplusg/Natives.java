/*
 * Hosts a game that runs in native code. onCreate loads one of two native libraries, chosen by the
 * stored "CT" preference, then builds a layout with a text-input view and a GL surface, sets up
 * sound and network, prepares billing objects for that CT value, and may schedule a repeating
 * service alarm from manifest metadata. The static methods are entry points for native code. They
 * read assets and internal files and return the bytes through native setters, draw text labels
 * through the renderer, drive sound, sensors and the text-input view, and route purchase requests
 * by the same CT value. Static fields such as myNative, gptouchSensor and mInputText are shared
 * state that these methods need set first, by onCreate or GpTouchSensorInitialize.
 */
package com.dorvovio.jjanguplusg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.dorvovio.jjanguplusg.gptouchplus.GpTouchActivity;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchGLSurfaceView;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchGameInit;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchRenderer;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchSound;
import com.dorvovio.jjanguplusg.mm.Demo;
import com.dorvovio.jjanguplusg.more.IAPHandler;
import com.dorvovio.jjanguplusg.mm.IAPListener;
import com.dorvovio.jjanguplusg.more.MyAliPay;
import com.dorvovio.jjanguplusg.more.Util;
import com.dorvovio.jjanguplusg.network.GpTouchNetwork;
import com.dorvovio.jjanguplusg.sensor.GpTouchSensor;
import com.dorvovio.jjanguplusg.spread.SpreadService;
import com.dorvovio.jjanguplusg.spritetext.EchoEditText;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import mm.purchasesdk.Purchase;

public class Natives extends GpTouchActivity {

	/**
	 * The pay handler passes bare literals that match these values: 1024 (PURCHASE_EVENT) with 1
	 * (ACK_OK) on success, and 1025 (ERROR_EVENT) with -1 (ACK_ERROR) otherwise.
	 */
	static final int GPTOUCH_IAP_ACK_CANCLE = 0;
	static final int GPTOUCH_IAP_ACK_ERROR = -1;
	static final int GPTOUCH_IAP_ACK_OK = 1;
	static final int GPTOUCH_IAP_DLG_ERROR_EVENT = 1027;
	static final int GPTOUCH_IAP_ERROR_EVENT = 1025;
	static final int GPTOUCH_IAP_PURCHASE_CANCEL_EVENT = 1026;
	static final int GPTOUCH_IAP_PURCHASE_EVENT = 1024;
	static final int GPTOUCH_IAP_TIMEOUT_EVENT = 1028;

	public static LinearLayout adLayout;
	public static EditText etext_Email;
	public static EditText etext_Nickname;
	public static EditText etext_test;
	private static int mHeight;
	private static int mWidth;

	/**
	 * Set in onCreate. The static purchase-routing methods read it as their Context and to reach
	 * the instance handlers, so they depend on onCreate having run.
	 */
	public static Natives myNative = null;
	/**
	 * Set by onPause and checked in onResume, so nativeResume runs only after a real pause and not
	 * on the first resume after onCreate.
	 */
	public static boolean bPaused = false;
	public static   GpTouchNetwork  network = null;
	
	/**
	 * Nanoseconds per frame, computed by setAnimationInterval.
	 */
	public static long mAnimationInterval = 0;
	/**
	 * Filled by readTextFile with one entry per line of the last asset read. That method resets it
	 * to null, and totalLineCnt to 0, at the start of each call.
	 */
	public static String[] getString = null;
	public static int totalLineCnt = 0;
	/**
	 * Written by getTextEdit and returned as KSC5601 bytes by getNickName.
	 */
	public static String s_NickName = "";
	public static String s_Email = "";
	
	
	private GLSurfaceView mGLView;
	
	private static FrameLayout mVideoLayout = null;
	private static EchoEditText mInputText = null;
	private static ClipboardManager mClipboardManager = null;	 
	public static GpTouchSensor gptouchSensor = null;
	
	private static final String APPID = "YOUR_APP_ID";	
	private static final String APPKEY = "YOUR_APP_KEY";
	private static final String LEASE_PAYCODE = "000000000000000";
	private String Msg;
	public  IAPHandler iapHandler; 
	public static IAPListener mListener;
	public static Purchase purchase;

	
	private LinearLayout layout;

	String payAlias = "";

	// Result of an Alipay purchase: arg1 1 = paid, 2 = cancelled, otherwise failed
	Handler pay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int arg1 = msg.arg1;
			// Each branch reports to a freshly created GpTouchRenderer. Cancel and failure report
			// the same 1025/-1 pair, so the native side cannot tell them apart; only the toast
			// text differs.
			if(arg1 == 1){
				new GpTouchRenderer().handlePurchaseState(1024, 1);
				Toast.makeText(Natives.myActivity, "\u8ba1\u8d39\u6210\u529f", Toast.LENGTH_LONG).show();
			}
			else if(arg1 == 2){
				GpTouchRenderer mRenderer = new GpTouchRenderer();
				mRenderer.handlePurchaseState(1025, -1);
				Toast.makeText(Natives.myActivity, "\u8ba1\u8d39\u53d6\u6d88", Toast.LENGTH_LONG).show();
			}
			else {
				GpTouchRenderer mRenderer = new GpTouchRenderer();
				mRenderer.handlePurchaseState(1025, -1);
				Toast.makeText(Natives.myActivity, "\u7531\u4e8e\u7f51\u7edc\u6216\u5176\u4ed6\u539f\u56e0\uff0c\u65e0\u6cd5\u8ba1\u8d39\uff01", Toast.LENGTH_LONG).show();
			}
		}
	};

	// msg.what is the item code; maps it to the product name shown by Alipay
	public Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A code that matches no case keeps this default, which is the same name case 2000
			// sets.
			String pName = "5\u4e07\u91d1\u5e01";
			switch(msg.what){
			case 1234:
				pName = "\u52a8\u611f\u8d85\u4eba\u7684\u6545\u4e8b\u89e3\u9501";
				break;
			case 2000:
				pName = "5\u4e07\u91d1\u5e01";
				break;
			case 2345:
				pName = "\u65b0\u4e4b\u52a9\u7684\u6545\u4e8b\u89e3\u9501";
				break;
			case 3900:
				pName = "10\u4e07\u91d1\u5e01";
				break;
			case 5900:
				pName = "30\u4e07\u91d1\u5e01";
				break;
			case 5901:
				pName = "\u52a8\u611f\u8d85\u4eba\u89e3\u9501";
				break;
			case 8901:
				pName = "\u5168\u90e8\u6280\u80fd\u89e3\u9501";
				break;
			case 8902:
				pName = "\u5168\u90e8\u9053\u5177\u89e3\u9501";
				break;
			case 9900:
				pName = "100\u4e07\u91d1\u5e01";
				break;
			}
			// Whatever the code, the call passes the fixed value 200 with the mapped name, and
			// names the pay handler as the receiver of the result.
			MyAliPay myAlipay = new MyAliPay();
			myAlipay.alipay(Natives.this.pay, Natives.myActivity, 200, pName);
		}
	};

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

    @Override

    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// The stored CT value is read here and again in GpTouchRequestPurchase. Here, 31 loads
    	// JJanguPlusGame1 and every other value loads JJanguPlusGame. The library must be loaded
    	// before any native method of this class is called.
    	int cType = Util.getPreference(this, "CT");
		if(cType == 31){
			System.loadLibrary("JJanguPlusGame1");
		}
    	else {
    		System.loadLibrary("JJanguPlusGame");
    	}
    	// Published before the views are built, so static callbacks that use myNative as a Context
    	// find this activity.
    	myNative = this;
        final String packageName = getApplication().getPackageName();
        super.setPackgeName(packageName);
        setContentView(R.layout.main);
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        // The text-input view is added first and the GL surface second, so they sit in that order
        // inside the linear layout.
        mInputText = new EchoEditText(this);
        layout.addView(mInputText);
        mGLView = new GpTouchGLSurfaceView(this);
        layout.addView(mGLView);       
        GpTouchSound.initSFXSounds(5);
        GpTouchGameInit.SetShowAlert(false);
        
        // When IsUseArm is true, the check runs but its result is not used here; OnGetAppFlag asks
        // IsArmPassed again later. Otherwise the check is marked as passed outright.
        if(GpTouchGameInit.IsUseArm() == true) {
        	GpTouchGameInit.IsArmPassed();   // Arm Check
        }
        else {
        	GpTouchGameInit.SetArmPassed(true);
        }       
        network = new GpTouchNetwork(GpTouchGameInit.IsFullNetwork());
        
        GpTouchGLSurfaceView.initCompatibility(); 
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        // CT 11 initializes GameInterface and takes the sound on/off state from its music setting.
        // CT 12 creates the IAPHandler, the IAPListener and the Purchase held in static fields.
        // Any other value creates no billing object here.
        if(cType != 12){
        	if(cType == 11){
        		GameInterface.initializeApp(this);
        		GpTouchSound.setSoundON(GameInterface.isMusicEnabled());
        	}
         }
        else {
        	iapHandler = new IAPHandler();
        	mListener = new IAPListener(this, iapHandler);
        	purchase = new Purchase();
        }
        
        // Runs only when the "svrstart" metadata equals "1", ignoring case. The first alarm fires
        // 120 s after now and then repeats every getAlarm minutes; the default of 1440 gives
        // 60*1000*1440 = 86,400,000 ms, one day. FLAG_UPDATE_CURRENT with request code 0 reuses
        // the same PendingIntent on a later onCreate.
        if(getSvrStart(this).equalsIgnoreCase("1")) {
        	AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    		Intent intent = new Intent(this,SpreadService.class);
    		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ 1000*120, 60*1000*getAlarm(this), pendingIntent);
        }       
    }
    
/**
 * Maps a missing key to "0", so the caller's equalsIgnoreCase never receives null.
 */
public String getSvrStart(Context context) {        
        
        String code = getMetaData(context, "svrstart");        
        if(code == null){
        	code = "0";
        }              
        return code;
    }
    
 /**
  * Returns the alarm period in minutes, 1440 when the key is absent. A value that is not an
  * integer makes parseInt throw NumberFormatException, and this method does not catch it.
  */
 public int getAlarm(Context context) {     	       
        String alarm = getMetaData(context, "alarm");
        int result = 1440;
     	 
     	 if(alarm != null)
     		 result = Integer.parseInt(alarm);
     	 
         return result;
    }
 
 /**
  * Returns the metadata value as a string, or null. Numeric manifest values arrive as boxed
  * numbers, which is why toString is used. Any exception is swallowed and yields null, including a
  * lookup on the null metaData bundle that an app without meta-data entries has.
  */
 private String getMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object data = ai.metaData.get(key);           
            if (data !=  null) {
                value = data.toString();
            }
        } catch (Exception e) {
        	
        }
        
        return value;
    }
    
    @Override

    protected void onPause() {
        super.onPause();
        System.out.println("<<//////// onPause ////////>>");    	
        setAutomataEnable(false);
        
         nativePause();
        GpTouchSound.stopAllSound();
        bPaused = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("<<//////// onResume ////////>>");
        // Called on every resume, including the first one after onCreate, before any nativeResume.
        initializeJNIGlobalRef();
        if( bPaused ) {
        	bPaused = false;
        	nativeResume();
        }
    }
   
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("<<//////// onDestroy ////////>>");
        GpTouchSound.stopAllSound();
        GpTouchSound.releaseAll();
        nativeDestroy();
        
        // The sensor listeners are stopped before gptouchSensor is nulled, because
        // GpTouchSensorEnable and GpTouchSensorStopAllListener both dereference it. The process is
        // then killed, so no static state survives into a later launch.
        myActivity = null;
        GpTouchRenderer.mRenderer = null;
	    if( network !=null ){
	    	network = null;
	    }
	    if(gptouchSensor != null)
	    {
		    GpTouchSensorEnable(false);
		    GpTouchSensorStopAllListener();
		    gptouchSensor = null;
	    }
	    android.os.Process.killProcess(android.os.Process.myPid());
    }


    
    /**
     * Every installed package name is tested against all ten entries with indexOf, so an entry
     * matches anywhere in the name. The break leaves only the inner loop, so the scan visits every
     * app, but one match is enough for the exit dialog. nMaxCheatList must stay equal to the array
     * length.
     */
    public void cheatAppDetect(){
    	PackageManager pm;
    	pm = getPackageManager();
    	 List<ApplicationInfo> appList = pm.getInstalledApplications(0);
    	 int nSize = appList.size();
    	 int nMaxCheatList = 10;
    	 int nNoti = 0;
    	 String[] strCheatList = {
    			 "com.cih.gamecih",
    			 "com.cih.gamecih2",
    			 "com.cih.game_cih",
    			 "cn.maocai.gamekiller",
    			 "idv.aqua.bulldog",
    			 "com.google.android.xyz",
    			 "com.google.android.kkk ",
    			 "cn.luomao.gamekiller",
    			 "com.android.xxx",
    			 "cn.maocai.gameki11er",
    	 };
    	 
    	 for(int i=0; i<nSize; i++){
    		 for(int j=0; j<nMaxCheatList; j++){
    			 if(appList.get(i).packageName.indexOf(strCheatList[j]) != -1 ){
    				 nNoti = 1;
    				 break;
    			 }
    			 
    		 }
    		 
    	 }
    	 if(nNoti == 1) {     		
    		 myActivity.showDialogExitForUPlus("?\ufffd\ub9bc", "\uce58\ud2b8?\ufffd\uc774 \uac10\ufffd??\ufffd\uc5c8?\ufffd\ub2c8??\n\uce58\ud2b8??\uc885\ub8cc ???\ufffd\ud589??\uc8fc\uc138??");
    	 }
    }


    /**
     * Reads the whole asset and hands it to nativeSetTexture, returning 1. If opening or reading
     * throws IOException (for example, the asset does not exist), both streams are closed, 0 is
     * returned and native code receives nothing.
     */
    private static int loadTextureFromImage(String _name) {
    	InputStream is = null;
    	ByteArrayOutputStream bo = null;
		try {
			is = myActivity.getAssets().open(_name) ;
			// The buffer is sized from available(), at least one byte so that an empty asset reads -1.
			// The loop keeps appending chunks until read returns -1, so assets longer than that still
			// arrive whole.
			byte[] buffer = new byte[Math.max(is.available(), 1)];
			bo = new ByteArrayOutputStream();  
			
			while(true) {
				int readLen = is.read(buffer);
				if(readLen == -1) {
					break;
				}
				bo.write(buffer, 0, readLen);
			}   
			is.close();
			byte[] rtnBytes = bo.toByteArray();
			bo.close();
			// Delivered only after the full read, so native code always gets the whole asset or
			// none of it.
			nativeSetTexture(rtnBytes);
			
			return 1;
		} catch (IOException e) {
            if (is != null) {
                    try {
                            is.close();
                    } catch (IOException e1) {}
            }  
            if (bo != null) {
                try {
                        bo.close();
                } catch (IOException e1) {}
        	}  
            
		}
    	return 0;
    }
    /**
     * Reads an asset with the same loop as loadTextureFromImage, but delivers the bytes through
     * nativeSetDataForSize. Returns 1 on success and 0 on IOException.
     */
    private static int getResFileSize(String _name) {
    	InputStream is = null;
    	ByteArrayOutputStream bo = null;
		try {
			is = myActivity.getAssets().open(_name) ;
			byte[] buffer = new byte[Math.max(is.available(), 1)];
			bo = new ByteArrayOutputStream();  
			
			while(true) {
				int readLen = is.read(buffer);
				if(readLen == -1) {
					break;
				}
				bo.write(buffer, 0, readLen);
			}
			is.close();
			byte[] rtnBytes = bo.toByteArray();
			bo.close();
			nativeSetDataForSize(rtnBytes);
			return 1;
		} catch (IOException e) {
            if (is != null) {
                    try {
                            is.close();
                    } catch (IOException e1) {}
            }  
            if (bo != null) {
                try {
                        bo.close();
                } catch (IOException e1) {}
        	}  
            
		}
    	return 0;
    }
	
	private static void initGLTextLabel(String text, int fontSize, int r, int g, int b, int labelType)  {
		GpTouchRenderer.mRenderer.initLabelText(text, fontSize, r, g, b, labelType);
	}
	
	private static void initGLTextMultiLabel(String text1, String text2, String text3, String text4, String text5, String text6, String text7, String text8, String text9, int textCount, int fontSize, int r, int g, int b, int labelType) {
		GpTouchRenderer.mRenderer.initLabelMultiText(text1, text2, text3, text4, text5, text6, text7, text8, text9, textCount, fontSize,r,g,b,labelType);
	}

	private static void drawGLTextLabel(int x, int y, int labelIndex, int labelType) {
		GpTouchRenderer.mRenderer.drawLabelText(x, y, labelIndex, labelType);
	}
	private static void deleteGLTextLabel(int labelType) {
		GpTouchRenderer.mRenderer.deleteLabelText(labelType);
	}
	private static int getGLTextLabelWidth(int labelID, int labelType){
		return GpTouchRenderer.mRenderer.getLabelTextWidth(labelID, labelType);
	}
	/**
	 * Returns available() of the opened asset, or 0 when opening fails. An existing but empty
	 * asset therefore also returns 0.
	 */
	private static int isAssetExist(String _fileName) {
		
		InputStream is = null;
		try {
			is = myActivity.getAssets().open(_fileName);
			int available = is.available();
			is.close();
			return available;
        }  catch (IOException e) {
                if (is != null) {
                        try {
                                is.close();
                        } catch (IOException e1) {}
                }
        }
		return 0;
	}
    /**
     * Reads an asset with the same grow-by-chunks loop and returns its bytes, or null on
     * IOException, so callers must check for null.
     */
    private static byte[] readAssete(String _fileName) {
    	InputStream is = null;
    	ByteArrayOutputStream bo = null;
		try {
			is = myActivity.getAssets().open(_fileName) ;
			byte[] buffer = new byte[Math.max(is.available(), 1)];
			bo = new ByteArrayOutputStream();  
			
			while(true) {
				int readLen = is.read(buffer);
				if(readLen == -1) {
					break;
				}
				bo.write(buffer, 0, readLen);
			}
			is.close();
			byte[] rtnBytes = bo.toByteArray();
			bo.close();
			return rtnBytes;
		} catch (IOException e) {
            if (is != null) {
                    try {
                            is.close();
                    } catch (IOException e1) {}
            }  
            if (bo != null) {
                try {
                        bo.close();
                } catch (IOException e1) {}
        	}  
            
		}
    	return null;
        
    }
	/**
	 * Looks in app-private storage through openFileInput rather than in assets. Returns
	 * available() when the file opens and 0 when it is missing or reading fails.
	 */
	private static int isFileExist(String _name) {  
		InputStream is = null;
		
		try {
			// 내부폴더 검색 
			is = myActivity.openFileInput(_name);
			int available = is.available();
			is.close();
			return available;
			
         } catch (FileNotFoundException e) {
                 if (is != null) {
                         try {
                                 is.close();
                         } catch (IOException e1) {}
                 }
        } catch (IOException e) {
             
        }
		return 0;
	}
	
	
	/**
	 * Decodes the asset as euc-kr, one entry per line, and returns the line count. For example, an
	 * asset holding "a\nb\nc" gives totalLineCnt 3 and getString[0..2]. An empty asset, or any
	 * IOException, leaves the values reset at entry: getString null and a return of 0.
	 */
	private static int readTextFile(String _fileName) {
		getString = null;
		totalLineCnt = 0;
			
		try {
			InputStream instream = myActivity.getAssets().open(_fileName);			
			
			Vector<String> vec = new Vector<String>();
		
			// available() being 0 skips all decoding, so an empty asset yields no lines and not an
			// empty array.
			if(instream.available() > 0) {
				InputStreamReader inputreader = new InputStreamReader(instream, "euc-kr");
				BufferedReader buffreader = new BufferedReader(inputreader);
				String s;
				
				while (true){            
					s = buffreader.readLine();
					System.out.println("==== readTextFile: " + s + "  ====");
					if(s == null) {
						break;
					}
					vec.addElement(s);
				}
				inputreader.close();
				buffreader.close();
				totalLineCnt = vec.size();
				getString = new String[totalLineCnt];
				for(int i=0; i<totalLineCnt; ++i) {
					getString[i] = vec.elementAt(i);
				}

				vec.removeAllElements();	
			}

			instream.close(); //stream 닫기  
			
		} catch (IOException e) {
			System.out.println("==== readTextFile: " + _fileName +  " read error ====");
		}
		
		return totalLineCnt;
	}
	/**
	 * Sends the KSC5601 encoding of the string to nativeSetString. If encoding throws, the error
	 * is swallowed and native code gets no call at all.
	 */
	private static void getJavaString(String srcString) {
		byte[] stringByte = null;
		try{
			stringByte = srcString.getBytes("KSC5601");
			nativeSetString(stringByte);
		}
		catch(Exception e)
		{

		}
	}
	/**
	 * Writes to filesDir/_name, replacing any existing file. Every exception is swallowed, so the
	 * caller cannot tell whether the write succeeded.
	 */
	private static void saveFile(String _name, byte[] pData) {
		
		String filePath = myActivity.getFilesDir().getAbsolutePath();
		File dir = new File(filePath + "/" + _name);
		FileOutputStream bos;
		try {
			bos = new FileOutputStream(dir);
			bos.write(pData);
			bos.close();
		} catch (Exception e) {
		}
		
		
	}
	/**
	 * Reads filesDir/_name completely, reusing the data array as the read buffer. Returns the
	 * collected bytes, or null when the file is missing or any read error occurs.
	 */
	private static byte[] loadFile(String _name) {

		byte[] data = null;
		
		String filePath = myActivity.getFilesDir().getAbsolutePath();
		File dir = new File(filePath + "/" + _name);

        
		FileInputStream fis;
		ByteArrayOutputStream bo;
		try {
			fis = new FileInputStream(dir);
			bo = new ByteArrayOutputStream();
	
			data = new byte[Math.max(fis.available(), 1)];
			while(true) {
				int readLen = fis.read(data);
				if(readLen == -1) {
					break;
				}
				bo.write(data, 0, readLen);
			}   
			fis.close();
			byte[] rtnBytes = bo.toByteArray();
			bo.close();
			return rtnBytes;
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException");
		} catch (Exception e) {
		}
		return null;
		
        
	}
	private static String getAbsolueFilePath() {
		String filePath = myActivity.getFilesDir().getAbsolutePath();
		return filePath;
	}
	/**
	 * Creates the directory under external storage if it is absent. When storage is not mounted,
	 * it returns the four-letter string "null", not a Java null, so callers must compare the text.
	 */
	private static String getAbsoluteFilePathForSDCard(String withDirPath) {
	    String mSdPath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + withDirPath;
            System.out.println("getAbsoluteFilePathForSDCard : " + mSdPath);
            File path = new File(mSdPath);
            if(!path.isDirectory()) {
               path.mkdirs();
            }
        } else {
            mSdPath = "null";
        }
		
		return mSdPath;
	}

	/**
	 * interval is frames per second, capped at 60. For example, 30 gives 1/30*1e9 = 33,333,333 ns,
	 * and 90 is capped to 60, giving 16,666,666 ns. An interval of 0 divides to Infinity, which
	 * the long cast turns into Long.MAX_VALUE.
	 */
	private static void setAnimationInterval(int interval) {
		 final long NANOSECONDSPERSECOND = 1000000000L;
	        mAnimationInterval = (long) (1.0 / (interval>60?60:interval) * NANOSECONDSPERSECOND);
	} 
	
	public static void OnSoundMakeList(String[] sndList, int nMax) {
		Log.d("MY_LOG", "OnSoundMakeList@#@#@#@#@#@#@");
		GpTouchSound.makeSoundList(sndList, nMax);
	}
	private static void OnSoundLoad(int sndID, boolean isLoop) {
		System.out.println("===== OnSoundLoad(0) sndID:" + sndID + ",isLoop:" + isLoop);
		GpTouchSound.loadSoundEx(sndID, isLoop);
	}
	private static void OnSoundRelease() {
		GpTouchSound.stopAllSound();
		GpTouchSound.releaseSFXSound();
	}
	/**
	 * At volume 0, a looping request stops the background music instead of playing, while a
	 * one-shot request still plays. At any other volume, both kinds play.
	 */
	private static void OnSoundPlay(int sndID, boolean isLoop) {
		int nVol = GpTouchSound.getVolume();
		if (nVol == 0)
		{
			if( isLoop )
			{
				GpTouchSound.stopBGMSound();
			}
			else
			{
				GpTouchSound.playIdxSound(sndID, isLoop);
			}
		}
		else
		{
			GpTouchSound.playIdxSound(sndID, isLoop);	
		}
	
	}
	/**
	 * Plays nothing while the volume is 0.
	 */
	private static void OnSoundPlayNoLoop(int sndID) {
		int nVol = GpTouchSound.getVolume();
		if (nVol != 0)
		{
			GpTouchSound.playIdxSoundNoLoop(sndID);
		}
	}
	/**
	 * Same volume gate as OnSoundPlayNoLoop, applied to the sound-effect channel.
	 */
	private static void OnSoundPlaySfx(int sndID) {
		int nVol = GpTouchSound.getVolume();
		if (nVol != 0)
		{
			GpTouchSound.playIdxSoundSfx(sndID);
		}
	}
	
	private static void setSoundON(boolean _isON) {
		GpTouchSound.setSoundON(_isON);
	}
	private static boolean isSoundON() {
		return GpTouchSound.isSoundON();
	}
	/**
	 * A looping request at volume 0 is ignored. Otherwise vol is integer-divided by 10 before
	 * being set, so 75 becomes 7 and 9 becomes 0. A non-looping request with vol below 10 still
	 * plays, at volume 0.
	 */
	private static void OnSoundPlayBGMforPath(String path, int vol, boolean isLoop) {
		if (vol == 0 && isLoop)
		{
		}
		else
		{		
			GpTouchSound.setVolume(vol/10);
			GpTouchSound.playPathSound(path, isLoop);			
		}
	}
	
	private static void OnStopSound() {
		GpTouchSound.stopAllSound();
	}

	private static void OnVibrate(int time) {
		System.out.println("===== OnVibrate() time:" + time);
		GpTouchSound.Vibrator(time);
	}
	private static void OnSetBGMVolume(int vol) {
	
	}
	
	private void OnMoviePlay(String Path) {
		
	}
	
	public static void OnSetAbMob(boolean b) {
		
	}

	public static void OnSetNickname(boolean b) {
		
	}
	public static void jumpToURL(String url) {
		System.out.println("===== jumpToURL() ");
		 Uri u = Uri.parse(url);
		 Intent it = new Intent(Intent.ACTION_VIEW, u);
		 myActivity.startActivity(it);
	}
	
	public static void jumpToOzstoreUpdate(String url){
		System.out.println("===== jumpToOzstoreUpdate() ");
		Uri u= Uri.parse(url);
		Intent it = new Intent("ozstore.external.linked");
		it.setData(u);
		myActivity.startActivity(it);
	}
	
	/**
	 * Opens a store detail screen through a fixed MIME type and fixed extras, ignoring url. Any
	 * exception, such as no app handling the type, is logged and swallowed.
	 */
	public static void jumpToOllehMarket(String url){
		try {
			System.out.println("===== jumpToOllehMarket() ");
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront"); 
			intent.putExtra("CONTENT_TYPE","APPLICATION"); 
			intent.putExtra("P_TYPE","c"); 
			intent.putExtra("P_ID","51200009901172"); 
			intent.putExtra("N_ID","A001006");
			intent.putExtra("IS_ADULT",""); 
			intent.putExtra("CAT_TYPE","GAME"); 
			myActivity.startActivity(intent);
		}
		catch (Exception e) {
			System.out.println("===== jumpToOllehMarket() === Error ");
		}
	}
	
	
	
	
	/**
	 * Creates the sensor wrapper only once, then enables and configures it on every call. All
	 * other sensor methods here dereference gptouchSensor, so this must run before any of them.
	 */
	public static void GpTouchSensorInitialize(boolean bOri, boolean bMag, boolean bAcc, boolean bGyr) {
		if(gptouchSensor == null)
			gptouchSensor = new GpTouchSensor(myActivity.getBaseContext());
		gptouchSensor.GpTouchSensorEnable(true);
		gptouchSensor.InitializeGpTouchSensor(bOri, bMag, bAcc, bGyr);
	}
	public static void GpTouchSensorEnable(boolean b) {
		
		gptouchSensor.GpTouchSensorEnable(b);
	}
	public static void GpTouchSensorOrientationType(int type) {
		gptouchSensor.InitGpTouchSensorOrientationType(type);
	}
	
	
	public static boolean IsGpTouchSensorTopOrientation() {		
		return gptouchSensor.IsTopOrientaion() ;		
	}
	
	public static boolean IsGpTouchSensorBottomOrientation() {
		return gptouchSensor.IsBottomOrientaion() ;
		
	}
	
	public static boolean IsGpTouchSensorLeftOrientation() {		
		return gptouchSensor.IsLeftOrientaion() ;		
	}
	
	public static boolean IsGpTouchSensorRightOrientation() {
		return gptouchSensor.IsRightOrientaion() ;
		
	}
	
	public static int IsGpTouchSensorXInc() {		
		return gptouchSensor.GetOrientationXInc() ;		
	}
	
	public static int IsGpTouchSensorYInc() {
		return gptouchSensor.GetOrientationYInc() ;
		
	}
	
	
	
	public static boolean IsGpTouchSensorTopAcceleration() {		
		return gptouchSensor.IsTopAcceleration() ;		
	}
	
	public static boolean IsGpTouchSensorBottomAcceleration() {
		return gptouchSensor.IsBottomAcceleration() ;
		
	}
	
	public static boolean IsGpTouchSensorLeftAcceleration() {		
		return gptouchSensor.IsLeftAcceleration() ;		
	}
	
	public static boolean IsGpTouchSensorRightAcceleration() {
		return gptouchSensor.IsRightAcceleration() ;
		
	}
	
	public static int GpTouchSensorGetCurrentRoll() {		
		return gptouchSensor.GetAccelerationCurrentRoll() ;		
	}
	
	public static int GpTouchSensorGetCurrentPitch() {
		return gptouchSensor.GetAccelerationCurrentPitch() ;
		
	}
	
	public static int GpTouchSensorGetCurrentAzimuth() {
		return gptouchSensor.GetAccelerationCurrentAzimuth() ;
		
	}
	
	public static void GpTouchSensorStopAllListener() {
		gptouchSensor.StopAllListener() ;
		
	}
	
	public static int GetPhoneModel() {
		return GpTouchGameInit.GetPhoneModel();
	}
	
    

	
	/**
	 * CT 11 goes to GpTouchNetwork, 12 to GpTouchRequestPurchase1, 31 to GpTouchRequestPurchase2,
	 * and any other value, including an unset preference, to the MyAliPay path.
	 */
	private static void GpTouchRequestPurchase(int itemBuySeq, String itemPaycode, byte[] itemName)
    {
		int cType = Util.getPreference(myNative, "CT");
		Log.v("myinfo","cType:"+cType);
		if(cType == 11){
			GpTouchNetwork.GpTouchRequestPurchase(itemBuySeq, itemPaycode,itemName);
		}
		else if(cType == 12){
			GpTouchRequestPurchase1(itemBuySeq, itemPaycode, itemName);
		}
		else if(cType == 31){
			GpTouchRequestPurchase2(itemBuySeq, itemPaycode, itemName);
		}
		else{
			GpTouchRequestPurchaseAlipay(itemBuySeq, itemPaycode, itemName);
		}

    }
	
	public static void GpTouchRequestPurchase1(int itemBuySeq, String itemPaycode, byte[] itemName){
		Log.i("GpTouchActivity", "GpTouchRequestPurchase itemBuySeq="+itemBuySeq + " itemPaycode=" + itemPaycode );

		// Takes the number after the "jjangu_p_" prefix. For example, "jjangu_p_3900" gives index
		// 0, then substring(9) "3900", then 3900. Without the prefix, indexOf returns -1, the
		// substring starts at index 8, and a non-numeric result makes parseInt throw.
		int idx = itemPaycode.indexOf("jjangu_p_");
		String strcode = itemPaycode.substring(idx + 9);
		int code = Integer.parseInt(strcode);
		int mProductNum = 1;
		Log.v("mytag","feeCode");
		String feeCode = "30000290660022";		
		// A code that matches no case keeps the default fee code, which is the same one case 2000
		// sets. mProductNum is 1 on every path.
		switch(code){
		case 1234:
			feeCode = "30000290660017";
			break;
		case 2345:
			feeCode = "30000290660018";
			break;
		case 2000:
			feeCode = "30000290660022";
			mProductNum = 1;
			break;
		case 3900:
			feeCode = "30000290660023";
			mProductNum = 1;
			break;
		case 5900:
			mProductNum = 1;
			feeCode = "30000290660024";
			break;
		case 5901:
			feeCode = "30000290660019";
			mProductNum = 1;
			break;
		case 8901:
			feeCode = "30000290660020";
			mProductNum = 1;
			break;
		case 8902:
			feeCode = "30000290660021";
			mProductNum = 1;
			break;
		case 9900:
			feeCode = "30000290660025";
			mProductNum = 1;
			break;
		}
		Log.v("mytag","22:"+feeCode);
		// The fee code and product count travel to the Demo activity as string extras, and that
		// activity carries out the purchase.
		Intent it = new Intent(myNative,Demo.class);
		Bundle bundle = new Bundle();
		bundle.putString("feeCode", feeCode);
		bundle.putString("mProductNum", String.valueOf(mProductNum));
		it.putExtras(bundle);
		myNative.startActivity(it);
		
	}
	public static void GpTouchRequestPurchase2(int itemBuySeq, String itemPaycode, byte[] itemName){
		Log.i("GpTouchActivity", "GpTouchRequestPurchase itemBuySeq="+itemBuySeq + " itemPaycode=" + itemPaycode );
		int idx = itemPaycode.indexOf("jjangu_p_");
		String strcode = itemPaycode.substring(idx + 9);
		int code = Integer.parseInt(strcode);
		
		// Uses the same code parsing as GpTouchRequestPurchase1. The code rides in msg.what to the
		// instance's mHandler.
		Message msg = new Message();
		msg.what = code;
		myNative.mHandler.sendMessage(msg);
		
		
	}
	public static void GpTouchRequestPurchaseAlipay(int itemBuySeq, String itemPaycode, byte[] itemName){
		Log.i("GpTouchActivity", "GpTouchRequestPurchase itemBuySeq="+itemBuySeq + " itemPaycode=" + itemPaycode );
		int idx = itemPaycode.indexOf("jjangu_p_");
		String strcode = itemPaycode.substring(idx + 9);
		int code = Integer.parseInt(strcode);
		
		// alipayHandler was created when the activity was constructed, on the main thread, so its
		// handleMessage runs there even when native code calls from another thread.
		Message msg = new Message();
		msg.what = code;
		myNative.alipayHandler.sendMessage(msg);
		
		
	}
	
	private static byte[] getPhoneNumber()
    {
    	byte[] stringByte = null;
		String phoneNumber = "13900000000";
    	if( phoneNumber == null ) phoneNumber = "01012345678";
    	
		int length = phoneNumber.length();

		// Rewrites a number that does not start with "01" and has at least 10 characters as "0"
		// plus its last 10 characters. For example, the 11-character value here becomes "0" +
		// substring(1, 11). The bytes use the platform default charset.
		if(!phoneNumber.substring(0,2).equals ("01") && length >= 10)
		{
			phoneNumber = "0" + phoneNumber.substring(length-10, length);
		}
		
		try
		{
			stringByte = phoneNumber.getBytes();
		}
		catch(Exception e){	}
		

        return stringByte;
    }
	
	private static byte[] getNickName()
    {
    	byte[] stringByte = null;
		try{
			// Returns null if KSC5601 encoding throws.
			stringByte = s_NickName.getBytes("KSC5601");
		}
		catch(Exception e){	}
        return stringByte;
    }

    public static void getTextEdit(String str)
    {
    	s_NickName = str;
    }
    
    
	/**
	 * Each automata setter does nothing until onCreate has created mInputText.
	 */
	public static void setAutomataEnable(boolean enable)
	{
		if( mInputText != null )mInputText.setEnable(enable);
	}

	public static void setAutomataChangable(boolean change)
	{
		if( mInputText != null )mInputText.setChangable(change);
	}
	
	public static void setAutomataMode(int mode)
	{
		if( mInputText != null )mInputText.setMode(mode);
	}

	public static void setAutomataText(byte[] text)
	{
		if( mInputText != null )mInputText.setText(text);
	}
	public static void setAutomataMaxTextSize(int size)
	{
		if( mInputText != null )mInputText.setMaxTextSize(size);
	}

	
	public static boolean CallKakaoTalkLink(String message, String url) throws UnsupportedEncodingException {
		return false;
	}
	
	
	public static long AppTotalMemory()
	{
		// The memory figures come from android.os.Debug and describe the native heap, not the Java
		// heap.
		return Debug.getNativeHeapSize();
	}
	
	public static long AppFreeMemory()
	{
		return Debug.getNativeHeapFreeSize();
	}
	
	public static long AppAllocMemory()
	{
		return Debug.getNativeHeapAllocatedSize();
	}

	public static void OnDestroyApp()
	{
		myActivity.destroyApp();
	}
	public static boolean OnGetAppFlag()
	{
		return GpTouchGameInit.IsArmPassed();
	}
	
	
	public static int OnGetSystemYear()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(GregorianCalendar.YEAR);

        return year;
	}
	
	public static int OnGetSystemMonth()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		int month = calendar.get(GregorianCalendar.MONTH);

        // GregorianCalendar.MONTH counts from 0, so the +1 returns 1 to 12.
        return month+1;
	}
	
	public static int OnGetSystemDay()
	{
		GregorianCalendar calendar = new GregorianCalendar();
        int day = calendar.get(GregorianCalendar.DATE);

        return day;
	}
	
	public static int OnGetSystemHour()
	{
		GregorianCalendar calendar = new GregorianCalendar();
        // HOUR_OF_DAY is the 24-hour clock, giving 0 to 23.
        int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);

        return hour;
	}
	
	public static void purchase_TapToPay(int codenum)
	{
		myActivity.purchase_TTP(codenum);
	}
	
	public static boolean checkInstallPackage(String packageName)
	{
		return myActivity.checkInstallApp(packageName);
	}
	
	/**
	 * Called from onResume each time the activity comes to the foreground.
	 */
	public static native void initializeJNIGlobalRef();
	

	public static native void setTextureEx(byte[] pData, int nWidth, int nHeight, int nFormat)  ;

	public static native void nativeInit(int w, int h) ;
	public static native void nativeResize(int w, int h) ;
	
	public static native void nativeRender() ;
	public static native void nativeDestroy();
	public static native void nativePause();
	public static native void nativeResume();
	public static native void nativeReloadTexture();

	/**
	 * Receives whole asset contents from loadTextureFromImage.
	 */
	public static native void nativeSetTexture(byte[] pData);
	public static native void nativeSetPaths(String _wPath);
	public static native void nativeTextEnter(int keyCode, int keyDown);

	public static native void nativeTouchesBegin(float x, float y);
	public static native void nativeTouchesEnd(float x, float y);

	public static native void nativeTouchesMove(float x, float y);
	public static native void nativeTouchesClear(float x, float y);
	public static native void nativeTouchesCancel(float x, float y);

	/**
	 * Receives whole asset contents from getResFileSize.
	 */
	public static native void nativeSetDataForSize(byte[] pData);
	/**
	 * Receives KSC5601-encoded bytes from getJavaString.
	 */
	public static native void nativeSetString(byte[] pString);
	public static native int nativeCheckGameState();
	public static native void nativeSetAppInit(int _isAppInit);
	public static native void nativePurchaseState(int itemCode, int buystate);
}
