/*
 * Stores, for each remote URL, the Last-Modified value last saved for it. Each value is a
 * serialized LastModifiedStore object kept in cacheDir/lastModified/, in a file named after the
 * MD5 of the URL with a ".bodge" extension. Every method first ensures that directory exists and
 * catches all exceptions, printing them.
 */
package com.sollario.httputils.lastmodified;

import android.content.Context;

import com.sollario.httputils.PS_HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LastModifiedManager {

	/**
	 * Returns the stored value, or "0" when no file exists or reading fails. A null value that was
	 * saved comes back as null, not "0".
	 */
	public static String lastModified(Context context, String remoteURLString){
		try{
			verifyDirectoryStructure(context);
			File lastModFile=new File(context.getCacheDir()+"/lastModified/"+PS_HttpUtils.makeMd5(remoteURLString)+".bodge");
			if(lastModFile.exists()){
				FileInputStream fis = new FileInputStream(lastModFile);
		        ObjectInputStream is = new ObjectInputStream(fis);
		        // Deserialization fails if the stored class no longer matches LastModifiedStore,
		        // and then "0" is returned.
		        LastModifiedStore lms = (LastModifiedStore) is.readObject();
		        is.close();
		        fis.close();
		        return lms.lastModified;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		//does not exist so send 0 as last modified;
		return "0";
	}

	/**
	 * Overwrites any earlier file for the same URL and stores the URL beside the value.
	 */
	public static void saveLastModified(Context context, String remoteURLString, String lastModifiedResult){
		try{
			verifyDirectoryStructure(context);
			String md5=PS_HttpUtils.makeMd5(remoteURLString);
			File lastModFile=new File(context.getCacheDir()+"/lastModified/"+md5+".bodge");
			FileOutputStream fos = new FileOutputStream(lastModFile);
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        LastModifiedStore lastModStore = new LastModifiedStore();
	        lastModStore.remoteFile=remoteURLString;
	        lastModStore.lastModified=lastModifiedResult;
	        os.writeObject(lastModStore);
	        // Closing the object stream also closes the underlying file stream.
	        os.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void deleteLastModified(Context context, String remoteURLString){
		try{
			verifyDirectoryStructure(context);
			String md5=PS_HttpUtils.makeMd5(remoteURLString);
			File lastModFile=new File(context.getCacheDir()+"/lastModified/"+md5+".bodge");
			if(lastModFile.exists()){
				lastModFile.delete();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The mkdirs result is ignored; if the directory is missing, the callers fail later when they
	 * open the file, and that exception is caught there.
	 */
	protected static void verifyDirectoryStructure(Context context){
		File lastModDir=new File(context.getCacheDir()+"/lastModified/");
		if(!lastModDir.exists()){
			lastModDir.mkdirs();
		}
	}
}
