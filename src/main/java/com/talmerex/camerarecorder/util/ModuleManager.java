/*
 * Decides which native libraries the player needs and writes an INI-style plugin file that maps
 * packed module type and subtype ids to library paths. The constructor fills two maps, one for
 * media modules and one for codecs, and neither map changes afterwards. The CPU family is read
 * once from /proc/cpuinfo when the class loads, and it chooses which per-CPU file a codec entry
 * points to. QueryRequiredModules turns both maps into library file names, and GenerateConfigFile
 * writes the plugin file under the app's files directory, but only when no file of that name
 * exists yet.
 */
package com.talmerex.camerarecorder.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModuleManager {

	/**
	 * Computed once when the class loads and shared by every instance; genConfigContent uses it to
	 * pick which codec library variant to probe first.
	 */
	private static E_ARCH_TYPE mArchType = getCPUArchType();
	
	/**
	 * Media modules: type and subtype key to library base name, without the prefix and ".so".
	 */
	private HashMap<ArcPlayerModuleInfo,String> mModuleMap;
	/**
	 * Codec modules in the same form; InitCodecModuleList fills it.
	 */
	private HashMap<ArcPlayerModuleInfo,String> mCodecMap;


	/**
	 * SDK level read in the constructor; QueryRequiredModules uses it to choose the JNI library.
	 */
	private int     mOSVersion;

	/**
	 * Put in front of every base name when file names or paths are built.
	 */
	private static String ARC_MODULE_PREFIX = "libmv3_";


	/**************************************************************************
	* MEDIA Modules
	**************************************************************************/
	/* VideoReader */
	private static final int VIDEOREADER_SUBTYPE_HW = ('h' << 8) + 'w';
	private static final int VIDEOREADER_SUBTYPE_SW = ('s' << 8) + 'w';
	private static final int VIDEOREADER_SUBTYPE_MC = ('a' << 24) + ('r' << 16) + ('m' << 8) + 'c';
    /* VideoWriter */
    private static final int VIDEOWRITER_SUBTYPE_HW = ('w' << 16) + ('h' << 8) + 'w';
    /* mediarecorder*/
    private static final int MEDIARECODER_SUBTYPE = ('r' << 24) + ('e' << 16) + ('c' << 8) + 'd';

	/**************************************************************************
	* CODEC_SUBTYPE
	**/

	/* Audio */
	public static final int CODEC_SUBTYPE_ALL       = Integer.MAX_VALUE;  /* all codecs */
	public static final int CODEC_SUBTYPE_RAAC		= ('r'<<24) + ('a'<<16) + ('a'<<8) + 'c';
	public static final int CODEC_SUBTYPE_RACP		= ('r'<<24) + ('a'<<16) + ('c'<<8) + 'p';
	public static final int CODEC_SUBTYPE_LPCM      = ('w'<<24) + ('f'<<16) + ('d'<<8) + 'l';
	public static final int CODEC_SUBTYPE_MP3		= ('m'<<24) + ('p'<<16) + ('3'<<8) + ' ';
	public static final int CODEC_SUBTYPE_AAC		= ('a'<<24) + ('a'<<16) + ('c'<<8) + ' ';
	public static final int CODEC_SUBTYPE_AC3		= ('a'<<24) + ('c'<<16) + ('3'<<8) + ' ';
	public static final int CODEC_SUBTYPE_DENT_AC3 	= ('d'<<24) + ('n'<<16) + ('e'<<8) + 't';
	public static final int CODEC_SUBTYPE_MP2 		= ('m'<<24) + ('p'<<16) + ('2'<<8) + ' ';
	public static final int CODEC_SUBTYPE_WMA		= ('w'<<24) + ('m'<<16) + ('a'<<8) + ' ';
	public static final int CODEC_SUBTYPE_WMA9PRO	= ('w'<<24) + ('m'<<16) + ('9'<<8) + 'p';
	public static final int CODEC_SUBTYPE_AMRNB		= ('a'<<24) + ('m'<<16) + ('r'<<8) + 'n';
	public static final int CODEC_SUBTYPE_AMRWB		= ('a'<<24) + ('m'<<16) + ('r'<<8) + 'w';
	public static final int CODEC_SUBTYPE_OGG		= ('o'<<24) + ('g'<<16) + ('g'<<8) + ' ';
	public static final int CODEC_SUBTYPE_FLAC		= ('f'<<24) + ('l'<<16) + ('a'<<8) + 'c';
	public static final int CODEC_SUBTYPE_IMAADPCM	= ('i'<<24) + ('m'<<16) + ('a'<<8) + 'a';
	public static final int CODEC_SUBTYPE_RCOOK		= ('c'<<24) + ('o'<<16) + ('o'<<8) + 'k';
	public static final int CODEC_SUBTYPE_G726      = 0x37323620;
	public static final int CODEC_SUBTYPE_QCELP     = 0x71637020;

	/* Video */
	public static final int CODEC_SUBTYPE_H263	     = ('2'<<24) + ('6'<<16) + ('3'<<8) + ' ';
	public static final int CODEC_SUBTYPE_H264	     = ('2'<<24) + ('6'<<16) + ('4'<<8) + ' ';
	public static final int CODEC_SUBTYPE_H265       = ('h'<<24) + ('e'<<16) + ('v'<<8) + 'c';
	public static final int CODEC_SUBTYPE_MPEG2      = ('m'<<24) + ('p'<<16) + ('g'<<8) + '2';
	public static final int CODEC_SUBTYPE_XVID	     = ('x'<<24) + ('v'<<16) + ('i'<<8) + 'd';
	public static final int CODEC_SUBTYPE_DIVX		 = ('d'<<24) + ('i'<<16) + ('v'<<8) + 'x';
	public static final int CODEC_SUBTYPE_DIVX3		 = ('d'<<24) + ('i'<<16) + ('v'<<8) + '3';
	public static final int CODEC_SUBTYPE_DX50		 = ('d'<<24) + ('x'<<16) + ('5'<<8) + '0';
	public static final int CODEC_SUBTYPE_RV10	     = ('R'<<24) + ('V'<<16) + ('1'<<8) + '0';
	public static final int CODEC_SUBTYPE_RV20	     = ('R'<<24) + ('V'<<16) + ('2'<<8) + '0';
	public static final int CODEC_SUBTYPE_RV30	     = ('R'<<24) + ('V'<<16) + ('3'<<8) + '0';
	public static final int CODEC_SUBTYPE_RV40	     = ('R'<<24) + ('V'<<16) + ('4'<<8) + '0';
	public static final int CODEC_SUBTYPE_WMV1	     = ('w'<<24) + ('m'<<16) + ('v'<<8)+ '1';
    public static final int CODEC_SUBTYPE_WMV2	     = ('w'<<24) + ('m'<<16) + ('v'<<8)+ '2';
	public static final int CODEC_SUBTYPE_WMV3	     = ('w'<<24) + ('m'<<16) + ('v'<<8)+ '3';
	public static final int CODEC_SUBTYPE_WMV7	     = ('w'<<24) + ('m'<<16) + ('v'<<8)+ '7';
	public static final int CODEC_SUBTYPE_WMV8	     = ('w'<<24) + ('m'<<16) + ('v'<<8)+ '8';
	public static final int CODEC_SUBTYPE_WMV9	     = ('w'<<24) + ('m'<<16) + ('v'<<8)+ '9';
	public static final int CODEC_SUBTYPE_MJPEG	     = ('m'<<24) + ('j'<<16) + ('p'<<8) + 'g';
	public static final int CODEC_SUBTYPE_VP8	     = ('v'<<24) + ('p'<<16) + ('8'<<8) + ' ';
	public static final int CODEC_SUBTYPE_VP6F	     = ('v'<<24) + ('p'<<16) + ('6'<<8) + 'f';
	public static final int CODEC_SUBTYPE_VP6A	     = ('v'<<24) + ('p'<<16) + ('6'<<8) + 'a';
	public static final int CODEC_SUBTYPE_MPEG1      = ('m'<<24) + ('p'<<16) + ('g'<<8) + '1';
	public static final int CODEC_SUBTYPE_S263	     = ('s'<<24) + ('2'<<16) + ('6'<<8)+ '3';
    public static final int CODEC_SUBTYPE_MP43       = ('m'<<24) + ('p'<<16) + ('4'<<8)+ '3'; 
    public static final int CODEC_SUBTYPE_MPEG4      = ('m'<<24) + ('4'<<16) + ('v'<<8) + 's';
    public static final int CODEC_SUBTYPE_MPEG4ASP   = ('m'<<24) + ('4'<<16) + ('v'<<8) + 'a';
	public static final int CODEC_SUBTYPE_MP4V = ('m'<<24) + ('p'<<16) + ('4'<<8) + 'v';
	


	/* --------------------- MODULE ---------------------*/
    private static final int  MODULE_TYPE_VIDEOREADER = ('v'<<24) + ('r'<<16) + ('d'<<8) + 'r';/*视频读取模块*/
    private static final int  MODULE_TYPE_VIDEOWRITER = ('v'<<24) + ('w'<<16) + ('t'<<8) + 'r';/*视频写入模块*/
    private static final int  MODULE_TYPE_MEDIARECODER = ('r'<<24) + ('e'<<16) + ('c'<<8) + 'd';/*媒体文件录制模块*/

	/**
	 * Each id packs up to four ASCII characters into one int, first character in the highest byte;
	 * e.g. 'e','n','c','d' gives 0x656E6364, which genConfigContent writes as Type=1701733220.
	 */
	private static final int  MODULE_TYPE_ENCODER	 = ('e'<<24) + ('n'<<16) + ('c'<<8) + 'd';
	private static final int  MODULE_TYPE_DECODER	 = ('d'<<24) + ('e'<<16) + ('c'<<8) + 'd';


	/**
	 * Every map entry is created here, so both query methods see the same fixed set of four media
	 * modules and five codecs.
	 */
	public ModuleManager(){
		mCodecMap = new HashMap<ArcPlayerModuleInfo,String>();
		mModuleMap = new HashMap<ArcPlayerModuleInfo,String>();


		/******************************************************/
		/********************* MEDIA MODULES ******************/
		/******************************************************/
		mModuleMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_MEDIARECODER, MEDIARECODER_SUBTYPE),  "mediarecorder");
		mModuleMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_VIDEOREADER, VIDEOREADER_SUBTYPE_SW),  "swvideoreader");
		mModuleMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_VIDEOREADER, VIDEOREADER_SUBTYPE_MC),  "androidreader");
        mModuleMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_VIDEOWRITER, VIDEOWRITER_SUBTYPE_HW),  "cameravideowriter");

		ArrayList<Integer> codecList = new ArrayList<Integer>();
		// CODEC_SUBTYPE_ALL selects every codec below.
		codecList.add(CODEC_SUBTYPE_ALL);

		// mArchType is already set by now, because static initialisation runs before any
		// constructor.
		InitCodecModuleList(mArchType, codecList);

		mOSVersion = android.os.Build.VERSION.SDK_INT; // OS Version

	}


	/**
	 * Has no equals or hashCode, so map keys compare by identity and two instances with equal ids
	 * stay separate entries.
	 */
	private class ArcPlayerModuleInfo{

    	public int iModuleType;
    	public int iSubType;

    	public ArcPlayerModuleInfo(int modType, int subType){
    		iModuleType = modType;
    		iSubType = subType;
    	}
    }

	public enum E_ARCH_TYPE {
		ARMV5TE,
		ARMV6,
		ARMV7A,
		X86
	};


    /**
     * Returns ARMV7A when the start of /proc/cpuinfo mentions "neon" or "asimd". Otherwise it
     * returns ARMV6 or ARMV5TE based on the first digit after "cpu architecture:". Any exception
     * gives ARMV5TE.
     */
    public static E_ARCH_TYPE getCPUArchType(){

    	 E_ARCH_TYPE enumRet = E_ARCH_TYPE.ARMV7A;

         try
         {
        	 FileReader fr = new FileReader( "/proc/cpuinfo" );

             BufferedReader br = new BufferedReader( fr, 8192 );

             char[] data = new char[1024];

             // A single read of at most 1024 chars, so only the start of the file is examined, and
             // unread slots stay '\0' in the string.
             br.read(data);
             br.close();

             String  strData = new String(data);

             strData = strData.toLowerCase();

             // "neon" (or arm64's "asimd") anywhere in that chunk means ARMV7A; this method never
             // returns X86.
             if( !strData.contains("neon") && !strData.contains("asimd") )
             {
            	 enumRet = E_ARCH_TYPE.ARMV5TE;
            	 Log.d( "", strData );
            	 // The scan starts right after the label and stops at the first decimal digit
            	 // found.
            	 int iIndex = strData.indexOf( "cpu architecture:" );
            	 iIndex += "cpu architecture:".length();

            	 char iNumber = 5;
            	 for( int i=iIndex; i< strData.length(); i++ )
            	 {
            		 char  ch = strData.charAt( i );

            		 if( ch <= '9' && ch >= '0' )
            		 {
            			 iNumber = (char)( ch - '0' );

            			 break;
            		 }
            	 }

            	 Log.d( "", "architecture " + Integer.valueOf( iNumber ) );
            	 // E.g. "cpu architecture: 7" gives 7 and so ARMV6, "5tej" gives ARMV5TE, and text
            	 // with no digit keeps the default 5, which also gives ARMV5TE.
            	 if( iNumber <= 5 )
            	 {
            		 enumRet = E_ARCH_TYPE.ARMV5TE;
            	 }
            	 else
            	 {
            		 enumRet = E_ARCH_TYPE.ARMV6;
            	 }
             }
             else
             {
            	 enumRet = E_ARCH_TYPE.ARMV7A;
             }
         }
         catch (Exception e )
         {
           e.printStackTrace();
           // An unreadable cpuinfo falls back to the oldest ARM family, so the variant search in
           // genConfigContent starts at "_arm9e".
           enumRet = E_ARCH_TYPE.ARMV5TE;
         }

         return enumRet;
    }

	/**
	 * Clears the map first, so each call replaces the earlier set; a null list leaves the map
	 * empty. CODEC_SUBTYPE_ALL in the list adds all five entries.
	 */
	private void InitCodecModuleList(E_ARCH_TYPE  mType, ArrayList<Integer> codecList)
	{

	    mCodecMap.clear();

	    if(codecList == null)
	    {
	        return ;
	    }

	    
        if (codecList.contains(CODEC_SUBTYPE_ALL) ||
                codecList.contains(CODEC_SUBTYPE_AAC))
	    {
            // Some names already end in "_neon"; genConfigContent still appends its own variant
            // suffixes to them before trying the plain name.
            mCodecMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_DECODER, CODEC_SUBTYPE_AAC), "aachev2dec_neon");
	    }

	    if(codecList.contains(CODEC_SUBTYPE_ALL) ||
	            codecList.contains(CODEC_SUBTYPE_H264))
	    {
            mCodecMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_DECODER, CODEC_SUBTYPE_H264),    "h264dec_neon");
	    }

		if(codecList.contains(CODEC_SUBTYPE_ALL) ||
				codecList.contains(CODEC_SUBTYPE_H265))
		{
			mCodecMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_DECODER, CODEC_SUBTYPE_H265),    "HEVCDecoder");
		}
        
        if(codecList.contains(CODEC_SUBTYPE_ALL) ||
                codecList.contains(CODEC_SUBTYPE_H265))
        {
        	mCodecMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_ENCODER, CODEC_SUBTYPE_H264), "h264enc");
        }

		if(codecList.contains(CODEC_SUBTYPE_ALL) ||
				codecList.contains(CODEC_SUBTYPE_H265))
		{
			mCodecMap.put(new ArcPlayerModuleInfo(MODULE_TYPE_ENCODER, CODEC_SUBTYPE_AAC), "aacencoder");
		}

	}


	/**
	 * Lists library file names: media modules, then codecs, each in HashMap order. Then come
	 * platform, common and one JNI library, always in that order, so dependents can be loaded
	 * after them.
	 */
	public ArrayList<String> QueryRequiredModules(){
		ArrayList<String>  modList = new ArrayList<String>();


		// media modules


		for(Map.Entry<ArcPlayerModuleInfo, String>  entry : mModuleMap.entrySet())
		{
			String unix_mod = ARC_MODULE_PREFIX + entry.getValue() + ".so";

			// Two keys may share a base name, and media and codec names are checked against the
			// same list, so each file name appears once.
			if(modList.contains(unix_mod) == false)
			{
				modList.add(unix_mod);
			}
		}

		for(Map.Entry<ArcPlayerModuleInfo, String>  entry : mCodecMap.entrySet())
		{
			String unix_mod = ARC_MODULE_PREFIX + entry.getValue() + ".so";
			if(modList.contains(unix_mod) == false)
			{
				modList.add(unix_mod);
			}
		}


		// These three are appended without the duplicate check, because no map entry in the
		// constructor uses these names.
		modList.add(ARC_MODULE_PREFIX + "platform.so");
		modList.add(ARC_MODULE_PREFIX + "common.so");

		// E.g. SDK 9 on armeabi gives "libmv3_jni.so", and SDK 21 on armeabi-v7a gives
		// "libmv3_jni_4.0.so"; a 64-bit ARM or x86 ABI gives "libmv3_jni.so" at any SDK level.
		if(( mOSVersion >= 5 && mOSVersion <= 13) || android.os.Build.CPU_ABI.contains("arm64-v8a") || android.os.Build.CPU_ABI.contains("x86"))
		{
			modList.add(ARC_MODULE_PREFIX + "jni.so");
		}
		else
		{
			modList.add(ARC_MODULE_PREFIX + "jni_4.0.so");
		}

		return modList;
	}

	/**
	 * Builds one [PluginN] section per module with N counting from 0, then puts a [Common] header
	 * with the count in front; libDir must end with "/".
	 */
	private String genConfigContent(String libDir)
	{
		String    strConfig = new String();

		int index = 0;


		for(Map.Entry<ArcPlayerModuleInfo, String>  entry : mModuleMap.entrySet())
		{
			ArcPlayerModuleInfo modInfo = entry.getKey();

			// Media entries are written whatever is on disk, with path libDir + prefix + name +
			// ".so".
			strConfig += String.format("[Plugin%d]\nType=%d\nSubType=%d\nPath=%s%s%s.so\nDesc=\n\n", index++,
										modInfo.iModuleType, modInfo.iSubType, libDir, ARC_MODULE_PREFIX, entry.getValue());
		}

		for(Map.Entry<ArcPlayerModuleInfo, String>  entry : mCodecMap.entrySet())
		{
			ArcPlayerModuleInfo modInfo = entry.getKey();

			String  szModBaseName = libDir + ARC_MODULE_PREFIX + entry.getValue();
			File    test = null;

			// try the most specific architecture variant first, falling back to older ones
			switch( mArchType )
			{
				// The cases fall through, so a missing variant moves to the next older one. E.g.
				// on ARMV7A, base "<lib>/libmv3_h264dec_neon" tries "_neon.so", "_arm11.so",
				// "_arm9e.so" and "_x86.so" in turn, and breaks at the first that exists.
				case ARMV7A:
					test = new File( szModBaseName + "_neon.so" );
					if( test.exists() )
					{
						szModBaseName += "_neon";
						break;
					}
				case ARMV6:
					test = new File( szModBaseName + "_arm11.so" );
					if( test.exists() )
					{
						szModBaseName += "_arm11";
						break;
					}
				case ARMV5TE:
					test = new File( szModBaseName + "_arm9e.so" );
					if( test.exists() )
					{
						szModBaseName += "_arm9e";
						break;
					}
				case X86:
					test = new File( szModBaseName + "_x86.so" );
					if( test.exists() )
					{
						szModBaseName += "_x86";
					}
					// X86 is last, so it tries only "_x86.so" and then leaves the switch whether
					// the file exists or not.
					break;
				default:
					break;
			}

			// No variant found, so try the plain base name with ".so".
			if( !test.exists() )
			{
				test = new File( szModBaseName + ".so" );
			}

			// A codec with no file on disk gets no section and does not advance index, so the
			// plugin numbers stay consecutive.
			if( test.exists() )
			{    
				strConfig += String.format("[Plugin%d]\nType=%d\nSubType=%d\nPath=%s\nDesc=\n\n", index++,
							modInfo.iModuleType, modInfo.iSubType, test.getAbsolutePath());
			}    
		}

		// Prepended after the loops, because the count is known only then; e.g. four media modules
		// and three codec files found give "PluginCount=7" with sections Plugin0 to Plugin6.
		strConfig = "[Common]\nPluginCount=" + Integer.toString(index) + "\n\n" + strConfig;

		return strConfig;
	}


	// generate the plugin config file in modEnv.filesDir
	public void GenerateConfigFile(Context  modEnv, String  configName)
	{
		// Without a Context neither directory can be found, so nothing is written.
		if(modEnv == null)
		{
		    return ;
		}

		// Libraries are looked up in "<dataDir>/lib/", which genConfigContent uses as the prefix
		// of every path.
		String  strLibsDir = modEnv.getApplicationInfo().dataDir;
		String  strFileDir = modEnv.getFilesDir().getAbsolutePath();


		if(strLibsDir.endsWith("/") == false)
		{
			strLibsDir += "/";
		}
		strLibsDir += "lib/";

		if(strFileDir.endsWith("/") == false) {
			strFileDir += "/";
		}
		if(strFileDir.endsWith("/") == false) {
			strFileDir += "/";
		}
		String iniPath = strFileDir + configName;
		File  configFile = new File(iniPath);

		// An existing file is kept as it is, so changes to the maps or libraries show up only
		// after that file is deleted.
		if(configFile.exists() == false)
		{
			String   strConfig = genConfigContent(strLibsDir);

	    	try
	    	{
				configFile.createNewFile();

	    		// Writes the whole text in one go, encoded with the platform's default charset.
	    		FileOutputStream fos = new FileOutputStream(configFile);

				fos.write(strConfig.getBytes());
	    		fos.close();
	    	}
	    	catch (IOException e)
	    	{
	    		;
	    	}
		}
	}
}
