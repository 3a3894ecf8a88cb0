/*
 * Runs one shared TCP link to a game server and one background thread that sends queued byte
 * packets and collects framed replies for the game to poll, and also starts carrier and Google
 * in-app purchases and reports their outcome to GpTouchRenderer. Callers enqueue with doSendTCP
 * and read with getResponse. The worker thread drains requestQueue into result, opening the socket
 * on demand. Socket, streams, run flags, byte order and purchase state are static and shared by
 * every instance. The constructor must run before GpTouchNetworkConnect, because setRunning starts
 * the thread on the instance saved in self.
 */
package com.dorvovio.jjanguplusg.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

import com.android.billing.BillingService;
import com.android.billing.Consts;
import com.android.billing.PurchaseObserver;
import com.android.billing.ResponseHandler;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchActivity;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchGameInit;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchRenderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Almost all fields are static, so every instance shares one socket, stream pair and flag set;
 * only the queues belong to an instance, and the worker thread serves the queues of the last
 * constructed one.
 */
public class GpTouchNetwork implements GpTouchConstants, Runnable {
	
	private static final String TAG = "DorvovioPurchase";
	/**
	 * Ack codes are passed as the second argument of handlePurchaseState; the OK value is also
	 * compared against byte 9 of a received purchase packet.
	 */
	static final int GPTOUCH_IAP_ACK_ERROR     = -1;
	static final int GPTOUCH_IAP_ACK_CANCLE    = 0;
	static final int GPTOUCH_IAP_ACK_OK        = 1;
	/**
	 * Event codes are passed as the first argument of handlePurchaseState.
	 */
	static final int GPTOUCH_IAP_PURCHASE_EVENT       = 1024;
	static final int GPTOUCH_IAP_ERROR_EVENT          = 1025;
	static final int GPTOUCH_IAP_PURCHASE_CANCEL_EVENT = 1026;
	static final int GPTOUCH_IAP_DLG_ERROR_EVENT          = 1027;
	static final int GPTOUCH_IAP_TIMEOUT_EVENT			= 1028;

	
	private static Thread thread 	= null;
	/**
	 * Picks the byte order for int2byte, byte2int, short2byte and byte2short, and so for the
	 * header fields read by parseHeader; set it before the first reply is parsed.
	 */
	private static boolean isBigEndian  = false;
	/**
	 * True picks the request/reply branch of run, makes readTCPInput wait for a reply even with no
	 * bytes buffered, and makes the constructor skip Google billing setup.
	 */
	private static boolean isFullNetwork = false;
	protected static GpTouchActivity myActivity = null;
	protected static Context appContext;
	
	
	protected static String myAppId = null;
	protected static String myBPIp  = null;
	protected static int    myBPPort = 0;
	
	/**
	 * Zero, so insertPacketHeader only copies the request with nothing placed in front.
	 */
	private static final int SEND_PACKET_HEADER_SIZE = 0;
	/**
	 * Body length from the last parsed header; byte2short yields a short, so the value is
	 * sign-extended and lengths above 32767 come out negative.
	 */
	protected static int recvLength       = 0;
	protected static short sendLength     = 0;
	protected static short recvCmd        = 0;
	protected static short sendCmd        = 0;
	
	/**
	 * Volatile because callers write it and the worker thread reads it as its loop condition.
	 */
	protected static volatile boolean isRunning = false; // Loop status
	
	/**
	 * Raised in sendTCPRequest's catch and reset by GpTouchServer; it is the shift count of the
	 * pause in full mode, so 2 gives 500 << 2 = 2000 ms.
	 */
	protected  static byte errorCounter = 0;
	protected  static long nextSyncTime = 0;                   // Time for next sync
	
	protected static String ServerIP   = "203.0.113.19";
	protected static int    ServerPort = 14101;
	
	public static byte[] recvPacket = null;
	public static int recvlength = 0;
	
	protected static Socket socketConnection            = null;
	protected static DataInputStream  inputStream      = null;
	protected static DataOutputStream outputStream     = null;

	/**
	 * getTCPData sets send true and receive false after each write; readTCPInput sets receive true
	 * once a whole body is read, and isNotRecvYet combines the two.
	 */
	private static boolean doSendPacket = false;
	private static boolean doRecvPacket = false;
	
	/**
	 * Offsets of the 10-byte pay code inside received and sent packets; changed by
	 * setPayCodeOffsetInPacket.
	 */
	private static int recvPayCodeOffset = 10;
	private static int sendPayCodeOffset = 4;

	/**
	 * True takes the pay code from the reply; false uses the code captured from the outgoing
	 * packet in sendPayCode.
	 */
	private static boolean isUseServerPayCode = true;
	private static boolean isRequestPurchase = false;
	private static String sendPayCode = null;
	
	// Queue of request and result
	protected Vector<byte[]> result = new Vector<byte[]>();
	/**
	 * Vector methods are synchronized one call at a time: the game thread adds to requestQueue and
	 * drains result, while the worker reads and removes the head of requestQueue and appends to
	 * result.
	 */
	protected Vector<byte[]> requestQueue = new Vector<byte[]>();
	
