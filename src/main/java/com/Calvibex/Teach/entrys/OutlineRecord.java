/*
 * An unread message row for the outlinerecord table that can also travel in a Parcel.
 * writeToParcel and CREATOR copy all twelve inherited fields in one fixed order.
 */
package com.Calvibex.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 离线（还没看的）消息，存在本地表 outlinerecord。q_id 为空是单聊，否则是群聊；flag 0 为未读。
 */
@Table(name = "outlinerecord")
public class OutlineRecord extends MessageRecord implements Parcelable {

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match createFromParcel exactly. A new field has to be added at the
		// same position in both methods.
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
			// Builds through the implicit no-arg constructor and sets the protected fields
			// directly. Null strings survive the round trip because writeString and readString
			// carry null.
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
