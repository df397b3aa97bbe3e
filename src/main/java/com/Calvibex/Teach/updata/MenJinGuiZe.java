/*
 * Converts a comma-separated rule string into a start part and an end part, returned as
 * "start,end". Empty input gives "", and so does any field that is too short or not a number where
 * one is expected.
 */
package com.Calvibex.Teach.updata;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class MenJinGuiZe {
	private static final String TAG = MenJinGuiZe.class.getSimpleName();
	public static String changeGZFormate(String str){
		String result = "";
		try{
			if(TextUtils.isEmpty(str)){
				return "";
			}
			String outTime_fCm="";
			String outTime_sCm="";
			String m="00";
			DecimalFormat df=new DecimalFormat(m);
			result = "";
			// Removing '-' and ':' before splitting turns "12:30" into "1230"; fields past index 9
			// are ignored.
			String strarrygz[] = str.replace("-", "").replace(":", "").split(",");
			// 偶数下标的字段拼入开始时间，奇数下标的字段拼入结束时间
			for (int j = 0; j < strarrygz.length; j++) {
				// Fields "1234x","5678y","7","8","9","10","a","b","c","d" give start "12340709ac"
				// and end "56780810bd": the first two keep four characters, the next four are
				// zero-padded to two digits, and the rest are appended unchanged.
				switch (j) {
				case 0:
					outTime_fCm = outTime_fCm + strarrygz[j].toString().substring(0, 4);
					break;
				case 1:
					outTime_sCm = outTime_sCm + strarrygz[j].toString().substring(0, 4);
					break;
				case 2:
					outTime_fCm = outTime_fCm + String.format("%02d", Integer.parseInt(strarrygz[j].toString()));
					break;
				case 3:
					outTime_sCm = outTime_sCm + String.format("%02d", Integer.parseInt(strarrygz[j].toString()));
					break;
				case 4:
					outTime_fCm = outTime_fCm + String.format("%02d", Integer.parseInt(strarrygz[j].toString()));
					break;
				case 5:
					outTime_sCm = outTime_sCm + String.format("%02d", Integer.parseInt(strarrygz[j].toString()));
					break;
				case 6:
					outTime_fCm = outTime_fCm + strarrygz[j].toString();
					break;
				case 7:
					outTime_sCm = outTime_sCm + strarrygz[j].toString();
					break;
				case 8:
					outTime_fCm = outTime_fCm + strarrygz[j].toString();
					break;
				case 9:
					outTime_sCm = outTime_sCm + strarrygz[j].toString();
					break;
				default:
					break;
				}
			}
			result = outTime_fCm +","+outTime_sCm;
		}catch(Exception e){
			result = "";
		}
		return result;
	}
}
