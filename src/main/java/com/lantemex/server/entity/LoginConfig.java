package com.lantemex.server.entity;

/**
 * The login server and update server addresses.
 */
public class LoginConfig {
	private String xmppHost;
	private Integer xmppPort;
	private String updateHost;
	private Integer updatePort;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public Integer getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(Integer xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getUpdateHost() {
		return updateHost;
	}

	public void setUpdateHost(String updateHost) {
		this.updateHost = updateHost;
	}

	public Integer getUpdatePort() {
		return updatePort;
	}

	public void setUpdatePort(Integer updatePort) {
		this.updatePort = updatePort;
	}
}
