package com.quamera.wxapi;

import java.io.IOException;
import java.util.HashMap;

/**
 * Callback pair: the response text with its parsed map, or the I/O failure.
 */
public interface LifeApiBack {
	/**
	 * 回调返回String，HashMap
	 *
	 * @param data
	 * @param responseMap
	 */
	public void responseString(String data, HashMap<String, Object> responseMap);

	public void responseException(IOException e);

}
