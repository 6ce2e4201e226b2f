package com.fenrador.util;

/**
 * 遥控服务 (远程, 向采集器下发命令), 客户端为 applicationContext.xml 中的 Hessian 代理
 */
public interface IYkYtService {

	/** 刷新遥控服务的缓存 */
	boolean refreshCache();
}
