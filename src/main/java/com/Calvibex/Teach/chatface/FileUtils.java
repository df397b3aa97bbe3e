/*
 * Reads the bundled asset named face line by line, decoding it as GBK, and returns each line as
 * one list entry in file order; on an IOException the stack trace is printed and the method
 * returns null instead of a list.
 */
package com.Calvibex.Teach.chatface;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	public static List<String> getFaceFile(Context context){
		InputStream is;
		List<String> faceName;
		try {
			faceName = new ArrayList<String>();
			is = context.getResources().getAssets().open("face");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"GBK"));
			String line;
			while((line = br.readLine())!=null){
				faceName.add(line);
			}
			return faceName;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
