/*
 * Maps one row of the xUtils "cardnotice" table, keyed by the string id, holding a sender,
 * content, type, times and an image URL as strings. Its fields and columns match ChatKeng one for
 * one and only the table name differs, so records of the same shape are kept in their own table.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "cardnotice")
public class ChatCardKeng {

  /**
   * addtime and sendtime are separate string fields, and nothing here links or parses them.
   */
  @Column(column = "addtime")
  private String addtime;
  @Id
  private String id;
  @Column(column = "imageurl")
  private String imageurl;
  /**
   * The only int field, unlike the strings around it, so an object built by the no-argument
   * constructor holds 0 here until setReadFlag is called.
   */
  @Column(column = "readFlag")
  private int readFlag;
  @Column(column = "scontent")
  private String scontent;
  @Column(column = "sendid")
  private String sendid;
  @Column(column = "sendname")
  private String sendname;
  @Column(column = "sendtime")
  private String sendtime;
  @Column(column = "type")
  private String type;
  @Column(column = "uid")
  private String uid;

  public String getAddtime() {
    return addtime;
  }

  public String getId() {
    return id;
  }

  public String getImageurl() {
    return imageurl;
  }

  public int getReadFlag() {
    return readFlag;
  }

  public String getScontent() {
    return scontent;
  }

  public String getSendid() {
    return sendid;
  }

  public String getSendname() {
    return sendname;
  }

  public String getSendtime() {
    return sendtime;
  }

  public String getType() {
    return type;
  }

  public String getUid() {
    return uid;
  }

  public void setAddtime(String value) {
    this.addtime = value;
  }

  public void setId(String value) {
    this.id = value;
  }

  public void setImageurl(String value) {
    this.imageurl = value;
  }

  public void setReadFlag(int value) {
    this.readFlag = value;
  }

  public void setScontent(String value) {
    this.scontent = value;
  }

  public void setSendid(String value) {
    this.sendid = value;
  }

  public void setSendname(String value) {
    this.sendname = value;
  }

  public void setSendtime(String value) {
    this.sendtime = value;
  }

  public void setType(String value) {
    this.type = value;
  }

  public void setUid(String value) {
    this.uid = value;
  }
}
