package com.iflytek.business.operation.impl;

/**
 * 协议命令类型
 */
public enum ProtocolCmdType
{
	/**
	 * 运维配置信息请求命令
	 */
    config,
    /**
     * 登录
     */
    login,
    /**
     * 注册
     */
    register,
    /**
     * 获取sid
     */
    GetSid,
    /**
     * 版本升级请求命令
     */
    version,
    /**
     * 搜索下载联想词分类
     */
    getsmscategory,
    /**
     * 搜索下载联想词
     */
    getsms,
    /**
     * 用户词库上传
     */
    updict,
    /**
     * 用户词库下载
     */
    DownDict,
    /**
     * 接口内容反馈
     */
    feedback,
    /**
     * 好友推荐
     */
    forward,
	/**
	 * 日志上传
	 */
	UseLog,
	/**
	 * 竖版日志上传
	 */
	UseLogV,
	/**
	 * 异常信息日志上传
	 */
	errorLog,
	/**
	 * 批量操作日志上传
	 */
	oplog,
	/**
	 * 获取资费信息
	 */
	getfeeInfo,
	/**
	 * ime打开次数统计
	 */
	imeStatistics,
	/**
	 * 推荐信息
	 */
	getrecommend,
	/**
	 * 定制版信息
	 */
	getcustomize,
	/**
	 * 关于信息
	 */
	getabout,
	/**
	 * 笔画搜索
	 */
	getstroke,
	/**
	 * 皮肤信息
	 */
	getskin,
	/**
	 * 热词
	 */
	gethotword,
	/**
	 * 新闻分类
	 */
	getnewscategory,
	/**
	 * 新闻
	 */
	getnews,
	/**
	 * 标注内容上传
	 */
	getmarknews,
	/**
	 * 注销账户
	 */
	logoff,
	/**
	 * 下载资源类接口
	 */
	downres,
	/**
	 * 问候语
	 */
	getgreeting
}
