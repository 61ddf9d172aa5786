package com.sollario.httputils;

/**
 * Not a Throwable: a value object carrying an error kind, optional cause and HTTP code to
 * listeners.
 */
public class DownloaderException {
	
	/**
	 * Network codes are set from the response status; cache codes describe whether stale content
	 * was served.
	 */
	public enum ERROR
	{
		//cache only
		NO_NETWORK_WITHCACHE, //No network, but is giving cached content

		
		
		// NO CACHE	
		NO_NETWORK_NOCACHE, //No network and no cached content
		
		NO_NETWORK_PROGRESS_UNFINISHED, // task was busy / internet was poor / user was quick to cancel - start process again
		
		EXCEPTION,
		FILE_NOTFOUND,
		IOEXCEPTION,
		MALFORMED_URL,
		
		//network
		REQUEST_INTERNALSERVERERROR,
		REQUEST_BAD_REQUEST,
		REQUEST_404,
		REQUEST_TIMEOUT,
		REQUEST_UNAUTHORIZED,
		REQUEST_FORBIDDEN,
		REQUEST_SERVICE_UNAVAILABLE,
		REQUEST_OTHERHTTPCODE,
		
		BADDOWNLOAD_NOCACHE,
		FAILEDDOWNLOAD_GIVINGCACHE,
		REQUEST_CANCELLED,
		
		REQUEST_TOO_SLOW, // poor speed, not finished downloading by desired time
		REQUEST_TIMEOUT_SLOW, // 1 of the streams in progress hit timeout limit
		FILE_NO_STORAGE // can't save - lack of space
	}
	
	private ERROR _myerror;
	private Exception _innerException;
	private int _httpCode;
	
	/**
	 * HTTP code 0 means no response code was available.
	 */
	public DownloaderException(ERROR myerror)
	{
		_myerror = myerror;
		_innerException = null;
		_httpCode = 0;
	}

	public DownloaderException(ERROR myerror, Exception innerException, int responseCode)
	{
		_myerror = myerror;
		_innerException = innerException;
		_httpCode = responseCode;
	}
	
	public Exception innerException()
	{
		return _innerException;
	}
	
	public ERROR error()
	{
		return _myerror;
	}
	
	public void setHttpCode(int value)
	{
		_httpCode = value;
	}

	public int getHttpCode()
	{
		return _httpCode;
	}
	
	public void setError(ERROR error)
	{
		_myerror = error;
	}
	
	/**
	 * Safe with a null inner exception, printing "isNull" for the message.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("DownloaderException Data - error: ");
		sb.append(_myerror);
		sb.append(". httpCode: ");
		sb.append(_httpCode);
		sb.append("\nException: ");
		sb.append(_innerException);
		sb.append(" - Exception Message: ");
		sb.append(_innerException != null ? _innerException.getMessage() : "isNull");
		return sb.toString();
	}
}
