/*
 * Defines a robot contact as a chat user.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 自定义机器人类
 */
public class RobotUser extends EaseUser{

    public RobotUser(String username){
        // A null username throws NullPointerException before the superclass is reached.
        super(username.toLowerCase());
    }
    
}
