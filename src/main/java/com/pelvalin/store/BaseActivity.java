package com.pelvalin.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the screens: onCreate lays out the screen (initView) and then loads its data (initData).
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initView() {
	}

	public void initData() {
	}
}
