package com.brivivia.sleep.gif;

/**
 * Callback for a decode result: state is true on success, false on failure.
 */
public interface GifDecoderAction {
	
	/**
	 * 解码成功或者失败
	 * @param state
	 */
	public void parseOk(boolean state,int frameIndex);
}
