/*
 * Maps the xUtils "LeaderDirectoriesEntryDB" table, with the class fields of
 * LeaderDirectoriesEntry and the fields of its inner record side by side. Each row therefore
 * carries classid and classname next to one record's fields.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "LeaderDirectoriesEntryDB")
public class LeaderDirectoriesEntryDB {

    /**
     * Int key with no counterpart in LeaderDirectoriesEntry.
     */
    @Id
    public int id;
    @Column(column = "classid")
    public String classid;
    @Column(column = "classname")
    public String classname;
    @Column(column = "fmobile")
    public String fmobile;
    @Column(column = "uid")
    public String uid;
    @Column(column = "babyname")
    public String babyname;
    @Column(column = "imageurl")
    public String imageurl;
    @Column(column = "powerid")
    public String powerid;
    @Column(column = "sex")
    public String sex;
    @Column(column = "n_id")
    public String n_id;
    @Column(column = "jh")
    public String jh;
}
