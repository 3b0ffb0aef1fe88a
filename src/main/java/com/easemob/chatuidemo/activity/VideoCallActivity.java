package com.easemob.chatuidemo.activity;

/**
 * 视频来电页面
 */
public class VideoCallActivity extends VoiceCallActivity {
}
