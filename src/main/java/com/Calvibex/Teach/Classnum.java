/*
 * Holds one program-wide integer, starting at zero.
 */
package com.Calvibex.Teach;

public class Classnum {

    /**
     * Public and non-final, so any class may change it.
     */
    public static int numa=0;

}
