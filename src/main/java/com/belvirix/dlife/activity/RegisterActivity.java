/*
 * Drives the first registration screen, where the user picks a home through six cascading
 * spinners: city, community, region, building, unit and house. Cities, communities and units come
 * from network requests, while regions, buildings and houses are read from lists nested inside
 * responses already held in fields. Each bean list kept in a field stays position-aligned with the
 * string list shown in its spinner, so a spinner position indexes the bean list directly. Choosing
 * a house stores its numberId, which the next button hands to RegisterTwoActivity once the terms
 * box is checked and the city, community, building and house spinners each hold an entry. When a
 * level comes back empty, the spinners below it are given empty adapters and made unclickable.
 */
package com.belvirix.dlife.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.dlife.bean.BLUnit;
import com.belvirix.dlife.bean.RegisterCity;
import com.belvirix.dlife.bean.RegisterCom;
import com.belvirix.dlife.bean.RegisterHouse;
import com.belvirix.dlife.bean.RegisterRegion;
import com.belvirix.dlife.bean.RegisterSqTotal;
import com.belvirix.dlife.bean.RegisterTotal;
import com.belvirix.dlife.bean.RegisterUnit;
import com.belvirix.dlife.net.RegisterService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RegisterActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.checkBox)
	private CheckBox checkBox;// 同意

	@BindID(id = R.id.next_btn)
	private Button next_btn;

	@BindID(id = R.id.city_spinner)
	private Spinner city_spinner;
	@BindID(id = R.id.comm_spinner)
	private Spinner comm_spinner;

	@BindID(id = R.id.quyu_spinner)
	private Spinner quyu_spinner;// 区域

	@BindID(id = R.id.build_spinner)
	private Spinner build_spinner;

	@BindID(id = R.id.unit_spinner)
	private Spinner unit_spinner;

	@BindID(id = R.id.house_spinner)
	private Spinner house_spinner;

	/**
	 * Display names for the spinners, rebuilt on each selection; index i matches index i of the
	 * bean list the names were read from.
	 */
	private List<String> cityList = new ArrayList<String>();
	private List<String> quyuList = new ArrayList<String>();
	private List<String> commList = new ArrayList<String>();
	private List<String> buildList = new ArrayList<String>();
	private List<String> unitList = new ArrayList<String>();
	private List<String> houseList = new ArrayList<String>();

	/**
	 * Buildings of the selected region, set by the region listener; the building listener indexes
	 * it with its spinner position to find the buildingId to request.
	 */
	private List<RegisterUnit> unitsubList = null; // 建筑集合
	/**
	 * Regions of the selected community, set by the community listener and read by the region
	 * listener.
	 */
	private List<RegisterRegion> regionList = null;

	/**
	 * Last city response, written by the background step of getCityData and read by its foreground
	 * step.
	 */
	private RegisterTotal registerTotal = null;
	/**
	 * Community response for the latest city fetch, read both by getCommunityData and by the
	 * community listener.
	 */
	private RegisterSqTotal sqTotal = null;
	/**
	 * Id of the chosen house, set by the house listener and passed on by the next button; it keeps
	 * its old value if the house list later empties.
	 */
	private String numberId;

	/**
	 * Set by the unit listener and indexed by the house listener with its own position.
	 */
	private List<RegisterHouse> house_subList = null; // 每个建筑的房子
	private List<BLUnit.Data> houseunit_subList = null;// 每个建筑单元的集合 
	@BindID(id = R.id.infor)
	private TextView infor;
	/**
	 * One progress dialog reused by the city, community and building fetches.
	 */
	private Dialog dialog;
	  
	@BindID(id=R.id.code_btn)
	private Button code_btn;

	@Override
	public int initLayoutView() {
		return R.layout.activity_register;
	} 

	@Override
	public void initData() {
		// The next button starts greyed and disabled; only checking the terms box enables it.
		next_btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.login_btn_liu));
		next_btn.setClickable(false);
		head_title.setText("注册");
		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在搜索...").create();
		// Starts the cascade: the city list must load before any other spinner can be filled.
		getCityData();
	}

	@Override
	public void initViewListener() {

		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checking the box switches to the active background and enables the button;
				// unchecking restores the disabled look and state.
				if (isChecked) {
					next_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.login_btn_click_bg));
					next_btn.setClickable(true);
				} else {
					next_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.login_btn_liu));
					next_btn.setClickable(false);
				}

			}
		});

		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A spinner holding an empty adapter shows no item view, so a child count of zero
				// means that level had no data to choose from.
				if (city_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请填写完整")
							.show();
				} else if (comm_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请填写完整")
							.show();
				} else if (build_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请填写完整")
							.show();
				} else if (house_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请填写完整")
							.show();
				} else {
					Intent intent = new Intent(RegisterActivity.this,
							RegisterTwoActivity.class);
					// numberId is whatever the house listener stored last.
					intent.putExtra("numberId", numberId);
					startActivity(intent);
				}

			}
		});
		next_btn.setClickable(false); // setOnClickListener made it clickable again

		infor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 服务条款
				Intent intent = new Intent(RegisterActivity.this,
						OnlineBuyActivity.class);
				// The terms page opens in OnlineBuyActivity, which receives the page address and
				// its title as extras.
				intent.putExtra("url",
						"http://203.0.113.10/qujing_api/app/regService.htm?accessId=YOUR_ACCESS_ID");
				intent.putExtra("head_name", "服务条款");
				startActivity(intent);
			}
		});
		
	
		// 城市
		city_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Remembers the last city position that triggered a fetch; starting at -1
					// makes the first selection always fetch.
					public int position = -1;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// commList is cleared on every callback, even when no fetch follows.
						// getCommunityData appends to it rather than replacing it, so clearing
						// first keeps earlier cities' communities out of the list.
						commList.clear();
						// Example: choosing city 2 and then city 2 again fetches once; choosing
						// city 0 afterwards fetches city 0's communities.
						if (this.position != position) {
							this.position = position;
							// registerTotal.data is the list the city names were built from, so
							// the position maps straight to its city.
							getCommunityData(registerTotal.data.get(position).cityId);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		// 区域
		quyu_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// No request is made at this level; the buildings come from the region
						// bean already in memory.
						unitsubList = regionList.get(position).subList;
						buildList.clear();

						for (RegisterUnit data : regionList.get(position).subList) {
							buildList.add(data.buildingName);
						}
						// With no buildings, the building, unit and house spinners all get an
						// empty adapter and are made unclickable, so entries left from the
						// previous region cannot be chosen.
						if (buildList.size() > 0) {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item,
									buildList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							build_spinner.setAdapter(adapter);
							build_spinner.setClickable(true);
						} else {

							ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item);
							adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							build_spinner.setAdapter(adapter0);
							build_spinner.setClickable(false);

							ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item);
							adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							house_spinner.setAdapter(adapter1);
							house_spinner.setClickable(false);

							build_spinner.setAdapter(adapter1);
							build_spinner.setClickable(false);

							unit_spinner.setAdapter(adapter1);
							unit_spinner.setClickable(false);

							house_spinner.setAdapter(adapter1);
							house_spinner.setClickable(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 小区
		comm_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Regions are nested inside the community entry of sqTotal, so this relies
						// on sqTotal still being the response that filled comm_spinner.
						regionList = sqTotal.data.get(position).subList;
						quyuList.clear();
						for (RegisterRegion data : sqTotal.data.get(position).subList) {
							quyuList.add(data.regionName);
						}

						// An empty region list empties and disables every spinner below the
						// community.
						if (quyuList.size() > 0) {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item,
									quyuList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							quyu_spinner.setAdapter(adapter);
							quyu_spinner.setClickable(true);
						} else {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							quyu_spinner.setAdapter(adapter);
							quyu_spinner.setClickable(false);

							ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item);
							adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							quyu_spinner.setAdapter(adapter1);
							quyu_spinner.setClickable(false);

							build_spinner.setAdapter(adapter1);
							build_spinner.setClickable(false);

							unit_spinner.setAdapter(adapter1);
							unit_spinner.setClickable(false);

							house_spinner.setAdapter(adapter1);
							house_spinner.setClickable(false);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 建筑

		build_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					ArrayAdapter<String> adapter = null;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each building selection issues a GET for that building's units; the
						// dialog is dismissed in both callbacks.
						dialog.show();
						ZHttpGetRequest getRequest = ZRequestCreator
								.creatorGet(
										RegisterActivity.this,
										"http://203.0.113.10/qujing_api/params/findHouseListByCity.htm");
						getRequest
								.setValue("accessId", "YOUR_ACCESS_ID");
						// unitsubList comes from the region listener, so a region must have been
						// chosen before this position means anything.
						getRequest.setValue("buildingId",
								unitsubList.get(position).buildingId);
						getRequest.setSign("YOUR_SIGN_KEY");

						getRequest.doRequest(new ResponseListener() {

							@Override
							public void onSuccess(String response) {
								dialog.dismiss();
								BLUnit blUnit = BeanUtils
										.json2Bean(response,
												BLUnit.class);
								// The header state "0000" is treated as success. Any other state,
								// or an unparsable response, empties the unit and house spinners
								// and shows a toast.
								if (blUnit != null
										&& blUnit.header.state.equals("0000")) {
									// houseunit_subList is replaced only on success; on error or
									// failure the unit spinner is emptied instead, so entries from
									// the old list cannot be picked.
									houseunit_subList = blUnit.data;
									unitList.clear();
									for (BLUnit.Data data : houseunit_subList) {
										unitList.add(data.unitName);
									}
									// Once the filled unit spinner reports a selection, the unit
									// listener builds the house list for that unit.
									if (unitList.size() > 0) {
										adapter = new ArrayAdapter<String>(
												RegisterActivity.this,
												android.R.layout.simple_spinner_item,
												unitList);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										unit_spinner.setAdapter(adapter);
										unit_spinner.setClickable(true);
									} else {
										adapter = new ArrayAdapter<String>(
												RegisterActivity.this,
												android.R.layout.simple_spinner_item);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 										unit_spinner.setAdapter(adapter);
										unit_spinner.setClickable(false);
										house_spinner.setAdapter(adapter);
										house_spinner.setClickable(false);
									}
								} else {
									adapter = new ArrayAdapter<String>(
											RegisterActivity.this,
											android.R.layout.simple_spinner_item);
									unit_spinner.setAdapter(adapter);
									unit_spinner.setClickable(false);
									house_spinner.setAdapter(adapter);
									house_spinner.setClickable(false);
									NewDataToast.makeText(
											RegisterActivity.this, "没有这个楼栋的单元信息...").show();
								}

							}

							@Override
							public void onFailure() {
								dialog.dismiss();
								// A network failure empties the unit and house spinners just as an
								// error state does, but with a retry message.
								adapter = new ArrayAdapter<String>(
										RegisterActivity.this,
										android.R.layout.simple_spinner_item);
								unit_spinner.setAdapter(adapter);
								unit_spinner.setClickable(false);
								house_spinner.setAdapter(adapter);
								house_spinner.setClickable(false);
								NewDataToast
										.makeText(RegisterActivity.this,
												"加载失败,请重试...").show();

							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 单元
		unit_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					ArrayAdapter<String> adapter = null;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Positions refer to houseunit_subList from the last building response.
						// unitList was built from that same list in the same order.
						house_subList = houseunit_subList.get(position).subList;
						houseList.clear();
						for (RegisterHouse data : houseunit_subList
								.get(position).subList) {
							houseList.add(data.numberName);
						}
						// An empty house list disables the house spinner; numberId then keeps its
						// earlier value, but the next button will not proceed while the house
						// spinner shows no item.
						if (houseList.size() > 0) {
							adapter = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item,
									houseList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							house_spinner.setAdapter(adapter);
							house_spinner.setClickable(true);
						} else {
							adapter = new ArrayAdapter<String>(
									RegisterActivity.this,
									android.R.layout.simple_spinner_item);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							house_spinner.setAdapter(adapter);
							house_spinner.setClickable(false);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 房子
		house_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position indexes house_subList, which the unit listener took from
						// the same unit entry that produced houseList.
						numberId = house_subList.get(position).numberId;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		code_btn .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registration by invitation code is offered as a separate screen.
				startActivity(new Intent(RegisterActivity.this,InvitationRegisterActivity.class));
				
			}
		});

	}

	/**
	 * Loads the city list off the UI thread and fills city_spinner. The returned Message carries
	 * no data; the response travels through the registerTotal field. A network error shows its own
	 * toast and leaves registerTotal unchanged, which on first load is null and leads to the
	 * no-city message.
	 */
	private void getCityData() {
		dialog.show();
		new AsyncExecutor() {

			@Override
			public void doForegroundTask(Message status) {
				// Success needs a response, a 0000 state and at least one city; anything else
				// shows the no-city error.
				if (registerTotal != null
						&& registerTotal.header.state.equals("0000")
						&& registerTotal.data.size() > 0) {
					for (RegisterCity data : registerTotal.data) {
						cityList.add(data.cityName);
					}
					// Once the spinner reports its first selection, the city listener turns it
					// into a community fetch.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, cityList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					city_spinner.setAdapter(adapter);
				} else {
					dialog.dismiss();
					NewDataToast.makeErrorText(RegisterActivity.this,
							"没有城市信息").show();
				}
			}

			@Override
			public Message doBackgroundTask() {
				try {
					RegisterService registerService = new RegisterService();
					registerTotal = registerService
							.gainCityInfo();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return new Message();
			}
		}.execute();

	}

	/**
	 * Fetches the communities of city id and fills comm_spinner, which in turn drives the region
	 * spinner. It depends on the city listener having cleared commList first.
	 */
	private void getCommunityData(final String id) {
		dialog.show();
		new AsyncExecutor() {

			@Override
			public void doForegroundTask(Message status) {
				dialog.dismiss();
				// A null response or a non-0000 state changes no adapter.
				if (sqTotal != null && sqTotal.header.state.equals("0000")) {
					for (RegisterCom data : sqTotal.data) {
						commList.add(data.cellName);
					}

					// A city with no communities gets one empty adapter shared by all five lower
					// spinners, each made unclickable.
					if (commList.size() > 0) {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								RegisterActivity.this,
								android.R.layout.simple_spinner_item, commList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						comm_spinner.setAdapter(adapter);
						comm_spinner.setClickable(true);
					} else {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								RegisterActivity.this,
								android.R.layout.simple_spinner_item);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						comm_spinner.setAdapter(adapter);
						comm_spinner.setClickable(false);

						unit_spinner.setAdapter(adapter);
						unit_spinner.setClickable(false);

						quyu_spinner.setAdapter(adapter);
						quyu_spinner.setClickable(false);

						build_spinner.setAdapter(adapter);
						build_spinner.setClickable(false);

						house_spinner.setAdapter(adapter);
						house_spinner.setClickable(false);
					}

				}
			}

			@Override
			public Message doBackgroundTask() {
				// The city id captured by the final parameter selects which communities are
				// requested; the result replaces sqTotal.
				RegisterService bbkRegisterService = new RegisterService();
				sqTotal = bbkRegisterService.gainSqInfo(id);

				return new Message();
			}
		}.execute();

	}

}
