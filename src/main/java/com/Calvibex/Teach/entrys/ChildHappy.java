/*
 * Maps one entry of the xUtils "childhappy" table: a titled item posted by a user, with its image
 * URLs, counts of likes, downloads and beans, the time it was added and whether the current user
 * liked it. Every field is a String, so counts and flags are stored as text and must be parsed
 * before any arithmetic. It is Serializable, so a whole entry can be passed as one object; the
 * accessors only copy values in and out.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "childhappy")
public class ChildHappy implements Serializable {
    @Id
    private String id;
    @Column(column = "title")
    private String title;
    @Column(column = "uid")
    private String uid;
    @Column(column = "uname")
    private String uname;
    @Column(column = "type")
    private String type;
    @Column(column = "comid")
    private String comid;
    /**
     * imgurl and slimgurl are two separate image addresses besides the avatar in imageurl. The
     * class does not derive one from another, so each needs its own setter call.
     */
    @Column(column = "imgurl")
    private String imgurl;
    @Column(column = "slimgurl")
    private String slimgurl;
    @Column(column = "imageurl")
    private String imageurl;//宝宝头像地址（相对路径）
    /**
     * Held as text, so raising the count after a like means parsing, adding and writing back; for
     * example, "4" becomes "5".
     */
    @Column(column = "zan")
    private String zan;//赞的人数
    @Column(column = "downcount")
    private String downcount;//下载次数
    @Column(column = "lovebean")
    private String lovebean;//获得爱心豆
    @Column(column = "addtime")
    private String addtime;
    /**
     * A string flag with no fixed values given here, so callers decide what marks the item as
     * liked.
     */
    @Column(column = "zan_state")
    private String zan_state;//是否被自己赞

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZan_state() {
        return zan_state;
    }

    public void setZan_state(String zan_state) {
        this.zan_state = zan_state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComid() {
        return comid;
    }

    public void setComid(String comid) {
        this.comid = comid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSlimgurl() {
        return slimgurl;
    }

    public void setSlimgurl(String slimgurl) {
        this.slimgurl = slimgurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getDowncount() {
        return downcount;
    }

    public void setDowncount(String downcount) {
        this.downcount = downcount;
    }

    public String getLovebean() {
        return lovebean;
    }

    public void setLovebean(String lovebean) {
        this.lovebean = lovebean;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
