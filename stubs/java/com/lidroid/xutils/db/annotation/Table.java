// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: @Table(name = "...") on entity classes.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Table name of an entity class. Without it the table is the class name with '.' replaced by '_'. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
