package com.sollario.readersdkv3.sql;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Runs the file removal off the main thread; the guid names the directory under files/pdf.
 */
public class PS_EditionDeleter extends AsyncTask<String, Integer, Boolean> {

	String guid;
	Context context;
	Boolean leaveFull;
	
	public PS_EditionDeleter(String guid,Context context,boolean leaveFull)
	{
		this.guid = guid;
		this.context = context;
		this.leaveFull = leaveFull;
	}
	
	@Override
	protected Boolean doInBackground(String... arg0) {
		// The edition directory is removed recursively, honouring leaveFull; the doubled slashes are collapsed by the file system path
		// handling. Always reports true, even if nothing was deleted.
		String filePath = context.getFilesDir() + "/pdf//" + guid ;
		File f = new File(filePath);
		if (f.exists())
			deleteRecursive(f);
		return true;
	}
	
	/**
	 * With leaveFull, directories are kept and files whose names contain "full" survive; otherwise
	 * everything below and including the directory is removed.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    if (fileOrDirectory.isDirectory())
	    {
	    	if (!leaveFull)
	    		fileOrDirectory.delete();
	    }
	    else
	    {
		    if (leaveFull)
		    {
		    	if (!fileOrDirectory.getName().contains("full"))
		    		fileOrDirectory.delete();
		    }
		    else
		    	fileOrDirectory.delete();
	    }
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Drops the Context reference once done so the task does not hold it.
		context = null;
	}

	
}
