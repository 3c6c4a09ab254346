/*
 * Wraps a native upload library as one shared instance. loadLibrary loads the native libraries,
 * create stores the credentials and the app files directory and hands this object to native code,
 * start and stop drive an upload, and release clears the stored state and the native side. Native
 * code reports back through UploadProcessCallBack and UploadNotifyCallBack, which pack the values
 * into Messages for m_MessageHandler; it forwards them to the listener from setUploadInterface and
 * drops them when none is set. start sends the credentials saved by create, so create must succeed
 * before it.
 */
package com.talmerex.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Singleton bridge to the native uploader. Native events come in through the public callbacks and
 * reach the TalmeRexUploadInterface listener through m_MessageHandler.
 */
public class TalmeRexUpload{
	
    /* 成功\失败  定义 */
    public static final int ERR_UPLOAD_NONE         	= 0;       //无错误
    public static final int ERR_UPLOAD_UNKNOW   		= 1;	   //未知错误
    public static final int ERR_UPLOAD_INVALID_PARAM    = 2;	   //输入参数非法
    public static final int ERR_UPLOAD_NOT_ENOUGH_MEM   = 3;	   //内存不足
    
    /**
     * Native error codes; all fall inside the error band below ERR_UPLOAD_END.
     */
    public static final int ERR_UPLOAD_THREAD_CREATE    = 101;
    public static final int ERR_UPLOAD_NETWORK          = 102;
    public static final int ERR_UPLOAD_FILE_NO_EXITS    = 103;
    public static final int ERR_UPLOAD_FILE_OPERATION   = 104;
    public static final int ERR_UPLOAD_AUTHENTICATION   = 105;
    public static final int ERR_UPLOAD_FAIL             = 106;
    public static final int ERR_UPLOAD_MD5_FAIL         = 108;
    public static final int ERR_UPLOAD_MERGE_CHUNK      = 109;
    public static final int ERR_UPLOAD_FILEPATH_NULL    = 110;
    public static final int ERR_UPLOAD_UNSUPPORT_BIG_FILE = 111;
    
    /**
     * Exclusive upper bound of the error band, so errors are ids 1 to 198.
     */
    public static final int ERR_UPLOAD_END              = 199;
    public static final int INFO_UPLOAD_SUCCESS         = 202;
    public static final int INFO_UPLOAD_NORMAL_STOP     = 203;
    /**
     * Exclusive bounds, so info ids are 201 to 298; ids 200 and 299 end up as unknown errors.
     */
    private static final int INFO_UPLOAD_BEGIN          = 200;
    private static final int INFO_UPLOAD_END            = 299;
    
 	/**
 	 * Message kinds for m_MessageHandler; process and speed share one branch.
 	 */
 	public static final int    UPLOAD_MSG_GET_PROCESS   = 0;
	public static final int    UPLOAD_MSG_GET_SPEED     = 1;
	public static final int    UPLOAD_MSG_GET_INFO      = 2;
	public static final int    UPLOAD_MSG_GET_ERROR     = 3;

	private static TalmeRexUpload sInstance = null;
	private Context				  context 	= null;
	private int        uploadSpeed        	= 0;
	private int        uploadProcess      	= 0;
    private String     uploadFilePath     	= null;
    private String     uploadPackagePath  	= null;
    private String     uploadFileName		= null;
    private String     strAccessKey  		= null;
    private String     strSecret    	 	= null;
    /**
     * limitSpeed keeps this at 999999 unless given one of 128, 256, 512 or 1024.
     */
    private int		   iLimitSpeed     		= 999999;//999999 不限速,最小值为128
	private TalmeRexUploadInterface uploadInterface   = null;

	private TalmeRexUpload()
	{	
	}
	
	/**
	 * A failed load is only logged, so later native calls throw UnsatisfiedLinkError.
	 */
	public static void loadLibrary() {
		try {
			System.loadLibrary("mv3_upload");
			System.loadLibrary("mv3_uploadjni");
			
			Log.d("Loadlib", "load libs success");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Loadlib", e.getMessage() + "load lib failed");
		}
    }
    
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static TalmeRexUpload getInstance(){
		if(sInstance == null)
			sInstance = new TalmeRexUpload();
		
		return sInstance;
	}