	/**
	 * Command numbers that mark a packet as part of a purchase; filled by
	 * initPurchaseSequenceQueue.
	 */
	private Vector<Integer> purchaseSequenceQueue = new Vector<Integer>();
	private Vector<cPurchaseItem> purchaseItemQueue = new Vector<cPurchaseItem>();
	
	private static boolean PURCHASE_DEBUG = true;
	
	private static final int DIALOG_CANNOT_CONNECT_ID        = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static String pItemPaycode = null;
	private static String pItemName = null;
	private static int pItemBuySeq = 0;
	private static int nResultCode = 99;
	private static Handler mHandler = new Handler();
	private static String mPayloadContents = null;
	private static BillingService mBillingService;

	private static ProgressDialog mProgressDialog;
	private static Button mButton;
	private static GoogleIAPPurchaseObserver mGoogleIAPPurchaseObserver;
	private static final String INSERT_PAGE ="http://203.0.113.19:5507/itembuy.asp";
	/**
	 * Set by the constructor and given to new Thread in setRunning as the Runnable.
	 */
	private static GpTouchNetwork self = null;
	
	
	public static void setAppId(String appID) 
	{
		myAppId = appID;
	}
	
	public static void setBpIp(String bpIP) 
	{
		myBPIp = bpIP;
	}
	
	public static void setBpPort(int bpPORT) 
	{
		myBPPort = bpPORT;
	}
	
	/**
	 * Reads the activity from GpTouchActivity.myActivity, which must already be set, copies app id
	 * and BP endpoint from GpTouchGameInit, and starts Google billing only outside full mode.
	 */
	public GpTouchNetwork(boolean bFull) 
	{
		// Without this, setRunning(true) would start a thread with a null target, which ends at
		// once.
		self = this;
		myActivity = GpTouchActivity.myActivity;
		// Kept for commonNetAvailable, which asks this context for the connectivity service.
		appContext = myActivity.getBaseContext();
		isFullNetwork = bFull;
		
		myAppId = GpTouchGameInit.GetAppId();
		myBPIp = GpTouchGameInit.GetBpIp();
		myBPPort = GpTouchGameInit.GetBpPort();
		
		if(isFullNetwork==false) {
			initializeGoogleIAP();
		}
	}

