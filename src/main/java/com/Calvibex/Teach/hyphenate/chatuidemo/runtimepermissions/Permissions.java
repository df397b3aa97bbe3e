/*
 * Three permission states: granted, denied, or not found.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo.runtimepermissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