	public void setUploadInterface(TalmeRexUploadInterface uploadInterface) {
		this.uploadInterface = uploadInterface;
	}
	
	
	/**
	 * arg1 carries the progress and arg2 the speed; posting to the handler makes the listener run
	 * on the handler's thread.
	 */
	public void  UploadProcessCallBack(int iProcess,int iSpeed)
	{
		Message msg = new Message();
		msg.what = UPLOAD_MSG_GET_PROCESS;
		msg.arg1 = iProcess;
		msg.arg2 = iSpeed;
		m_MessageHandler.sendMessage(msg);
	}
	
	
	public void  UploadNotifyCallBack(int iNotifyId,String strNotifyMsg)
	{
		//interface info
		Log.d("upload", "UploadNotifyCallBack,id=" + iNotifyId +",errmsg =" +strNotifyMsg);

	  // For example id 202 is info, 105 is an error, and 0, 250-free values like 300, or -1 fall
	  // to unknown.
	  if(   (INFO_UPLOAD_BEGIN<iNotifyId) && (iNotifyId<INFO_UPLOAD_END) )
	  {	
		  Log.d("upload", "UploadNotifyCallBack  UPLOAD_MSG_GET_INFO");
		  Message msg = new Message();
		  msg.what = UPLOAD_MSG_GET_INFO;
		  msg.arg1 = iNotifyId;
		  msg.obj = strNotifyMsg;
		  m_MessageHandler.sendMessage(msg);
	  }	
	  //interface error
	  else if(  (iNotifyId > 0) && (iNotifyId < ERR_UPLOAD_END))	  
	  {
		  Log.d("upload", "UploadNotifyCallBack  UPLOAD_MSG_GET_ERROR");
		  Message msg = new Message();
		  msg.what = UPLOAD_MSG_GET_ERROR;
		  msg.arg1 = iNotifyId;
		  msg.obj = strNotifyMsg;
		  m_MessageHandler.sendMessage(msg);
	  }
	  else					//unknow
	  {
		  Log.d("upload", "UploadNotifyCallBack  UNKNOW");
		  Message msg = new Message();
		  msg.what = UPLOAD_MSG_GET_ERROR;
		  // For unknown ids the native id and message are replaced by ERR_UPLOAD_UNKNOW and a
		  // fixed text.
		  msg.arg1 = ERR_UPLOAD_UNKNOW;
		  msg.obj = "unknow err";
		  m_MessageHandler.sendMessage(msg);
	  }
	}
	
	
	//创建上传实例
	//accesskey/secret:用户权鉴中用户名和密码
	public int create(Context c, String accesskey, String secret ) {
		// Returns ERR_UPLOAD_INVALID_PARAM without calling native code if either key is null; the
		// context is stored even then.
		int iRet = ERR_UPLOAD_NONE;
		context = c;
		if(accesskey==null || secret== null){
			iRet = ERR_UPLOAD_INVALID_PARAM;
			return iRet;
		}
		
		strAccessKey = accesskey;
		strSecret = secret; 


		uploadPackagePath = this.context.getFilesDir().getAbsolutePath();
        // Ensures the directory passed to _Start ends with a separator.
        if (!uploadPackagePath.endsWith("/"))
        {
        	uploadPackagePath = uploadPackagePath + "/";
        }
                	
		// Passes this object to native code, which calls the public callbacks on it.
		iRet = _Create(this);

		return iRet;
	}
	
	/**
	 * The listener is cleared first, so messages still queued on the handler find it null and are
	 * dropped.
	 */
	public void release() {
		strAccessKey = null;
		strSecret = null;	

		uploadInterface = null;
		
		uploadFileName = null;
		uploadPackagePath = null;
		uploadFilePath = null;
		
        context = null;
        
		_Release();
	}
	
	public void start(String strFilePath)
	{
        // Reads the credentials and directory saved by create together with the current speed
        // limit.
        _Start(strAccessKey,strSecret,strFilePath,uploadPackagePath, iLimitSpeed);
	}
	
	public void stop()
	{
		_Stop();
	}

	public void limitSpeed(int iSpeed)
	{
		// Any other value, such as 300, resets to unlimited; the value takes effect at the next
		// start.
		if((iSpeed == 128) || (iSpeed == 256)|| (iSpeed == 512) || (iSpeed == 1024))
		{
			iLimitSpeed =iSpeed;
		}else{
			iLimitSpeed = 999999;
		}
	}

	private native int _Create(Object producerThis);
    private native void _Release();
    private native void _Start(String strAccessKey,String strSecret,String strFilePath,String strPackagePath, int iLimitSpeed);
   	private native void _Stop();
    private native void _LimitSpeed(int iLimitSpeed );
       
	private Handler m_MessageHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
		switch (msg.what)
		{
		    case UPLOAD_MSG_GET_PROCESS:
		  	case UPLOAD_MSG_GET_SPEED:
		  	{
		  		 // Keeps the latest progress and speed in fields before forwarding them.
		  		 uploadProcess = msg.arg1;
		  		 uploadSpeed = msg.arg2;
		  		 if (uploadInterface != null)
		  		 {
		  		     uploadInterface.OnProcess(uploadProcess, uploadSpeed);
		  		 }
		  		break;
			  }
	  		case UPLOAD_MSG_GET_INFO:
	  		{
	  			int info = msg.arg1;
	  			// Both notify paths put a String in obj, so this cast holds.
	  			String infoMsg = (String)msg.obj;
		  		if (uploadInterface != null)
		  		{
		  			uploadInterface.OnInfo(info,infoMsg);
		  		}
		  		break;
	  		}
	  		case UPLOAD_MSG_GET_ERROR:
	  		{
	  			int err = msg.arg1;
	  			String errorMsg = (String)msg.obj;
		  		if (uploadInterface != null)
		  		{
		  			uploadInterface.OnError(err,errorMsg);
		  		}
		  		break;
	  		}
	  		default:
	  			break;
		}
		}
	};

}
