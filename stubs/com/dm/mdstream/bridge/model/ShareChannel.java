// Stand-in for the MdStream news SDK (com.dm.mdstream): the share channels an app can offer.
package com.dm.mdstream.bridge.model;

public enum ShareChannel { QQ, SINA_WEIBO, WECHAT_FRIEND }
