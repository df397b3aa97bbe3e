package com.Calvibex.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 离线（还没看的）消息，存在本地表 outlinerecord。q_id 为空是单聊，否则是群聊；flag 0 为未读。
 */
@Table(name = "outlinerecord")
public class OutlineRecord implements Parcelable {

	@Id
	private String _id;
	private String content;
	private int flag;
	private String imgurl;
	private String rId;
	private String rName;
	private String sId;
	private int sendOrRecieve;
	/** yyyy-MM-dd HH:mm:ss */
	private String time;
	private int type;
	private String uid;
	private String q_id;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRId() {
		return rId;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

	public String getRName() {
		return rName;
	}

	public void setRName(String rName) {
		this.rName = rName;
	}

	public String getSId() {
		return sId;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public int getSendOrRecieve() {
		return sendOrRecieve;
	}

	public void setSendOrRecieve(int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** 毫秒数转成 yyyy-MM-dd HH:mm:ss */
	public void setTime(long millis) {
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(content);
		dest.writeInt(flag);
		dest.writeString(imgurl);
		dest.writeString(rId);
		dest.writeString(rName);
		dest.writeString(sId);
		dest.writeInt(sendOrRecieve);
		dest.writeString(time);
		dest.writeInt(type);
		dest.writeString(uid);
		dest.writeString(q_id);
	}

	public static final Creator<OutlineRecord> CREATOR = new Creator<OutlineRecord>() {
		@Override
		public OutlineRecord createFromParcel(Parcel in) {
			OutlineRecord r = new OutlineRecord();
			r._id = in.readString();
			r.content = in.readString();
			r.flag = in.readInt();
			r.imgurl = in.readString();
			r.rId = in.readString();
			r.rName = in.readString();
			r.sId = in.readString();
			r.sendOrRecieve = in.readInt();
			r.time = in.readString();
			r.type = in.readInt();
			r.uid = in.readString();
			r.q_id = in.readString();
			return r;
		}

		@Override
		public OutlineRecord[] newArray(int size) {
			return new OutlineRecord[size];
		}
	};
}
