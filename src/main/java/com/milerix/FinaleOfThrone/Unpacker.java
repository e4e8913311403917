/*
 * Copies the bundled asset folder to external storage and reports progress while it works. The
 * thread first checks free space against a fixed size estimate and clears the target win and table
 * folders. It then walks the asset list and recurses into any name found in pathStrings. Each file
 * is copied unless an existing copy matches it in length and MD5. The static counters fileNum and
 * fileCount are shared with Unzip and turned into percent messages by sendUpdateMessage.
 * isUnpackOver is set only after a full pass, and run reports completion only when it is set.
 */
package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Copies the asset folder "data" to external storage on its own thread. It reports through
 * CrazyPanda.handler: HANDLER_SHOW_PROGRESS carries the percent as text, HANDLER_PROGRESS_OVER
 * means finished, and HANDLER_NO_ENOUGH_SPACE means too little free space.
 */
public class Unpacker extends Thread {
	
	private CrazyPanda _activity;
	/**
	 * Set to true only at the end of a successful pass in unpackOnSdCard; run checks it to decide
	 * whether to send HANDLER_PROGRESS_OVER.
	 */
	public static boolean isUnpackOver = false;
	
	//文件夹列表
	private final static String[] pathStrings = new String[]{
		"pak",
		"lua",
		"music",
		"table",
		"win",
		"win1",
		"UI",
		"AreaMap",
		"BattleBackground",
		"BattleUI",
		"Buttons",
		"CityMap",
		"Heads",
		"HistoryHero",
		"Icons",
		"InstanceHead",
		"Layers",
		"MainmenuNew",
		"Particle",
		"resourcesmap",
		"WarBackground",
		"WordMap",
		"Words",
		"instance2",
		"train",
		"cg",
		"Cover",
		"Pack01_0703",
		"pack02_0814",
		"pack03_0913",
		"pack06_0103_Nopress",
		"pack07_0221_Nopress",
		"pack09_0624_Nopress",
	};
	
            //要解压缩的字节总数
    public static long fileNum = 0;
	    //解压缩的计数器
    public	static long fileCount = 0;
	/**
	 * Last percent sent, so the same value is not posted to the handler twice.
	 */
	private static int sPercent = 0;
	
