/*
 * Keeps a local copy of the contact list in the contactslist table. Teachers and classmates share
 * this one table and are told apart by the _group column, which is 1 for teachers and 2 for
 * classmates. Lists are written in bulk inside transactions and read back per sid, and an image
 * URL can be looked up by sid and contact id.
 */
package com.Calvibex.Teach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.Teacher;

import java.util.ArrayList;

public class ContactsListDB {
	private SQLiteHelper openHelper;

	// contacts

	public ContactsListDB(Context context) {
		openHelper = new SQLiteHelper(context);
	}

	public void insertTeacherlist(ArrayList<Teacher> teacherlist) {
		SQLiteDatabase sd = openHelper.getWritableDatabase();
		// All inserts run in one transaction. If any step throws, the exception is swallowed and
		// endTransaction runs without success being marked, so the whole batch is rolled back.
		sd.beginTransaction();
		try {
			for (Teacher teacher : teacherlist) {
				ContentValues cv = new ContentValues();
				cv.put("id", teacher.getUid());
				cv.put("name", teacher.getTruename());
				cv.put("sex", teacher.getSex());
				cv.put("image", teacher.getImageurl());
				cv.put("_group", teacher.getGroup());
				// Each teacher row also records its sid, which getTeacherList later filters on.
				cv.put("sid", teacher.getSid());
				sd.insert("contactslist", null, cv);
			}
			sd.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			sd.endTransaction();
		}
		sd.close();
	}

	public void insertClassMatelist(ArrayList<Classmate> classlist) {
		SQLiteDatabase sd = openHelper.getWritableDatabase();
		sd.beginTransaction();
		try {
			for (Classmate classmate : classlist) {
				ContentValues cv = new ContentValues();
				cv.put("id", classmate.getUid());
				cv.put("name", classmate.getBabyname());
				cv.put("sex", classmate.getSex());
				cv.put("image", classmate.getImageurl());
				cv.put("_group", classmate.getGroup());
				sd.insert("contactslist", null, cv);
			}
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("ContactsListDB", e.getMessage());
		} finally {
			sd.endTransaction();
		}
		sd.close();
	}
	

	public ArrayList<Teacher> getTeacherList(String sid) {
		SQLiteDatabase sd = openHelper.getReadableDatabase();
		// Returns only rows with _group 1 and the given sid; an unknown sid yields an empty list
		// rather than null.
		Cursor c = sd.rawQuery("select * from contactslist where _group=? and sid=?",
				new String[] { "1" ,sid});
		ArrayList<Teacher> teacherlist = new ArrayList<Teacher>();
		while (c.moveToNext()) {
			Teacher teacher = new Teacher();
			teacher.setUid(c.getString(c.getColumnIndex("id")));
			teacher.setTruename(c.getString(c.getColumnIndex("name")));
			teacher.setSex(c.getString(c.getColumnIndex("sex")));
			teacher.setImageurl(c.getString(c.getColumnIndex("image")));
			teacher.setGroup(c.getInt(c.getColumnIndex("_group")));
			teacherlist.add(teacher);
		}
		c.close();
		sd.close();
		return teacherlist;
	}

	public ArrayList<Classmate> getClassmatesList(String sid) {
		SQLiteDatabase sd = openHelper.getReadableDatabase();
		// Selects the _group 2 rows for the given sid, mapping the name column into babyname.
		Cursor c = sd.rawQuery("select * from contactslist where _group=? and sid=?",
				new String[] {"2",sid});
		ArrayList<Classmate> classmates = new ArrayList<Classmate>();
		while (c.moveToNext()) {
			Classmate classmate = new Classmate();
			classmate.setUid(c.getString(c.getColumnIndex("id")));
			classmate.setBabyname(c.getString(c.getColumnIndex("name")));
			classmate.setSex(c.getString(c.getColumnIndex("sex")));
			classmate.setImageurl(c.getString(c.getColumnIndex("image")));
			classmate.setGroup(c.getInt(c.getColumnIndex("_group")));
			classmates.add(classmate);
		}
		c.close();
		sd.close();
		return classmates;
	}
	
	/**
	 * 通过老师的id 得到老师 的头像
	 * @param rid
	 * @return imgurl
	 */
	public String getImgurlByRid(String sid,String rid) {
		SQLiteDatabase sd = openHelper.getReadableDatabase();
		Cursor c = sd.rawQuery(
				"select image from contactslist where sid=? and id=?",
				new String[] { sid,rid});
		String imgurl = null;
		// If several rows match, the loop keeps the image of the last one; if none match, the
		// method returns null.
		while (c.moveToNext()) {
			imgurl = c.getString(c.getColumnIndex("image"));
		}
		c.close();
		sd.close();
		return imgurl;
	}

	public void deletelist() {
		SQLiteDatabase sd = openHelper.getWritableDatabase();
		// Removes every contact row for all sid values, not only those of the current one.
		sd.delete("contactslist", null, null);
	}

}
