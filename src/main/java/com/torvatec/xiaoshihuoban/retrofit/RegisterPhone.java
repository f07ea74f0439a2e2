/*
 * Empty public class with no fields, methods or behaviour.
 */
package com.torvatec.xiaoshihuoban.retrofit;

public class RegisterPhone {
}
