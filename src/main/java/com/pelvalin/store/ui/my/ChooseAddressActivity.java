/*
 * Lets the user pick a province, a city and a district in three steps from an area tree read from
 * "area.json", then returns their names and ids with result code 3. initData parses the whole tree
 * and lists the provinces. Each tap swaps the ListView's adapter and click listener to the next
 * level, saving the chosen province's name, id and position, then the city's name and id. depth,
 * taken from the last chosen item's own depth field, drives onBackPressed: 0 closes, 1 reloads
 * provinces, and 2 rebuilds cities from the saved position.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.City;
import com.pelvalin.store.model.District;
import com.pelvalin.store.model.Province;
import com.pelvalin.store.tools.JsonTools;
import com.pelvalin.store.ui.my.Adapter.ChooseAddressAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity extends BaseActivity implements
		OnClickListener {
	ChooseAddressAdapter adapter;
	ImageView backImageView;
	ListView listView;
	TextView titleTextView;
	String message;
	ArrayList<String> provincenamelist, citynamelist, districtnamelist;
	ArrayList<Province> provincelist;
	ArrayList<City> citylist;
	ArrayList<District> districtlist;
	int province_id = 0, city_id = 0, district_id = 0;
	String provincename = "", cityname = "", districtname = "";
	/**
	 * pos is the chosen province's list position, reused when going back from districts to cities.
	 */
	int depth = 0, pos = 0;

	@Override
	public void initView() {
		setContentView(R.layout.activity_choose_address);
		titleTextView = (TextView) findViewById(R.id.txt_title);
		backImageView = (ImageView) findViewById(R.id.img_back);
		listView = (ListView) findViewById(R.id.listview);
		backImageView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		depth = 0;
		pos = 0;
		titleTextView.setText("选择省");
		String json = JsonTools.getJson(ChooseAddressActivity.this,
				"area.json");
		try {
			provincelist = new ArrayList<Province>();
			citylist = new ArrayList<City>();
			districtlist = new ArrayList<District>();
			provincenamelist = new ArrayList<String>();
			citynamelist = new ArrayList<String>();
			districtnamelist = new ArrayList<String>();
			// Only the "data" field of the top object is parsed. If the text is not valid JSON,
			// the catch leaves provincelist as the empty list set above, and an empty list is
			// shown.
			provincelist = jsonToAreaList(new JSONObject(json).getString("data"));
			for (int i = 0; i < provincelist.size(); i++) {
				Province province = provincelist.get(i);
				provincenamelist.add(province.getName());
			}
		} catch (JSONException e) {
		}
		adapter = new ChooseAddressAdapter(
				ChooseAddressActivity.this, provincenamelist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new itemclick());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Called both by a province tap and by back from the district list; it rebuilds the city list
	 * from the province at pos.
	 */
	void initCity(int pos) {
		titleTextView.setText("选择城市");
		Province province = provincelist.get(pos);
		province_id=province.getArea_id();
		provincename = province.getName();
		this.pos = pos;
		// depth comes from the data rather than from a fixed step number, so back follows whatever
		// depth the province carries. Any value other than 0, 1 or 2 makes back do nothing.
		depth = province.getDepth();
			citynamelist = new ArrayList<String>();
		for (int i = 0; i < province.getChildrenList().size(); i++) {
			String cityname = province.getChildrenList().get(i).getName();
			// citylist is assigned inside the loop, so it changes only when the province has at
			// least one city.
			citylist = province.getChildrenList();
			citynamelist.add(cityname);
		}
		adapter = new ChooseAddressAdapter(
				ChooseAddressActivity.this,  citynamelist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new provinceitemclick());

	}

	void initdistrict(int pos) {
		titleTextView.setText("选择城区");

		// pos indexes citylist, which lines up with the names shown because both come from the
		// same children list in the same order.
		City city = citylist.get(pos);
		city_id = city.getArea_id();
		depth = city.getDepth();
		city_id = city.getArea_id();
		cityname = city.getName();
		districtnamelist = new ArrayList<String>();
		for (int i = 0; i < city.getChildrenList().size(); i++) {
			String districtname = city.getChildrenList().get(i).getName();
			districtlist = city.getChildrenList();
			districtnamelist.add(districtname);
		}
		adapter = new ChooseAddressAdapter(
				ChooseAddressActivity.this, districtnamelist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new cityitemclick());
	}

	class itemclick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			initCity(pos);

		}

	}

	class provinceitemclick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			initdistrict(pos);

		}

	}

	class cityitemclick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// The result combines the province and city values saved on the earlier taps with this
			// district; the caller reads them by these keys.
			District district = districtlist.get(pos);
			district_id = district.getArea_id();
			districtname = district.getName();
			Intent intent = new Intent();
			intent.putExtra("provincename", provincename);
			intent.putExtra("province_id", province_id);
			intent.putExtra("cityname", cityname);
			intent.putExtra("city_id", city_id);
			intent.putExtra("districtname", districtname);
			intent.putExtra("district_id", district_id);
			setResult(3, intent);
			finish();

		}

	}
	
	/**
	 * Back is handled entirely here without calling super, so system back closes the screen only
	 * at depth 0. At depth 1, initData re-reads and re-parses the whole file.
	 */
	@Override
    public void onBackPressed() {
        if (depth == 0)
            finish();
        if (depth == 1)
            initData();
        if (depth == 2)
             initCity(pos);
       
    }

	/**
	 * Children are parsed only when depth is below 3. Any JSONException, including a missing key,
	 * ends the loop and returns the provinces built before the bad entry. For example, a failure
	 * at index 5 returns five provinces.
	 */
	public ArrayList<Province> jsonToAreaList(String json) {
		ArrayList<Province> areaList = new ArrayList<Province>();
		try {
			JSONArray ary = new JSONArray(json);
			int l = ary.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = ary.getJSONObject(i);
				Province area = new Province();
				area.setParent_id(obj.getInt("parent_id"));
				area.setName(obj.getString("name"));
				area.setDepth(obj.getInt("depth"));
				area.setArea_id(obj.getInt("area_id"));
				if (area.getDepth() < 3) {
					area.setChildrenList(jsonToCityList((obj
							.getString("children"))));
				}
				areaList.add(area);
			}
		} catch (JSONException e) {
		}
		return areaList;
	}

	/**
	 * Works the same way one level down: it builds City objects with their districts, and a bad
	 * entry ends parsing with the cities before it.
	 */
	public ArrayList<City> jsonToCityList(String json) {
		ArrayList<City> cityList = new ArrayList<City>();
		try {
			JSONArray ary = new JSONArray(json);
			int l = ary.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = ary.getJSONObject(i);
				City city = new City();
				city.setParent_id(obj.getInt("parent_id"));
				city.setName(obj.getString("name"));
				city.setDepth(obj.getInt("depth"));
				city.setArea_id(obj.getInt("area_id"));
				if (city.getDepth() < 3) {
					city.setChildrenList(jsonToDistrictList(obj
							.getString("children")));
				}
				cityList.add(city);
			}
		} catch (JSONException e) {
		}
		return cityList;
	}

	/**
	 * The leaf level: districts get no children, so their depth is stored but never checked here.
	 */
	public ArrayList<District> jsonToDistrictList(String json) {
		ArrayList<District> districtList = new ArrayList<District>();
		try {
			JSONArray ary = new JSONArray(json);
			int l = ary.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = ary.getJSONObject(i);
				District district = new District();
				district.setParent_id(obj.getInt("parent_id"));
				district.setName(obj.getString("name"));
				district.setDepth(obj.getInt("depth"));
				district.setArea_id(obj.getInt("area_id"));
				districtList.add(district);
			}
		} catch (JSONException e) {
		}
		return districtList;
	}
}