	/**
	 * True starts a daemon worker unless one is alive, so the process can exit without it. False
	 * waits for the worker to leave its loop, which can take up to the 10 s socket timeout when it
	 * is blocked in a read. closeTCPConnection calls this with false in its finally block.
	 */
	public static void setRunning(boolean b) 
	{
		isRunning = b;
		if(isRunning) 
		{
			// One network thread serves the queues, however often the link is made
			if(thread != null && thread.isAlive()) 
			{
				return;
			}
			thread = new Thread(self);
			thread.setDaemon(true);
			thread.start();
		} 
		else 
		{
			try 
			{
				// The network thread stops itself where its own connect fails: it can't wait for itself
				if(thread != Thread.currentThread()) 
				{
					thread.join();
					thread = null;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static void setServerEndian(boolean b) 
	{
		isBigEndian = b;
	}
	
	public static void setFullNetwork(boolean b) 
	{
		isFullNetwork = b;
	}
	
	/**
	 * Read only when openTCPConnection makes a new socket, so a change has no effect on an already
	 * open link.
	 */
	public static void serverInfo(String sIP,int nPort)
	{
		ServerIP = sIP;
		ServerPort = nPort;
	}
	
	public static int getRecvLength() 
	{
		return recvLength;
	}
	
	/**
	 * Requests are sent one at a time in the order they are added here.
	 */
	public void doSendTCP(byte[] send) 
	{
		requestQueue.addElement(send);
	}
	
	/**
	 * Returns the oldest reply or null when none is waiting; in full mode a failed request also
	 * leaves a null entry, so null can mean either case.
	 */
	public byte[] getResponse() 
	{
		byte[] barray = null;
		
		if(!result.isEmpty()) 
		{
			Object obj = result.firstElement();
			result.removeElementAt(0);
			if(obj instanceof byte[]) 
			{
				barray = (byte[])obj;
			}
		}
		
		return barray;
	}
	
	/**
	 * True while a request is waiting or a reply is not yet collected; the full-mode loop checks
	 * it before scheduling the next sync.
	 */
	public boolean isBusy() 
	{
		return (requestQueue.isEmpty()==false) || (result.isEmpty()==false);
	}
	
	/**
	 * True between a finished write and a fully read body; the semi-mode loop then keeps polling
	 * the input stream.
	 */
	public boolean isNotRecvYet() 
	{
		return doSendPacket && !doRecvPacket;
	}
	
	/**
	 * Loops until isRunning turns false. Full mode sends one request and waits for its reply; the
	 * other mode sends any queued request and then polls for a reply still owed. Any exception
	 * that reaches the outer catch ends the thread.
	 */
	public void run() 
	{
		try 
		{
			byte[] send = null;
			while(isRunning) 
			{
				send = null;
				
				if(!isRunning) 
				{
					break;
				}
				
				if(isFullNetwork) 
				{
					// No network connection if queue is empty
					if(requestQueue.size() == 0) 
					{
						// Sync request will be made later if the queue is kept empty
						long currentTime = System.currentTimeMillis();
						if(currentTime > nextSyncTime) 
						{
							if(!isBusy()) 
							{
								// Schedule Sync operation
								nextSyncTime = (System.currentTimeMillis() + 5000L);
							}
						}
						
						// Unlock threads switching and keep connection
						continue;
					}
					
					// Send data
					send = requestQueue.elementAt(0);
					byte[] data = sendTCPRequest(send);
					
					// Parse data
					result.addElement(data);
					
					// Remove element
					requestQueue.removeElementAt(0);
					
					// Back off longer after connection errors
					try 
					{
						// Pause grows with errorCounter: 0 errors give 500 ms, 3 give 500 << 3 =
						// 4000 ms.
						Thread.sleep(500 << errorCounter);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Send data
					if(!requestQueue.isEmpty()) 
					{
						send = requestQueue.elementAt(0);
						
						byte[] data = sendTCPRequest(send);
						
						// Runs after the send and reads the static sendCmd to decide whether to
						// capture a pay code.
						checkOutputPurchaseSequence(send);
						
						requestQueue.removeElementAt(0);
						
						// The request was already dequeued, so a failed send is dropped and not
						// retried.
						if(data == null)
						{
							continue;
						}
						
						// Parse data
						result.addElement(data);
					}
					
						// Picks up a reply the send path did not read; with nothing buffered
						// readTCPInput sleeps 500 ms and returns null, which paces this loop.
						if(isNotRecvYet()) 
						{
							try 
							{
								byte[] data = readTCPInput(inputStream);
								if(data != null) 
								{
									result.addElement(data);
								}
							} catch(SocketTimeoutException e) {
								System.out.println("[GPTOUCHSemiNetwork][DEBUG] GPTOUCHNetwork Socket TimeOut!!");
								e.printStackTrace();						
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

				}				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Blocks until 9 header bytes arrive or the read times out, then returns the body length, or
	 * -1 on any failure. Little-endian example: header[5]=0x10 and header[6]=0x00 give length 16.
	 */
	private static int parseHeader(DataInputStream in) throws Exception	
	{
		byte[] header = new byte[9];
		recvLength = 0;	
	
		try		
		{
			// 9-byte header: command at offset 3, body length at offset 5
			in.readFully(header, 0, 9);
			recvLength = byte2short(header, 5);	
			recvCmd    = byte2short(header, 3);		
			
            System.out.println("[GPTOUCHSemiNetwork][DEBUG] parseHeader========= length:" + recvLength + " cmd:" + recvCmd );
			
		}	
		catch (Exception e)	
		{		
			e.printStackTrace();	
			return -1;
		}	
		
		return recvLength;	
	}
	
	/**
	 * Returns only the body after the 9-byte header: null when nothing is buffered outside full
	 * mode, on a failed header or on any exception; an empty array for length 0. The body is read
	 * in 1024-byte blocks.
	 */
	private static byte[] readTCPInput(DataInputStream in) throws Exception	
	{	
		try	
		{				
			// Read data		
			int blockIdx = 0;	
			int available = in.available();	
			boolean readFirst = true;	
			boolean isEnd = false;	
			byte[] result = null;	
    		System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput available" + available);				
			// Read from input stream; a full-network request waits for its reply	
			if(available > 0 || isFullNetwork)	
			{	
				// Parse header 	
				int datalen = parseHeader(in);
				
	    		System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput datalen" + datalen);

	    		if(readFirst) 
				{	
					// A negative length covers both a failed header read and a length that came
					// out negative from byte2short.
					if(datalen < 0) 
					{	
						return null;	
					}	
					
					if(datalen == 0)	
					{	
						result = new byte[0];	
						return result;	
					}	
						
					result = new byte[datalen];	
				}	
				
				// Local counter that hides the static recvLength; it counts header plus body for
				// the log lines only.
				int recvLength = 9;
				
	    		System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput recvLength" + recvLength);				
				// Trace for datalen 2500: block 0 reads 1024 at 0, block 1 reads 1024 at 1024,
				// block 2 starts at 2048 where 2048+1024 >= 2500, so it reads 452 and ends. For
				// datalen 1024 one block of 1024 ends the loop.
				while(isEnd==false)	
				{	
					int startIdx = blockIdx*1024;	
					int readSize = 1024;	
					
					if((startIdx+readSize) >= datalen)	
					{	
						readSize = datalen - startIdx;	
						isEnd = true;	
					}	
					else	
					{	
						blockIdx++;	
					}	
					
					recvLength += readSize;
					in.readFully(result, startIdx, readSize);	
		    		System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput recvLength Size" + recvLength);	
		    		System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput datalen Size" + datalen);
		    		System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput isEnd!!!!!" + isEnd);
					// for executing changed data values on the main thread	
					Thread.yield();	
				}	
		    	// Set only after the whole body is in, which makes isNotRecvYet false.
		    	doRecvPacket = true;
				return result;	
			}	
			else	
			{	
				// A zero-length read returns at once; the sleep keeps the polling loop from
				// spinning when no data is waiting.
				in.read(new byte[0]);		
				Thread.sleep(500);		
			}					
		}	
		catch(SocketTimeoutException e)			
		{		
			System.out.println("[GPTOUCHFullNetwork][DEBUG] readTCPInput Socket Time Out!!!");			
			e.printStackTrace();		
		}	
		catch(Exception e)	
		{	
			e.printStackTrace();	
		}	
		
		return null;	
	}
	
	/**
	 * Wraps the socket streams once per connection and reuses them; closeTCPConnection nulls them
	 * so the next link gets new ones. Writes and flushes the message, marks it sent, then reads
	 * the reply. Returns null on any failure.
	 */
	private static byte[] getTCPData(byte[] msg) 
	{
		byte[] ret = null;
		
		try 
		{
			if(outputStream == null)
			{
				outputStream = new DataOutputStream(socketConnection.getOutputStream());
				System.out.println("[GPTOUCHFullNetwork][DEBUG] outputStream Create!!!");
			}
			outputStream.write(msg);
			outputStream.flush();
			doSendPacket = true;
			doRecvPacket = false;
			
			// Create input stream
			if (inputStream == null)
			{
				inputStream = new DataInputStream(socketConnection.getInputStream());	
				System.out.println("[GPTOUCHFullNetwork][DEBUG] inputStream Create!!!");
			}	
				

			// Read response from server
			ret = readTCPInput(inputStream);
		} 
		catch(SocketTimeoutException e) 
		{
			System.out.println("[GPTOUCHFullNetwork][DEBUG] getTCPData Socket Time Out!!!");
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
					
		return ret;
	}
	
	/**
	 * With a header size of 0 this returns a new array holding the same bytes; null in gives null
	 * out.
	 */
	private static byte[] insertPacketHeader(byte[] request) 
	{
		byte[] requestData = null;
		
		if(request == null) 
		{
			return null;
		}
		
		int dataLength = SEND_PACKET_HEADER_SIZE;
		requestData = new byte[dataLength + request.length];
		System.arraycopy(request, 0, requestData, dataLength, request.length);
		
		
		return requestData;
	}
	
	/**
	 * Opens the link if no socket exists, otherwise reuses it, then sends and reads one reply.
	 */
	private static byte[] sendTCPRequest(byte[] sendData) 
	{
		byte[] array = null;
		byte[] msg = null;
		
		msg = insertPacketHeader(sendData);
		
		try 
		{
			// Its boolean result is not checked; when no socket could be made, getTCPData fails
			// and returns null.
			openTCPConnection();
			array = getTCPData(msg);
		}
		catch(Exception e) 
		{
			++errorCounter;
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * True when either the mobile or the wifi network reports connected; getNetworkInfo can return
	 * null for a type, hence the null checks.
	 */
	private static boolean commonNetAvailable() 
	{
		ConnectivityManager connManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
	}
	
	/**
	 * Returns true without doing anything when a socket already exists, so new server settings
	 * take effect only after closeTCPConnection.
	 */
	public static boolean openTCPConnection() 
	{
		boolean ret = true;
		android.util.Log.i("openTCPConnection", "@22222222222222222222222 openTCPConnectionopenTCPConnectionopenTCPConnection ="+  ServerIP);
		if( socketConnection != null)
		{
			android.util.Log.i("openTCPConnection", "@33333333333333333333 openTCPConnectionopenTCPConnectionopenTCPConnection ="+  ServerIP);
			return ret;
		}
		
		try 
		{
			InetAddress serverAddr = InetAddress.getByName( ServerIP );
			socketConnection = new Socket(serverAddr, ServerPort);
			// Each later read waits at most 10000 ms and then throws SocketTimeoutException, which
			// readTCPInput and getTCPData catch.
			socketConnection.setSoTimeout(10000);
			
			if(socketConnection != null)
			{
				System.out.println("[GPTOUCHNetwork][DEBUG] openTCPConnection IP : " + ServerIP + " PORT : " + ServerPort + " Success!!");
			}
		}
		catch(SocketTimeoutException e) 
		{
			System.out.println("[GPTOUCHNetwork][DEBUG] openTCPConnection Socket TimeOut!!");
			e.printStackTrace();
			// A failed connect closes everything, and closeTCPConnection's finally calls
			// setRunning(false), so the worker stops as well.
			closeTCPConnection();
			ret = false;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			closeTCPConnection();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Closes output, input and socket in that order and nulls each so the next openTCPConnection
	 * starts fresh, then waits 500 ms. It returns false only when a close throws, and it always
	 * stops the worker through setRunning(false).
	 */
	public static boolean closeTCPConnection() 
	{
		boolean ret = false;
		
		try 
		{
			if(outputStream != null) 
			{
				outputStream.close();
				outputStream = null;
			}
			
			if(inputStream != null) 
			{
				inputStream.close();
				inputStream = null;
			}
			
			if(socketConnection != null) 
			{
				socketConnection.close();
				socketConnection = null;
			}
			

			System.out.println("[GPTOUCHNetwork][DEBUG] GPTOUCHDisconnection Success!!");
			Thread.sleep(500);
			ret = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			
			// Nulled even after a failed close so a later connect does not reuse broken streams.
			outputStream = null;
			inputStream = null;
			socketConnection = null;
		} 
		finally 
		{
			setRunning(false);
		}
		
		return ret; 
	}
	
    /**
     * Resets the error and length counters and records the endpoint before connecting; the
     * endpoint is used only if no socket is open yet.
     */
    public static boolean GpTouchServer(String sIP,int nPort)
    {
		errorCounter = 0;
		recvLength = 0;
		serverInfo(sIP,nPort);
		return GpTouchNetworkConnect();
    }

    
	// ===========================================================================
	// For Check Purchase Specific Sequence
	// ===========================================================================
	public void initPurchaseSequenceQueue(int[] arrSeq) 
	{
		int i;
		int sequenceNum = arrSeq.length;
		for (i = 0; i < sequenceNum; i++) 
		{
			purchaseSequenceQueue.addElement(arrSeq[i]);
		}
	}
	
	/**
	 * Linear scan over the registered command numbers; false when none are registered.
	 */
	private boolean isPurchaseSequence(int seqNum) 
	{
		if(purchaseSequenceQueue.isEmpty() == false) 
		{
			Enumeration<Integer> e = purchaseSequenceQueue.elements();
			Integer obj;
			
			while(e.hasMoreElements()) 
			{
				obj = e.nextElement();
				if(seqNum == obj.intValue())
				{
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	public void setPayCodeOffsetInPacket(int sendOffset, int recvOffset) 
	{
		sendPayCodeOffset = sendOffset;
		recvPayCodeOffset = recvOffset;
	}
	
	/**
	 * Only when the pay code is not taken from the server, copies 10 bytes from sendPayCodeOffset
	 * of a purchase packet as the pending code, using the platform default charset.
	 */
	private void checkOutputPurchaseSequence(byte[] sendPacket) 
	{
		if (isUseServerPayCode == false) 
		{
			if(isPurchaseSequence((int)sendCmd)) 
			{
				sendPayCode = new String(sendPacket, sendPayCodeOffset, 10);
			}
		}
	}
	
	/**
	 * For a purchase reply with ack byte 9 equal to OK, takes the pay code from the reply or from
	 * the last sent packet, and returns true only when that code matches a registered item.
	 */
	private boolean checkInputPurchaseSequence(byte[] recvPacket) 
	{
		String payCode;
		
		if(isPurchaseSequence(recvCmd)) 
		{
			int ackCode = recvPacket[9];
			if(ackCode == GPTOUCH_IAP_ACK_OK) 
			{
				byte2int(recvPacket, 10);
				if(isUseServerPayCode) 
				{
					payCode = new String(recvPacket, recvPayCodeOffset, 10);
				} 
				else 
				{
					payCode = sendPayCode;
				}
				
				cPurchaseItem pItem = getPurchaseItemQueue(payCode);
				if(pItem != null) 
				{
					System.out.println("[GPTOUCHSemiNetwork][DEBUG] requestPurchase!!");
					return true;
				}
			}
		}
		return false;
	}
	
	// ===========================================================================
	// For Set Purchase Specific Item
	// ===========================================================================
	public class cPurchaseItem 
	{
		/**
		 * Item record matched by exact pay code; the two-argument constructor leaves itemNameSeq
		 * at 0.
		 */
		int itemNameSeq;
		String payCode;
		String itemName;
		
		cPurchaseItem() 
		{
			
		}
		
		cPurchaseItem(String code, String name) 
		{
			payCode = code;
			itemName = name;
		}
		
		cPurchaseItem(int seq, String code, String name) 
		{
			itemNameSeq = seq;
			payCode = code;
			itemName = name;
		}
	}
	
	/**
	 * The loop length comes from arrSeq, so arrCode and arrName must be at least as long; items
	 * are appended, never replaced.
	 */
	public void initPurchaseItemQueue(int[] arrSeq, String[] arrCode, String[] arrName) 
	{
		int i;
		int itemNum = arrSeq.length;
		
		for (i = 0; i < itemNum; i++) 
		{
			cPurchaseItem pItem = new cPurchaseItem(arrSeq[i], arrCode[i], arrName[i]); 
			purchaseItemQueue.addElement(pItem);
		}
	}
	
	public void initPurchaseItemQueue(String[] arrCode, String[] arrName) 
	{
		int i;
		int itemNum = arrCode.length;
		
		for (i = 0; i < itemNum; i++) 
		{
			cPurchaseItem pItem =new cPurchaseItem(arrCode[i], arrName[i]);
			purchaseItemQueue.addElement(pItem);
		}
	}
	
	/**
	 * Returns the first item whose pay code equals the given string exactly, including any padding
	 * from the fixed 10-byte field, or null.
	 */
	private cPurchaseItem getPurchaseItemQueue(String payCode) 
	{
		if(purchaseItemQueue.isEmpty() == false) 
		{
			Enumeration<cPurchaseItem> e = purchaseItemQueue.elements();
			cPurchaseItem pItem;
			
			while(e.hasMoreElements()) 
			{
				pItem = (cPurchaseItem)e.nextElement();
				if(pItem.payCode.equals(payCode)) 
				{
					return pItem;
				}
			}
		}
		
		return null;
	}
	
	public boolean isRequestPurchase() 
	{
		return isRequestPurchase;
	}
	

	// ===========================================================================
	// End Purchase operation
	// ===========================================================================
	
	public void setUseServerPayCode(boolean b) 
	{
		isUseServerPayCode = b;
	}
	
	public static boolean GpTouchNetConnect() 
	{
		return commonNetAvailable(); 
	}
	
	/**
	 * Returns false without touching the link when neither mobile nor wifi is connected. Otherwise
	 * it starts the worker before opening the socket; if the socket fails, closeTCPConnection
	 * stops the worker again.
	 */
	public static boolean GpTouchNetworkConnect() 
	{
		boolean netAvailable = GpTouchNetConnect();
		boolean ret = false;

		if(netAvailable == false) 
		{
			ret = false;
		} 
		else 
		{
			setRunning(true);

			// Create Socket
			ret = openTCPConnection();

		}
		
		return ret;
	}
	
	public static boolean GpTouchNetworkDisconnect() 
	{
		return closeTCPConnection();
	}
	
	
	// ===========================================================================
	// For Purchase-IAP
	// ===========================================================================
	public static void GpTouchRequestPurchase (int itemBuySeq, String itemPaycode, byte [] itemName )
	{
		Log.i("GpTouchActivity", "GpTouchRequestPurchase itemBuySeq=" + itemBuySeq + " itemPaycode=" + itemPaycode);
		
		int idx =   itemPaycode.indexOf("jjangu_p_");
		String strcode = itemPaycode.substring(idx + 9);
		final int code = Integer.parseInt(strcode) ;
		String feeCode = "001";
		
			switch(code)
			{
				case 5900:
					feeCode = "002";
					break;
				case 3900:
					feeCode = "001";
					break;
				case 9900:
					feeCode = "003";
					break;
				case 2000:
					feeCode = "000";
					break;
				case 5901:
					feeCode = "004";
					break;
				case 8901:
					feeCode = "005";
					break;
				case 8902:
					feeCode = "006";
					break;
				case 1234:
					feeCode = "007";
					break;
				case 2345:
					feeCode = "008";
					break;
			}
			
			
		// Result code 1 reports a purchase OK event; 2 and every other code report an error event.
		// A new GpTouchRenderer is made for each report.
		GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
			
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				String result = "";
				GpTouchRenderer mRenderer = new GpTouchRenderer();
				switch(resultCode)
				{
					case 1:
						result= "\u8d2d\u4e70\u9053\u5177\uff1a["+billingIndex+"] \u6210\u529f\uff01";
						Log.i("labixiaoxin", "purchase_CGB onBillingSuccess");
						mRenderer.handlePurchaseState(GPTOUCH_IAP_PURCHASE_EVENT , GPTOUCH_IAP_ACK_OK);
						
						break;
						
					case 2:
						result= "\u8d2d\u4e70\u9053\u5177\uff1a["+billingIndex+"] \u5931\u8d25\uff01";
						mRenderer.handlePurchaseState(GPTOUCH_IAP_ERROR_EVENT , GPTOUCH_IAP_ACK_ERROR);
						Log.i("labixiaoxin", "purchase_CGB onBillingSfail");
						break;
						
					default:
						mRenderer.handlePurchaseState(GPTOUCH_IAP_ERROR_EVENT , GPTOUCH_IAP_ACK_ERROR);
						Log.i("labixiaoxin", "purchase_CGB onBilling canvel");
						result= "\u8d2d\u4e70\u9053\u5177\uff1a["+billingIndex+"] \u53d6\u6d88\uff01";
						break;
				}
			}
		};
		GameInterface.doBilling(myActivity, true, true, feeCode, null, payCallback);
	}

	
	/**
	 * Records the pending item in static fields and sets isRequestPurchase until an observer
	 * callback clears it; needs initializeGoogleIAP to have created mBillingService.
	 */
	private static void requestPurchase(int itemBuySeq, String itemPaycode, 
			String itemName) 
	{
		isRequestPurchase = true;
		
		pItemBuySeq = itemBuySeq;
		pItemPaycode = itemPaycode;
		pItemName = itemName;
		
		if (!mBillingService.requestPurchase(pItemPaycode, mPayloadContents)) {
			myActivity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
    }
    
    /**
     * Turns Google billing callbacks into renderer events and clears isRequestPurchase whenever a
     * request ends.
     */
    private class GoogleIAPPurchaseObserver extends PurchaseObserver {


		public GoogleIAPPurchaseObserver(Handler handler) {
			super(myActivity, handler);
		}
		
		@Override
        public void onBillingSupported(boolean supported) {
            if (PURCHASE_DEBUG) {
                Log.i(TAG, "supported: " + supported);
            }
            if (!supported) {
                myActivity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                Log.e(TAG, "onBillingSupported() DIALOG_BILLING_NOT_SUPPORTED_ID");
            }
        }

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
            if (PURCHASE_DEBUG) {
                Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            }
    		if(purchaseState == Consts.PurchaseState.PURCHASED) {
    			if (PURCHASE_DEBUG) {
                   Log.i(TAG, "onPurchaseStateChange() PURCHASED!!!");
    			}
    			
    			isRequestPurchase = false;
				GpTouchRenderer mRenderer = new GpTouchRenderer();
						
				mRenderer.handlePurchaseState(GPTOUCH_IAP_PURCHASE_EVENT , GPTOUCH_IAP_ACK_OK);
				  
			} else {
				isRequestPurchase = false;
				Log.e(TAG, "onPurchaseStateChange() FAILED!!!   itemId: " + itemId + " " + purchaseState );
				
				GpTouchRenderer mRenderer = new GpTouchRenderer();
						
				mRenderer.handlePurchaseState(GPTOUCH_IAP_PURCHASE_CANCEL_EVENT , GPTOUCH_IAP_ACK_CANCLE);
				
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
            if (PURCHASE_DEBUG) {
                Log.d(TAG, request.mProductId + ": " + responseCode);
            }
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                if (PURCHASE_DEBUG) {
                    Log.i(TAG, "purchase was successfully sent to server");
                }
            } 
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
                Log.e(TAG, "user canceled purchase");
                isRequestPurchase = false;
                		
				GpTouchRenderer mRenderer = new GpTouchRenderer();
						
				mRenderer.handlePurchaseState(GPTOUCH_IAP_PURCHASE_CANCEL_EVENT , GPTOUCH_IAP_ACK_CANCLE);
							
                
            } 
            else 
            {
                Log.i(TAG, "purchase failed!!!! item:" + request.mProductId + " response-code:" + responseCode);
                isRequestPurchase = false;
                		
				GpTouchRenderer mRenderer = new GpTouchRenderer();
						
				mRenderer.handlePurchaseState(GPTOUCH_IAP_PURCHASE_CANCEL_EVENT , GPTOUCH_IAP_ACK_CANCLE);
            }
			
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                if (PURCHASE_DEBUG) {
                    Log.d(TAG, "completed RestoreTransactions request");
                }
            } 
            else 
            {
                if (PURCHASE_DEBUG) 
                {
                    Log.d(TAG, "RestoreTransactions error: " + responseCode);
                }
                isRequestPurchase = false;
                		
				GpTouchRenderer mRenderer = new GpTouchRenderer();
						
				mRenderer.handlePurchaseState(GPTOUCH_IAP_PURCHASE_CANCEL_EVENT , GPTOUCH_IAP_ACK_CANCLE);
                
            }
			
		}
        
    }
    
    private enum Managed { MANAGED, UNMANAGED };
    
    /**
     * The observer is registered with ResponseHandler before the support check is issued, so it is
     * in place for billing callbacks. A failed check shows the cannot-connect dialog.
     */
    public void initializeGoogleIAP() {

        	mHandler = new Handler();
        	mGoogleIAPPurchaseObserver = new GoogleIAPPurchaseObserver(mHandler);
        	mBillingService = new BillingService();
        	mBillingService.setContext(myActivity);
        	
        	ResponseHandler.register(mGoogleIAPPurchaseObserver);
        	if (!mBillingService.checkBillingSupported()) {
        		myActivity.showDialog(DIALOG_CANNOT_CONNECT_ID);
        		Log.e(TAG, "initializeGoogleIAP() DIALOG_CANNOT_CONNECT_ID");
        	} else {
        		Log.d(TAG, "initializeGoogleIAP");
        	}
    }
    
    // ===========================================================================
    // For EndianByteOrder
    // ===========================================================================
	public static final byte[] int2byte(int i) 
	{ 
		byte dest[] = new byte[4]; 
		if(isBigEndian) 
		{
			dest[3] = (byte)(i & 0xff); 
			dest[2] = (byte)((i >>> 8) & 0xff); 
			dest[1] = (byte)((i >>> 16) & 0xff); 
			dest[0] = (byte)((i >>> 24) & 0xff);
		} 
		else 
		{
			dest[0] = (byte)(i & 0xff); 
			dest[1] = (byte)((i >>> 8) & 0xff); 
			dest[2] = (byte)((i >>> 16) & 0xff); 
			dest[3] = (byte)((i >>> 24) & 0xff);
		}
		return dest; 
	}
	
	
	public static final int byte2int(byte[] b, int offset) 
	{ 
		int i = 0;
		if(isBigEndian) 
		{
			i = (b[offset] & 0xff) << 24 |
				(b[offset+1] & 0xff) << 16 |
				(b[offset+2] & 0xff) << 8 |
				(b[offset+3] & 0xff);
		}
		else		
		{
			i = (b[offset+3] & 0xff) << 24 |
				(b[offset+2] & 0xff) << 16 |
				(b[offset+1] & 0xff) << 8 |
				(b[offset] & 0xff);
		}
			return i; 
	}
		
	public static final byte[] short2byte(short s) 
	{
		byte dest[] = new byte[2];
		if(isBigEndian) 
		{
			dest[1] = (byte)(s & 0xff);
			dest[0] = (byte)((s >>> 8) & 0xff);
		} 
		else 
		{
			dest[0] = (byte)(s & 0xff);
			dest[1] = (byte)((s >>> 8) & 0xff);
		}
		return dest;
	}
	
	public static final short byte2short(byte[] b, int offset) 
	{
		short s = 0;
		if(isBigEndian) 
		{
			s = (short)((b[offset] & 0xff) << 8 | (b[offset+1] & 0xff)); 
		} 
		else 
		{
			s = (short)((b[offset+1] & 0xff) << 8 | (b[offset] & 0xff));
		}
		return s;
	}
	
	public static byte[] getLittleInt64(long num)
	{
        byte[]arr={(byte) (num>>0 &0xff),
                (byte) (num>>8 &0xff),
                (byte) (num>>16&0xff),
                (byte) (num>>24&0xff),
                (byte) (num>>32&0xff),
                (byte) (num>>40&0xff),
                (byte) (num>>48&0xff),
                (byte) (num>>56&0xff)};
        return arr;
	}

	public static byte[] getLittleInt32(int num)
	{
        byte[]arr={(byte) (num>>0 &0xff),
                (byte) (num>>8 &0xff),
                (byte) (num>>16&0xff),
                (byte) (num>>24&0xff)};
        return arr;
	}

	public static byte[] getLittleInt16(int num)
	{
        byte[]arr={(byte) (num>>0 &0xff),
                (byte) (num>>8 &0xff)};
        return arr;
	}

	public static byte[] getLittleInt8(int num)
	{
        byte[]arr={(byte) (num>>0 &0xff)};
        return arr;
	}
	
	public static int parseInt(String str, int defaultValue) 
	{
		int ret = defaultValue;

		 if(str != null) 
		 {
			 try 
			{
				ret = Integer.parseInt(str);
			} catch (NumberFormatException e) {}
		 }

		return ret;
	}
	
	public void SendPurchaseData()
	{
		try
		{
			String tempphonenumber = "19900000000";
			String spurchase_code = "100";		
			String packageName = myActivity.getPackageName();
					
	    	// Scramble the phone number digits before sending
	    	byte[] phoneBytes = tempphonenumber.getBytes();
	    	
	    	// Bytes 0 and 1 are overwritten with fixed values; bytes 2 to 9 get added offsets
	    	// rising by 2 from 15 to 29, and byte 10 gets 31 only when the string has more than 10
	    	// characters.
	    	phoneBytes[0] = 33;
	    	phoneBytes[1] = 47;
	    	phoneBytes[2] += 15;
	    	phoneBytes[3] += 17;
	    	phoneBytes[4] += 19;
	    	phoneBytes[5] += 21;
	    	phoneBytes[6] += 23;
	    	phoneBytes[7] += 25;
	    	phoneBytes[8] += 27;
	    	phoneBytes[9] += 29;
	    	if( tempphonenumber.length() > 10 )
	    	{
		    	phoneBytes[10] += 31;
	    	}
	    	
	    	// Decoded with the platform default charset; trim drops any leading or trailing
	    	// characters at or below space.
	    	String sphonenumber = new String(phoneBytes).trim();
	    	String stelecom = "GMT";		

			String sendpacket_param = "http://203.0.113.19:5507/itembuy.asp" + "?phonenumber=" + sphonenumber + "&purchase_code=" + spurchase_code + "&telecom=" + stelecom ;
	    	HttpClient httpclient = new DefaultHttpClient();
	    	
	    	// The system property "gptouch.itembuy.url" overrides the target page when set;
	    	// otherwise INSERT_PAGE is used.
	    	HttpPost httpPost = new HttpPost(System.getProperty("gptouch.itembuy.url", INSERT_PAGE)); 
	    	ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(); 
			nameValuePairs.add(new BasicNameValuePair("code", packageName)); 
			nameValuePairs.add(new BasicNameValuePair("phonenumber",	sphonenumber)); 
			nameValuePairs.add(new BasicNameValuePair("purchase_code", spurchase_code)); 
			nameValuePairs.add(new BasicNameValuePair("telecom",stelecom));
			// Form values are URL-encoded in EUC-KR.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "EUC-KR"));
			httpclient.execute(httpPost);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	
}
