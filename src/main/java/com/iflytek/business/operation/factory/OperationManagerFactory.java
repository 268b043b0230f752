/*
 * Builds the business-layer operation manager, returning a new UserManager on each call, wired
 * with the given result listener, HTTP context, app config and base URL.
 */
package com.iflytek.business.operation.factory;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.operation.impl.UserManager;
import com.iflytek.business.operation.interfaces.OperationManager;
import com.iflytek.business.operation.listener.OnOperationResultListener;
import com.iflytek.http.interfaces.HttpContext;

/**
 * 业务层管理对象工厂类
 */
public final class OperationManagerFactory {
	/**
	 * 创建业务层管理对象
	 */
	public static OperationManager newInstance(OnOperationResultListener listener, HttpContext context, AppConfig appConfig, String baseUrl) {
		return new UserManager(listener, context, appConfig, baseUrl);
	}

}
