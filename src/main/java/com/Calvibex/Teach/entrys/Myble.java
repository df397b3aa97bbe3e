/*
 * A door record set only through the constructor, with no setters afterwards. All three values are
 * plain strings, so the hex pwd is not converted here.
 */
package com.Calvibex.Teach.entrys;

/**
 * 一个蓝牙门禁（GetBluetoothaControl 返回）：macid 蓝牙地址，pwd 开门指令（十六进制），name 门的名称。
 */
public class Myble {

	private String macid;
	private String pwd;
	private String name;

	public Myble(String macid, String pwd, String name) {
		this.macid = macid;
		this.pwd = pwd;
		this.name = name;
	}

	public String getMacid() {
		return macid;
	}

	public String getPwd() {
		return pwd;
	}

	public String getName() {
		return name;
	}
}
