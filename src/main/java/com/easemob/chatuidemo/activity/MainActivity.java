/*
 * Main screen with three tabs, each backed by a fragment added once into the same container. Tab
 * clicks hide the current fragment and show the chosen one rather than replacing it, so each tab
 * keeps its state. tabIds and fragments are parallel arrays, and currentTab indexes both.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.easemob.chatuidemo.R;

/**
 * 主页面：小区、话题、我 三个标签页
 */
public class MainActivity extends BaseActivity1 implements OnClickListener {
	private final int[] tabIds = { R.id.tab_xiaoqu2, R.id.tab_xiaoqu3, R.id.tab_personal };
	private Fragment[] fragments;
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order here must match tabIds. All three are added at start, with the last two
		// hidden.
		fragments = new Fragment[] { new XiaoquFragment2(), new XiaoquFragment3(), new PersonalCenterFragment() };
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragments[0])
				.add(R.id.fragment_container, fragments[1]).hide(fragments[1])
				.add(R.id.fragment_container, fragments[2]).hide(fragments[2])
				.commit();
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			// Clicking the tab that is already shown does nothing.
			if (tabIds[i] == v.getId() && i != currentTab) {
				getSupportFragmentManager().beginTransaction()
						.hide(fragments[currentTab]).show(fragments[i]).commit();
				currentTab = i;
			}
		}
	}
}
