/*
 * Wraps a list of Diary records held under the name Teacher.
 */
package com.Calvibex.Teach.entrys;

import java.util.List;

public class DynamicEntry {
    private List<Diary> Teacher;

    public List<Diary> getTeacher() {
        return Teacher;
    }

    public void setTeacher(List<Diary> d) {
        Teacher = d;
    }
}
