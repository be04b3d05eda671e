package com.lantemex.server.activity;

import com.lantemex.server.entity.LocationEntity;

/**
 * Shows one record (extra "location") on the map with its time, coordinates and address: the
 * position screen, fed with the record instead of a new fix.
 */
public class PoiActivity extends MyMapActivity {
	@Override
	public void locate() {
		showLocate((LocationEntity) getIntent().getSerializableExtra("location"));
	}
}
