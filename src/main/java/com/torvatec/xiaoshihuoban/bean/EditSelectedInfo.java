package com.torvatec.xiaoshihuoban.bean;

/**
 * What the user picked to edit; nothing reads its content yet.
 */
public class EditSelectedInfo {

    public EditSelectedInfo() {
    }
}
