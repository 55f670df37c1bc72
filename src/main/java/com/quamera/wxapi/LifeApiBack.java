package com.quamera.wxapi;

import java.io.IOException;
import java.util.HashMap;

/**
 * Callback pair: the parsed response map with its URL, or the I/O failure.
 */
public interface LifeApiBack {
	/**
	 * 回调返回String，HashMap
	 *
	 * @param urlString
	 * @param responseMap
	 */
	public void responseString(String urlString, HashMap<String, Object> responseMap);

	public void responseException(IOException e);

}
