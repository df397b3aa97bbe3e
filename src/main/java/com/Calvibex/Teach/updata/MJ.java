package com.Calvibex.Teach.updata;

/**
 * 一扇门的开门规则（GetGZDataB64 的 mj 节点）：id 门禁号，mjmc 名称，sd1~sd3 三个可开门时段
 * （已由 MenJinGuiZe.changeGZFormate 转成 "开始,结束"）。
 */
public class MJ {

	/**
	 * These are public fields with no checks, and any of them is null until assigned.
	 */
	public String id;
	public String mjmc;
	public String sd1;
	public String sd2;
	public String sd3;
}
