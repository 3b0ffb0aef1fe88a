package com.easemob.chatuidemo.activity;

/**
 * 网页页面，打开 intent 中的 "url"
 */
public class Category extends BaseFragment {
}
