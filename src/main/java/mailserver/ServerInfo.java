/*
 * Describes one mail server: a domain-name address, a non-empty map of positive ports for each SSL
 * mode, and a last-update time used for ordering. Ports are copied on the way in and on the way
 * out.
 */
package mailserver;

import android.text.TextUtils;

import com.syvafen.mail.util.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;

public final class ServerInfo implements Comparable {

	/**
	 * Orders by lut alone, so servers with equal times compare as 0 whatever their address or
	 * ports. Passing anything other than a ServerInfo throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		// 获取时间比较
		ServerInfo s = (ServerInfo) another;
		return this.compareLut(s);
	}
	private final String addr;
	private final Map<SslMode, Integer> ports;
	private final long lut;

	/**
	 * 邮箱服务器信息的构造器
	 * @param addr  邮箱服务器地址
	 * @param ports 邮箱服务器连接端口
	 */
	public ServerInfo(String addr, Map<SslMode, Integer> ports) {
		this(addr, ports, 0);
	}

	/**
	 * 邮箱服务器信息的构造器
	 * @param addr  邮箱服务器地址
	 * @param ports 邮箱服务器连接端口
	 * @param lut   最后更新时间
	 */
	public ServerInfo(String addr, Map<SslMode, Integer> ports, long lut) {
		// parseServerInfo relies on these IllegalArgumentExceptions to drop bad entries from an
		// RPC reply.
		if (TextUtils.isEmpty(addr) || !ValidatorUtils.isDomainName(addr)) {
			throw new IllegalArgumentException("addr is illegal!");
		}
		if (ports == null || ports.isEmpty()) {
			throw new IllegalArgumentException("ports is illegal!");
		}
		for (Map.Entry<SslMode, Integer> entry : ports.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0) {
				throw new IllegalArgumentException("ports is illegal!");
			}
		}
		this.addr = addr;
		// Copied so that later changes to the caller's map do not alter this instance.
		this.ports = new HashMap<>(ports);
		this.lut = lut;
	}

	/**
	 * 获取邮箱服务器地址
	 */
	public String getAddr() {
		return addr;
	}

	/**
	 * 获取邮箱服务器连接端口
	 */
	public Map<SslMode, Integer> getPorts() {
		return new HashMap<>(ports);
	}

	/**
	 * 与其他实例的最后更新时间比较
	 *
	 * @return 较小返回 -1，同返回 0，较大返回 1
	 */
	public int compareLut(ServerInfo other) {
		// For example, lut 5 against 3 gives 1, and 3 against 5 gives -1. Comparing instead of
		// subtracting avoids long overflow.
		return lut == other.lut ? 0 : (lut > other.lut ? 1 : -1);
	}

}
