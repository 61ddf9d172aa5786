package com.sollario.httputils.lastmodified;

import java.io.Serializable;

/**
 * The Last-Modified value stored for one remote file, written with ObjectOutputStream by
 * LastModifiedManager.
 */
public class LastModifiedStore implements Serializable {
	/**
	 * Stored entries read back only while this stays 1 and the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String remoteFile;
	public String lastModified;
}
