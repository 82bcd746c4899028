/*
 * Serializable bean for one monitoring target's URL; toString returns that URL itself, which is
 * null while unset.
 */
package com.dallanex.platform2.config.core;

import java.io.Serializable;

/**
 * 监控目标定义。
 */
public class TargetDef implements Serializable{
	private static final long serialVersionUID = 1960442371253860316L;
	private String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String toString() {
		return url;
	}
}
