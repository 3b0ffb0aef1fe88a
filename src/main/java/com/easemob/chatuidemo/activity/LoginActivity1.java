package com.easemob.chatuidemo.activity;

/**
 * 登录页（退出登录后显示）
 */
public class LoginActivity1 extends BaseActivity1 {
}
