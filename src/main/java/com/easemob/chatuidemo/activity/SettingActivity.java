package com.easemob.chatuidemo.activity;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity1 {
}
