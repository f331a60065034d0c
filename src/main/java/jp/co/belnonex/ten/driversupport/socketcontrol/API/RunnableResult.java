/*
 * Carries an Object array into a Runnable; subclasses read it through _param.
 */
package jp.co.belnonex.ten.driversupport.socketcontrol.API;

/**
 * Runnable受け渡し用クラス
 */
public class RunnableResult implements Runnable{
	protected Object[] _param = null;

	public RunnableResult(Object[] param) {
		_param = param;
	}

	public void run() {

	}
}
