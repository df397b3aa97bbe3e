/*
 * Records one like on a diary for the xUtils "likepeople" table, keyed by an int id. It is
 * Parcelable, so Diary can carry a list of them in a parcel. The Parcel constructor reads id,
 * diaryid, uid, uname and curruid in the same order writeToParcel writes them.
 */
package com.Calvibex.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "likepeople")
public class Likepeople implements Parcelable {
    @Id(column = "id")
    private int id;
    @Column(column = "diaryid")
    private String diaryid;
    /**
     * uid and uname have package access, unlike the private fields, so classes in this package can
     * read them without getters.
     */
    @Column(column = "uid")
    String uid;
    @Column(column = "uname")
    String uname;
    @Column(column = "curruid")
    private String curruid;

    public Likepeople() {
    }

    /**
     * id comes first as an int; reading it as another type or out of order would shift every
     * string after it.
     */
    public Likepeople(Parcel in) {
        this.id = in.readInt();
        this.diaryid = in.readString();
        this.uid = in.readString();
        this.uname = in.readString();
        this.curruid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.diaryid);
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        dest.writeString(this.curruid);
    }

    public static final Creator<Likepeople> CREATOR = new Creator<Likepeople>() {
        @Override
        public Likepeople[] newArray(int size) {
            return new Likepeople[size];
        }

        @Override
        public Likepeople createFromParcel(Parcel source) {
            return new Likepeople(source);
        }
    };

    /**
     * Sets the four string fields and leaves id at its int default of 0, so every object made here
     * starts with the same key until setId is called.
     */
    public Likepeople(String diaryid, String uid, String uname, String curruid) {
        this.diaryid = diaryid;
        this.uid = uid;
        this.uname = uname;
        this.curruid = curruid;
    }

    public String getCurruid() {
        return curruid;
    }

    public void setCurruid(String curruid) {
        this.curruid = curruid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDiaryid() {
        return diaryid;
    }

    public void setDiaryid(String diaryid) {
        this.diaryid = diaryid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

}