	/**
	 * The fields are set before start(), because constructing the object launches the copy at
	 * once.
	 */
	public Unpacker(CrazyPanda activity) {
		this._activity = activity;
		start();
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// Any exception from the copy is only logged. The completion message then depends on
		// isUnpackOver alone.
		try {
			unpackOnSdCard(_activity.getAssets());
		} catch (Exception e) {
			
			Log.i("CrazyPanda", "Unpacker error!!!");
			e.printStackTrace();
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		if(isUnpackOver){
			Message msgMessage = new Message();
			msgMessage.what = CrazyPanda.HANDLER_PROGRESS_OVER;
			CrazyPanda.handler.sendMessage(msgMessage);
		}
	}
	
	public static boolean isSDCardAvailable(){
		
		return Environment.getExternalStorageState()
		.compareTo(Environment.MEDIA_MOUNTED) == 0; 
	}
	
	/** 
	 * 获取sd卡可用空间大小 
	 * @return 
	 */  
	@SuppressWarnings("deprecation")
	private static long getSdCardAvailableNum(){  
	    String sdcard=Environment.getExternalStorageState();  
	    if(sdcard.equals(Environment.MEDIA_MOUNTED) //检测sd卡是否存在  
	            && Environment.getExternalStorageDirectory().canWrite())//检测是否可以写  
	    {  
	        return getAvailableStore(Environment.getExternalStorageDirectory().getPath());  
	    }else  
	        return 0;  
	}
	
	/**
	 * Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
	 * 4,096,000.
	 */
	private static long getAvailableStore(String filePath) {  
	    // 取得sdcard文件路径  
		StatFs statFs = new StatFs(filePath);  
	    // 获取block的SIZE  
		long blockSize = statFs.getBlockSize();  
	    // 获取BLOCK数量  
		long availableBlocks = statFs.getAvailableBlocks();  
	    // 空闲的  Byte     
	    return availableBlocks * blockSize;  
	}


	/**
	 *尝试获取存入本地包中指定的资源文件，失败返回null 
	 * @param ctx  上下文容器对象
	 * @param filename 请求文件名称
	 * @return fis 获取到的文件流
	 */
	public static FileInputStream tryToGetLocalFile(Context ctx,String filename)
	{
		// Returns null when the app-private file does not exist; the exception is only printed.
		FileInputStream fis=null;
		try {
			fis = ctx.openFileInput(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}
	
	public static void unpackOnSdCard(AssetManager assetManager) throws IOException {
		if(Environment.getExternalStorageState()
				.compareTo(Environment.MEDIA_MOUNTED) != 0)
			throw new IOException("SD Card not available");

		File sdcard = Environment.getExternalStorageDirectory();
		String rootPath = sdcard.getAbsoluteFile() + UniSdk.sdkResPath();
		
		File dstDir = new File(rootPath);
		if(!dstDir.exists())
			dstDir.mkdirs();
		
		fileNum = 0;
		fileCount = 0;
		
		Log.i("Unpacker ", "get file num begin");
		//资源总字节数使用固定估计值
		fileNum = PackSize.SIZE;
		Log.i("Unpacker ", "get file num end, file num = " + fileNum);
		
		// A margin of 1000 bytes is required on top of the estimate. getSdCardAvailableNum gives 0
		// when storage is not writable, which also ends here. isUnpackOver then stays false, so
		// run sends no completion message.
		if(getSdCardAvailableNum() < fileNum + 1000)
		{
			Message msg = new Message();
			msg.what = CrazyPanda.HANDLER_NO_ENOUGH_SPACE;
			CrazyPanda.handler.sendMessage(msg);							
		}
		else
		{
			// The win and table folders are emptied before copying, so only files copied in this
			// pass remain in them.
			File sdDataWin = new File(rootPath + "/win/");
			if(sdDataWin.isDirectory()) {
				File[] listOfFiles = sdDataWin.listFiles();
				for(int i = 0; i < listOfFiles.length; i++) {
					listOfFiles[i].delete();
				}
			}
	
			File sdDataTable = new File(rootPath + "/table/");
			if(sdDataTable.isDirectory()) {
				File[] listOfFiles = sdDataTable.listFiles();
				for(int i = 0; i < listOfFiles.length; i++) {
					listOfFiles[i].delete();
				}
			}
	
			String[] filenames = assetManager.list("data");
			
			
	
			for(String filename : filenames) {
				if(filename == null || filename.equals(""))
					continue;
				String extString;
		
				// Asset names count as folders only when they appear in pathStrings. The asset
				// folder win1 is copied into the same target folder as win.
				if(isDir(filename)) {
					if(filename.equals("win1"))
						unpackDirectory(filename, rootPath + "/" + "win", assetManager);
					else
						unpackDirectory(filename, rootPath + "/" + filename, assetManager);
				}
				else {
					
					
					extString = getExtension(filename);
					// getExtension returns everything after the first dot, so "x.wa" is written as
					// "x.wav", but "a.b.wa" gives "b.wa" and keeps its name.
					if(extString != null && extString.equals("wa"))
						unpackFile(filename, rootPath + "/" + filename + "v", assetManager);
					else
						unpackFile(filename, rootPath + "/" + filename, assetManager);
				}
			}

			isUnpackOver = true;
		}
	}
	
	
	private static String getExtension(String filename) {
		String ext = null;
		if(filename != null) {
			int i = filename.indexOf(".");
			if(i >= 0 && i < filename.length() - 1)
				ext = filename.substring(i+1);
		}
		return ext;
	}


	/**
	 * Linear match against the fixed folder list; a plain file with one of these names would be
	 * treated as a folder.
	 */
	private static boolean isDir(String name) {
		boolean found = false;
		//比较每一项，判断是否为文件夹
		for(String path : pathStrings) {
			if(name.equals(path)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	
	/**
	 * Recursively adds each asset's available() byte count to fileNum and posts progress on each
	 * call; the return value is always 0.
	 */
	public static int getFileNum(String dir, AssetManager assetManager) throws IOException {
			//取得文件数目，单位是byte数，总数累加
			sendUpdateMessage();
			String[] filenames = assetManager.list(dir);
			for(String filename : filenames) {
				if(isDir(filename)) {  //如果是文件夹，递归进去继续查找
					String path = dir + "/" + filename;
					getFileNum(path, assetManager);
				}
				else {
					Log.i("get file num being", "filename="+filename +",fileNum=" + fileNum );
					InputStream fileInputStream = assetManager.open(dir+"/"+filename);
					fileNum += fileInputStream.available();
					Log.i("get file num", "filename="+filename +",fileNum=" + fileNum );
					fileInputStream.close();
				}
			}
		return 0;
	}
	
	private static void unpackFile(String filename, String dstPath, AssetManager assetManager) throws IOException {
		InputStream inputStream = assetManager.open("data/" + filename);
		Log.i("unpacking filename:", " " + filename);
		// The length is read before isFileNewest consumes the stream, so the skip branch can still
		// credit the whole file to progress.
		long inputLength = inputStream.available();
		// Only files with no matching copy on storage are written; an existing file of a different
		// length or digest is overwritten.
		if(!isFileNewest(inputStream, dstPath)) {
			OutputStream outputStream = new FileOutputStream(dstPath);
			try {
				byte[] buffer;
				int buff_len = 1024 * 1024;
				int read_length;
				// Relies on available() giving the bytes left in the asset. Chunks are at most 1 MiB,
				// so 2.5 MiB is copied as 1 + 1 + 0.5; a read may fill less, and only what it read
				// is written.
				while(inputStream.available() > 0) {
					if(inputStream.available() > buff_len)
						read_length = buff_len;
					else
						read_length = inputStream.available();
					
					buffer = new byte[read_length];
					read_length = inputStream.read(buffer);
							
					outputStream.write(buffer, 0, read_length);
					fileCount += read_length;
					sendUpdateMessage();
				}
				
				outputStream.flush();
			} finally {
				outputStream.close();
				inputStream.close();
			}
		}
		else {
			// Skipped files still advance fileCount, so the percent reaches its end even when
			// nothing is copied.
			fileCount += inputLength;
			Log.i("Unpacking files", filename+"is already the newest!");
			sendUpdateMessage();
			inputStream.close();
		}
	}

	public static void sendUpdateMessage() {
		// fileCount is clamped to fileNum, so the percent never goes above 100. With fileNum 200
		// and fileCount 50, percent is 25. A zero fileNum leaves the percent at 0.
		if(fileCount > fileNum)
			fileCount = fileNum;
		int percent = 0;
		
		if(fileNum != 0)
			percent = (int)(fileCount * 100 / fileNum);
		if(sPercent != percent)
		{
			sPercent = percent;
		    Message msg = new Message();
	        msg.what = CrazyPanda.HANDLER_SHOW_PROGRESS;
	        msg.obj = String.valueOf(percent);
	        CrazyPanda.handler.sendMessage(msg);
		}

	}
	
	/**
	 * Digests are compared only when the sizes match. Any exception, including a failed reset,
	 * returns false, so the file is copied.
	 */
	private static boolean isFileNewest(InputStream inputStream, String dstPath) {
		boolean ret = false;
		File dstFile = new File(dstPath);
		if(dstFile.exists()) {
			try {
				long length = inputStream.available();
				if(length == dstFile.length()) {
					inputStream.mark(0);
					String inputString = getMD5(inputStream);
					String dstString = getMD5(dstFile);
					inputStream.reset();
					if(inputString.equals(dstString))
						ret = true;
				}
			} catch(Exception e) {
				
			}
		}
		return ret;
	}
	
	/**
	 * Target folders are made one level at a time as the recursion descends. The same .wa renaming
	 * as in unpackOnSdCard applies to each file.
	 */
	private static void unpackDirectory(String srcPath, String dstPath, AssetManager assetManager) throws IOException {
		File dstDir = new File(dstPath);
		String[] filenames = assetManager.list("data/" + srcPath);
		//makedir
		if(!dstDir.exists())
			dstDir.mkdir();
		for(String filename : filenames) {
			if(filename == null || filename.equals(""))
				continue;
			String extString;

			if(isDir(filename)) {   //如果是文件夹，递归进去继续查找
				String path = srcPath + "/" + filename;
				unpackDirectory(path, dstPath + "/" + filename, assetManager);
			}
			else {     //直接解压文件(解压到sdcard)
					extString = getExtension(filename);
					if(extString != null && extString.equals("wa"))
						unpackFile(srcPath + "/" + filename, dstPath + "/" + filename + "v", assetManager);
					else
						unpackFile(srcPath + "/" + filename, dstPath + "/" + filename, assetManager);
			}
		}
	}
	
	/**
	 *验证SD卡状态
	 *@return boolean true:SD卡存在，false:SD卡不存在
	 */
	public static boolean SDCardAvailable()
	{
		return Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0; 
	}
	
	/**
     *指定文件路径名，获取文件长度
     *@param path 文件路径名称
     *@return 长度信息
     */
    public static long getFileLength(String path)
    {
    	// A missing file reports length 0.
    	File file = new File(path);
    	return (file.exists())?file.length():0;
    }
	
	/**
	 * Returns null if the file cannot be opened; the stream is closed in finally either way.
	 */
	public static  String getMD5(File file) throws IOException {
		FileInputStream fileInputStream = null;
		try{
			fileInputStream = new FileInputStream(file);
			
			return getMD5(fileInputStream);
			

		} catch(FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		}
		finally{
			if(fileInputStream != null)
			try {
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		return null;
		
	}
	
	/**
	 * Reads the stream to its end, so a caller that reuses the stream must reposition it. Returns
	 * null for a null stream or if hashing throws.
	 */
	public static String getMD5(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		
		String ret = null;
		byte[] buffer = new byte[2048];
		int len;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((len = inputStream.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] bs = digest.digest();
			ret = new String(bs);
		} catch (Exception e) {  
		}
		
		
		return ret;
	}

	private static String byteToHexString(byte[] b)
	{
		String ret = null;
		for(int i = 0; i < 16; i++)
		{
			byte buf = b[i];
		}
		return ret;
	}
}
