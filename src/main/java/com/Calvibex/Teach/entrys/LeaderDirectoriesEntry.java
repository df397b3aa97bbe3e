/*
 * Holds one class's id and name with a list of inner records, each holding a babyname with
 * contact, avatar and other string fields.
 */
package com.Calvibex.Teach.entrys;

import java.util.List;

public class LeaderDirectoriesEntry {
    public String classid;
    public String classname;
    public List<inner> classbaby;

    public class inner {
        public String fmobile;
        public String uid;
        public String babyname;
        public String imageurl;
        public String powerid;
        public String sex;
        public String n_id;
        public String jh;
    }
}
