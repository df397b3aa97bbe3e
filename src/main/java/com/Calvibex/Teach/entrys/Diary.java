/*
 * Holds one diary or bulletin record for the xUtils "diary" table and can be passed between
 * Android components as a Parcelable. The annotated strings are stored as columns keyed by ID,
 * while the comment list pinglun, the like list zan and isZan carry no column annotation. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order. CREATOR is
 * what Android uses to rebuild an object from a parcel.
 */
package com.Calvibex.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "diary")
public class Diary implements Parcelable {
    @Column(column = "Nid")
    private String Nid; //快报地ID
    @Id
    private String ID;  //宝宝日记Id
    @Column(column = "BabyID")
    private String BabyID; //宝宝Id
    @Column(column = "Title")
    private String Title;  //发表日记的标题
    @Column(column = "Flag")
    private String Flag;    //Flag判别是宝宝日记还是快报
    @Column(column = "Content")
    private String Content;    //内容
    @Column(column = "LastTime")
    private String LastTime;  //写得日期
    @Column(column = "n_Type")
    private String n_Type;    //n_Type判别日记是班级文化还是成长寄语还是 在线动态
    @Column(column = "uname")
    private String uname;//老师名字
    @Column(column = "imageurl")
    private String imageurl;//老师头像地址
    @Column(column = "classname")
    private String classname;
    @Column(column = "slurl")
    private String slurl;

    /**
     * Not written by writeToParcel, so a Diary rebuilt from a parcel has null here even when the
     * sender held comments.
     */
    private List<BBSComment> pinglun;
    @Column(column = "uid")
    private String uid;
    private List<Likepeople> zan;
    private String isZan;//根据这个字段判断自己是否赞了

    public Diary() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with zan as the eleventh value,
     * between imageurl and isZan. Moving or adding a field on one side only shifts every later
     * read onto the wrong value.
     */
    public Diary(Parcel in) {
        this.Nid = in.readString();
        this.ID = in.readString();
        this.BabyID = in.readString();
        this.Title = in.readString();
        this.Flag = in.readString();
        this.Content = in.readString();
        this.LastTime = in.readString();
        this.n_Type = in.readString();
        this.uname = in.readString();
        this.imageurl = in.readString();
        // Builds a new ArrayList from the parcel, loading Likepeople through its class loader; a
        // null list written on the other side comes back as null.
        this.zan = in.readArrayList(Likepeople.class.getClassLoader());
        this.isZan = in.readString();
        this.uid = in.readString();
        this.classname = in.readString();
        this.slurl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Nid);
        dest.writeString(this.ID);
        dest.writeString(this.BabyID);
        dest.writeString(this.Title);
        dest.writeString(this.Flag);
        dest.writeString(this.Content);
        dest.writeString(this.LastTime);
        dest.writeString(this.n_Type);
        dest.writeString(this.uname);
        dest.writeString(this.imageurl);
        // writeList writes the size and then each Likepeople element as a Parcelable, which
        // readArrayList turns back into a list.
        dest.writeList(this.zan);
        dest.writeString(this.isZan);
        dest.writeString(this.uid);
        dest.writeString(this.classname);
        dest.writeString(this.slurl);
    }

    /**
     * Android calls createFromParcel to rebuild a Diary through the Parcel constructor, and
     * newArray to size arrays of Diary.
     */
    public static final Creator<Diary> CREATOR = new Creator<Diary>() {

        @Override
        public Diary createFromParcel(Parcel source) {
            return new Diary(source);
        }

        @Override
        public Diary[] newArray(int size) {
            return new Diary[size];
        }
    };

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTitle() {
        return Title;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getBabyID() {
        return BabyID;
    }

    public void setBabyID(String babyID) {
        BabyID = babyID;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * getWdate and setWdate read and write the same LastTime field as getLastTime and setLastTime,
     * so both pairs of names see one value.
     */
    public String getWdate() {
        return LastTime;
    }

    public void setWdate(String wdate) {
        this.LastTime = wdate;
    }

    /**
     * Returns Object's default text, the class name and hash code, not any field.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getNid() {
        return Nid;
    }

    public void setNid(String nid) {
        Nid = nid;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getN_Type() {
        return n_Type;
    }

    public void setN_Type(String n_Type) {
        this.n_Type = n_Type;
    }

    public List<BBSComment> getPinglun() {
        return pinglun;
    }

    public void setPinglun(List<BBSComment> pinglun) {
        this.pinglun = pinglun;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<Likepeople> getZan() {
        return zan;
    }

    public void setZan(List<Likepeople> zan) {
        this.zan = zan;
    }

    public String getIsZan() {
        return isZan;
    }

    public void setIsZan(String isZan) {
        this.isZan = isZan;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getSlurl() {
        return slurl;
    }

    public void setSlurl(String slurl) {
        this.slurl = slurl;
    }
}
