/*
 * Shows the profile page of a setup wizard, where the user edits birthday, gender, measurement
 * unit, height, weight and stride. Each value is read from and written back to a keyed
 * running-data store through a static helper. The helper is copied from the main activity before
 * any field is built. onAttach stores the host callbacks, onCreate uses them to fetch the page
 * model, and onCreateView inflates the layout and calls initDb, init and resetUI in that order.
 * Height, weight and stride are saved in the metric form shown when DistanceUnit is 0, and are
 * converted with the CommonAttributes factors when it is 1. The shared bInit flag stops the text
 * watchers from saving while the code itself rewrites the fields.
 */
package com.example.android.wizardpager.wizard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.WizardProfileInfoPage;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;
import com.wangjie.wheelview.WheelView;
import com.wangjie.wheelview.WheelView.OnWheelViewListener;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Every edit is saved to the store as soon as it happens, so the wizard page object is not what
 * holds these values.
 */
public class WizardProfileInfoFragment extends Fragment{
	/**
	 * Argument key under which create stores the page key, read back in onCreate.
	 */
	private static final String ARG_KEY = "Profile";

	/**
	 * Host activity set in onAttach and cleared in onDetach, so it is valid only while the
	 * fragment is attached.
	 */
	private PageFragmentCallbacks mCallbacks;
	private String mKey;
	private WizardProfileInfoPage mPage;
	private View rootView;
	/**
	 * Static, so every instance shares one helper; initDb assigns it before any read in init.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;
	
	// While true, the text watchers do not write the fields back to the database
	protected boolean bInit = false;
	
	private TextView tvHelp;
	private TextView tvGender;
	private TextView tvMeasureUnit;
	private EditText etHeight;
	private EditText etWeight;
	private EditText etStride;
	private EditText etBirthday;
	
	/**
	 * Holds the male and female labels at indexes 0 and 1, which match the stored Gender codes 1
	 * and 2 minus one.
	 */
	String[] genderItems = new String[2];

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment, so the key
	 * travels in the arguments instead.
	 */
	public WizardProfileInfoFragment() {

	}

	/**
	 * The arguments bundle is kept across fragment recreation, so onCreate can always read the key
	 * back.
	 */
	public static WizardProfileInfoFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		WizardProfileInfoFragment fragment = new WizardProfileInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mKey = args.getString(ARG_KEY);
		// mCallbacks must already be set here, which holds because the framework calls onAttach
		// before onCreate.
		mPage = (WizardProfileInfoPage) mCallbacks.onGetPage(mKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_page_wizard_profile_info,
				container, false);

		// initDb must run before init, because every store read in init goes through the static
		// helper.
		initDb();
		init();
		return rootView;
	}

	private void initDb() {
		// Copies the main activity's static helper, so this fragment reads and writes the same
		// store that activity uses.
		iBraceletplusHelper = PremierMainActivity.iBraceletplusHelper;
	}

	/**
	 * Set while the US height dialog is open, so later touch events on the height field do not
	 * open a second dialog.
	 */
	protected boolean bTouch = false;
	/**
	 * Looks up the views, fills each field from the store and attaches the click, touch, focus and
	 * text listeners that save edits.
	 */
	private void init() {
		tvHelp = (TextView)rootView.findViewById(R.id.tvHelp);
		tvHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(R.string.device_about_you_desc).setMessage(R.string.device_about_you_desc2).setPositiveButton(R.string.action_ok, null)
				.show();
			}
		});
		genderItems[0] = getResources().getString(R.string.wizard_personal_info_gender_male);
		genderItems[1] = getResources().getString(R.string.wizard_personal_info_gender_female);
		
		etHeight = (EditText)rootView.findViewById(R.id.etHeight);
		etWeight = (EditText)rootView.findViewById(R.id.etWeight);
		etStride = (EditText)rootView.findViewById(R.id.etStride);
		etBirthday = (EditText)rootView.findViewById(R.id.etBirthday);
	
		// The birthday is stored as "yyyy-MM-dd" and split on "-". A stored value without three
		// numeric parts throws here.
		String  birthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
		String []birthdays = birthday.split("-");
		int year  = Integer.valueOf(birthdays[0]);
		int month = Integer.valueOf(birthdays[1]);
		int day   = Integer.valueOf(birthdays[2]);
		
		// Re-pads the parsed parts, so a stored "1980-1-5" is shown as "1980-01-05".
		etBirthday.setText(String.format("%1$04d-%2$02d-%3$02d", year, month, day));
		// Removing the key listener stops keyboard input, so the date can only change through the
		// date picker below.
		etBirthday.setKeyListener(null);

		etBirthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				//Get Year/month/Day;
				String birthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
				String []birthdays = birthday.split("-");
				int year  = Integer.valueOf(birthdays[0]);
				// Calendar months start at 0, so "1980-01-01" becomes c.set(1980, 0, 1) and the
				// dialog opens on January.
				int month = Integer.valueOf(birthdays[1]) - 1;
				int day   = Integer.valueOf(birthdays[2]);
				
				Calendar c = Calendar.getInstance();
				
				c.set(year, month, day);
				DatePickerDialog datePickerDialog = 
						new DatePickerDialog(getActivity(), 
								new DatePickerDialog.OnDateSetListener() {
							
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
										// The picker returns a 0-based month, so 1 is added back.
										// January 1980 day 1 is saved as "1980-01-01", which
										// matches the stored format.
										String strDateTime = String.format("%1$04d-%2$02d-%3$02d", 
												year, monthOfYear + 1, dayOfMonth);
										etBirthday.setText(strDateTime);
										IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Birthday", String.valueOf(strDateTime));
									}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		
		// The flag is raised around the three init calls so that their setText calls do not
		// trigger a save through existing watchers.
		bInit = true;
		initHeight(rootView);
		initWeight(rootView);
		initStride(rootView);
		bInit = false;
		
		// Gender is stored as "1" or "2", with "1" as the default. Any value other than 2 is shown
		// as male.
		int nGender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Gender", "1"));
		tvGender = (TextView)rootView.findViewById(R.id.tvGender);
		if(nGender == 2) {
			tvGender.setText(R.string.wizard_personal_info_gender_female);
		} else {
			tvGender.setText(R.string.wizard_personal_info_gender_male);
		}
		
		tvGender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
				final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(genderItems));
				// nGender is the value read when init ran, and the wheel's index is that code
				// minus one.
				wv.setSeletion(nGender - 1);
				wv.setOnWheelViewListener(new OnWheelViewListener() {
		            @Override
		            public void onSelected(int selectedIndex, String item) {
		            }
				});
			    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setView(view)
					.setTitle(R.string.user_profile_gender_title)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The wheel index is 0-based, so adding 1 turns it back into the
							// stored Gender code. Index 1 gives 2, which is saved and shown as
							// female.
							int nSelect = wv.getSeletedIndex() + 1;
							switch(nSelect) {
							case 1:
								tvGender.setText(R.string.wizard_personal_info_gender_male);
								break;
							case 2:
								tvGender.setText(R.string.wizard_personal_info_gender_female);
								break;
							}
							IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Gender", String.valueOf(nSelect));
						}
					})
					.setNegativeButton(R.string.action_cancel, null);
			    builder.show();
			}
		});
		
		tvMeasureUnit = (TextView)rootView.findViewById(R.id.tvMeasureUnit);
		// DistanceUnit 0 means metric and 1 means US. Any other value leaves the label at its
		// layout text.
		int nMeasureUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch(nMeasureUnit) {
		case 0:
			tvMeasureUnit.setText(getResources().getString(R.string.setting_user_info_unit_metric));
			break;
		case 1:
			tvMeasureUnit.setText(getResources().getString(R.string.setting_user_info_unit_us));
			break;
		}
		
		tvMeasureUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String []strItems = {
						getResources().getString(R.string.setting_user_info_unit_metric),
						getResources().getString(R.string.setting_user_info_unit_us),
				};
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
				final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(strItems));
				// Unlike the gender wheel, this one reads the stored unit again on each click, so
				// it opens on the last saved choice.
				wv.setSeletion(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0")));
				wv.setOnWheelViewListener(new OnWheelViewListener() {
		            @Override
		            public void onSelected(int selectedIndex, String item) {
		            }
				});
			    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setView(view)
					.setTitle(R.string.user_profile_unit_type_title)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Here the wheel index is saved unchanged, because the unit codes are
							// 0-based.
							int nSelect = wv.getSeletedIndex();
							switch(nSelect) {
							case 0:
								tvMeasureUnit.setText(getResources().getString(R.string.setting_user_info_unit_metric));
								break;
							case 1:
								tvMeasureUnit.setText(getResources().getString(R.string.setting_user_info_unit_us));
								break;
							}
							// This first redraw still reads the old unit, because DistanceUnit is
							// only saved on the next line.
							bInit = true;
							initHeight(rootView);
							initWeight(rootView);
							initStride(rootView);
							bInit = false;
							IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "DistanceUnit", String.valueOf(nSelect));
							// The second redraw runs after the new unit is saved, so the fields
							// are converted to it. For example, a stored weight is shown in lb
							// once unit 1 is saved.
							bInit = true;
							initHeight(rootView);
							initWeight(rootView);
							initStride(rootView);
							bInit = false;
						}
					})
					.setNegativeButton(R.string.action_cancel, null);
			    builder.show();
			}
		});

		// Redraws every field from the store once the listeners are attached.
		resetUI(rootView);
	}
	
	/**
	 * Reloads the birthday, the three measure fields and the unit label from the store. Any
	 * exception, such as a birthday that does not split into three numbers, is caught and printed,
	 * so the rest of the update is skipped.
	 */
	protected void resetUI(View view) {
		try{
			//Get Gender
			int nGender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Gender", "1"));
			
			//Get Year/month/Day;
			String birthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
			String []birthdays = birthday.split("-");
			int year  = Integer.valueOf(birthdays[0]);
			int month = Integer.valueOf(birthdays[1]);
			int day   = Integer.valueOf(birthdays[2]);
			
			etBirthday.setText(String.format("%1$04d-%2$02d-%3$02d", year, month, day));

			// bInit is raised because this is a redraw, not a user edit, and the watchers added by
			// earlier init calls are already attached.
			bInit = true;
			initHeight(view);
			initWeight(view);
			initStride(view);
			bInit = false;

			//Get metric or U.S.
			int nMeasureUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
			switch(nMeasureUnit) {
			case 0:
				tvMeasureUnit.setText(R.string.setting_user_info_unit_metric);
				break;
			case 1:
				tvMeasureUnit.setText(R.string.setting_user_info_unit_us);
				break;
			}
		}catch(Exception e) {
			// A failure here leaves the fields partly updated but does not stop the fragment.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast when the host cannot supply the page model that onCreate asks for.
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the activity after detaching.
		mCallbacks = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {

		super.setMenuVisibility(menuVisible);
	}
	
	/**
	 * Shows the stored height in centimetres as an editable field (unit 0), or as a
	 * feet-and-inches string that opens a picker dialog on touch (unit 1). The stored value stays
	 * in centimetres either way.
	 */
	private void initHeight(View view) {
		
		int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		String strHeight = "";
		String strHeightUnit = "";
		String strHeightFinal = "";
		String strCm_Inch = "";
		
		switch(nDistanceUnit) {
		
		case 0: 
			strHeight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
			
			strHeightUnit = getResources().getString(R.string.height_unit_cm);
			strHeightFinal = String.format("%1$s %2$s", strHeight, strHeightUnit);
			etHeight.setText(strHeightFinal);
			
			// The US touch listener is removed, so the metric field is edited by typing.
			etHeight.setOnTouchListener(null);
			etHeight.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(!bInit) {
						// updateHeight saves the first space-separated token of the field as the
						// Height in centimetres.
						updateHeight();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			etHeight.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On focus gain, the " cm" suffix is removed so that only the number is
					// edited, and the cursor is placed at the end. That setText also fires the
					// watcher, which saves the same number.
					if(hasFocus) {
						String strHeight = "";
						String strHeightUnit = "";
						String strHeightFinal = "";
						strHeight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
						if(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0")) == 0) {
							strHeightUnit = getResources().getString(R.string.height_unit_cm);
						}
						String[] strHeights = etHeight.getText().toString().split(" ");
						strHeightFinal = strHeights[0];
						etHeight.setText(strHeightFinal);
						etHeight.setSelection(etHeight.getText().length());
					} else {
						// On focus loss, the typed number is saved and the unit suffix is added
						// back for display.
						String strResult = updateHeight();
						etHeight.setText(strResult);
					}
				}
			});
			
			break;
		
		case 1:
			strHeight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
			
			String strHeightUnitFeet = getResources().getString(R.string.height_unit_feet);
			String strHeightUnitInch = getResources().getString(R.string.height_unit_inch);
			float fltHeight = 0f;
			try{
				fltHeight = Float.valueOf(strHeight);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// The stored centimetres are multiplied by CM2INCH to give total inches, even though
			// the variable is named fltFeet.
			float fltFeet = fltHeight * CommonAttributes.CM2INCH;
			// The inches part is the remainder after whole feet, rounded half-up. For example,
			// 67.7 total inches gives 67.7 % 12 = 7.7, which rounds to 8.
			strCm_Inch = String.valueOf((int)(new BigDecimal(fltFeet % 12).setScale(0, BigDecimal.ROUND_HALF_UP)).doubleValue());
			
			// The whole feet are truncated, so 67.7 / 12 = 5.64 gives 5, and the field shows "5",
			// the feet unit, "8" and the inch unit.
			strHeightFinal = String.format("%1$d %2$s %3$s %4$s", (int)(fltFeet/12), strHeightUnitFeet, strCm_Inch, strHeightUnitInch);
			etHeight.setText(strHeightFinal);
			// The metric focus listener is removed, so in US mode the displayed text is never
			// parsed back into a height.
			etHeight.setOnFocusChangeListener(null);
			etHeight.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// onTouch fires on each motion event of a gesture, so this early return keeps
					// one gesture from opening several dialogs.
					if(bTouch){
						return false;
					}
					String strHeight = "";
					String strCm_Inch = "";
					strHeight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
					
					final String strHeightUnitFeet = getResources().getString(R.string.height_unit_feet);
					final String strHeightUnitInch = getResources().getString(R.string.height_unit_inch);
					float fltHeight = 0f;
					try{
						fltHeight = Float.valueOf(strHeight);
					}catch(Exception e) {
						e.printStackTrace();
					}
					float fltFeet = fltHeight * CommonAttributes.CM2INCH;
					int nInch = (int)(new BigDecimal(fltFeet % 12).setScale(0, BigDecimal.ROUND_HALF_UP)).doubleValue();
					strCm_Inch = String.valueOf(nInch);
					
					// OK, Cancel and cancelling the dialog (back key or outside tap) all reset
					// bTouch to false.
					bTouch = true;
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogView = inflater.inflate(R.layout.wheel_height_us_view, null);
					final NumberPicker npFeet = (NumberPicker)dialogView.findViewById(R.id.wheel_view_wv_feet); 
					// The feet wheel allows 3 to 8 and the inch wheel allows 0 to 11, so any
					// height chosen here falls in that range.
					npFeet.setMaxValue(8);
					npFeet.setMinValue(3);
					npFeet.setValue((int)(fltFeet/12));
					npFeet.setFocusable(true);
					npFeet.setFocusableInTouchMode(true);
					final NumberPicker npInch = (NumberPicker)dialogView.findViewById(R.id.wheel_view_wv_inch);
					String []strInchValues = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
					npInch.setMaxValue(11);
					npInch.setMinValue(0);
					npInch.setValue(nInch);
					npInch.setFocusable(true);
					npInch.setFocusableInTouchMode(true);
					
					AlertDialog.Builder builder = 
							new AlertDialog.Builder(getActivity())
								.setView(dialogView)
								.setTitle(R.string.user_profile_height_title)
								.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										int nNewFeet = npFeet.getValue();
										int nNewInch = npInch.getValue();
										// The chosen feet and inches are turned back into total
										// inches and divided by CM2INCH to give centimetres. For
										// example, 5 ft 8 in is 68 inches.
										float fltHeight = (nNewFeet * 12 + nNewInch) / CommonAttributes.CM2INCH;
										// The centimetres are rounded half-up to one decimal place
										// before saving, so the stored height can be fractional in
										// US mode.
										String strHeight = String.valueOf((new BigDecimal(fltHeight).setScale(1, BigDecimal.ROUND_HALF_UP)).doubleValue());
										IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Height", strHeight);
										etHeight.setText(String.format("%1$d %2$s %3$s %4$s", nNewFeet, strHeightUnitFeet, nNewInch, strHeightUnitInch));
										bTouch = false;
									}
								})
								.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel only clears the flag. The stored height and the
										// field keep their old values.
										bTouch = false;
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Also covers the back key or a tap outside the dialog,
										// which do not go through the negative button.
										bTouch = false;
									}
								});
					builder.show();
					// Returning false lets the EditText handle the touch as well.
					return false;
				} 
			});
			
			break;
		}
	}
	
	/**
	 * Takes the first space-separated token of the height field. In metric mode it saves that
	 * token as Height and returns it with " cm". In US mode it saves nothing and returns the token
	 * followed by a space only.
	 */
	private String updateHeight() {
		String strHeightFinal = "";
		String strHeightUnit = "";
		String[] strHeights = etHeight.getText().toString().split(" ");
		// The text is saved as typed, so an empty or non-numeric value is stored unchanged.
		if(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0")) == 0) {
			strHeightUnit = getResources().getString(R.string.height_unit_cm);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Height", strHeights[0]);
			
		}
		strHeightFinal = String.format("%1$s %2$s", strHeights[0], strHeightUnit);
		return strHeightFinal;
	}
	
	/**
	 * Shows the stored weight, which is kg in metric mode and multiplied by KG2LB and rounded to
	 * one decimal in US mode. It then attaches the watcher and focus listener that save edits.
	 */
	private void initWeight(View view) {
		String strWeight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60");
		int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		String strWeightUnit = "";
		String strWeightFinal = "";
		
		switch(nDistanceUnit) {
		case 0: {
			strWeightUnit = getResources().getString(R.string.weight_unit_kg);
			strWeightFinal = String.format("%1$s %2$s", strWeight, strWeightUnit);
			etWeight.setText(strWeightFinal);
			break;
		} case 1: {
			strWeightUnit = getResources().getString(R.string.weight_unit_lb);
			
			float fltWeight = 0f;
			try{
				// If the stored weight does not parse, the exception is printed and fltWeight
				// stays 0, so the field shows "0.0 lb".
				fltWeight = Float.valueOf(strWeight) * CommonAttributes.KG2LB;
			}catch(Exception e) {
				e.printStackTrace();
			}
			strWeight = String.valueOf((new BigDecimal(fltWeight).setScale(1, BigDecimal.ROUND_HALF_UP)).doubleValue());
			strWeightFinal = String.format("%1$s %2$s", strWeight, strWeightUnit);
			etWeight.setText(strWeightFinal);
			break;
		}
		}
		
		// Each keystroke with bInit false goes through updateWeight, so the store always follows
		// the text that is typed.
		etWeight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(bInit == false) {
					updateWeight();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Uses the same pattern as height. Focus gain strips the unit for editing, and focus loss
		// saves and adds the unit back. Here it works in both unit modes.
		etWeight.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					String strWeight = "";
					String strWeightUnit = "";
					String strWeightFinal = "";
					int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
					switch(nDistanceUnit) {
					case 0:
						strWeightUnit = getResources().getString(R.string.weight_unit_kg);
						break;
					case 1:
						strWeightUnit = getResources().getString(R.string.weight_unit_lb);
						break;
					}
					
					// The number is taken as the first token before a space, which is what the
					// displayed "value unit" form allows.
					String[] strWeights = etWeight.getText().toString().split(" ");
					strWeightFinal = strWeights[0];
					etWeight.setText(strWeightFinal);
					etWeight.setSelection(etWeight.getText().length());
				} else {
					String strResult = updateWeight();
					etWeight.setText(strResult);
				}
			}
		});
	}
	
	/**
	 * Parses the first token of the weight field and saves it as kg. The token is saved unchanged
	 * in metric mode, and in US mode it is divided by KG2LB and rounded to one decimal. It returns
	 * the typed token with the current unit label.
	 */
	private String updateWeight() {
		String strWeight = "";
		String strWeightUnit = "";
		String strWeightFinal = "";
		String[] strWeights = etWeight.getText().toString().split(" ");
		int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch(nDistanceUnit) {
		
		case 0:
			strWeightUnit = getResources().getString(R.string.weight_unit_kg);
			// The token is saved without parsing, so partial input such as "7" while typing "72"
			// is stored for each keystroke.
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Weight", strWeights[0]);
			break;
		
		case 1: {
			strWeightUnit = getResources().getString(R.string.weight_unit_lb);
			float fltWeight = 0f;
			try{
				// A token that does not parse leaves fltWeight at 0, and "0.0" is then saved as
				// the weight.
				fltWeight = Float.valueOf(strWeights[0]);
			}catch(Exception e) {
				e.printStackTrace();
			}
			fltWeight = fltWeight / CommonAttributes.KG2LB;
			strWeight = String.valueOf((new BigDecimal(fltWeight).setScale(1, BigDecimal.ROUND_HALF_UP)).doubleValue());
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Weight", strWeight);
			break;
		}
		}
		// The returned text keeps the user's token, not the rounded value that was saved.
		strWeightFinal = String.format("%1$s %2$s", strWeights[0], strWeightUnit);
		return strWeightFinal;
	}

	/**
	 * Shows the stored stride, which is cm in metric mode and multiplied by CM2INCH and rounded to
	 * one decimal in inch mode. It then wires the same save-on-edit listeners used for weight.
	 */
	private void initStride(View view) {
		// The field is looked up again from the given view, although init already assigned it.
		etStride = (EditText)view.findViewById(R.id.etStride);

		// The stride is stored under the key StepStride, with "45" as the default.
		String strStride = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "StepStride", "45");
		int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		String strWeightUnit = "";
		String strWeightFinal = "";

		switch(nDistanceUnit) {

		case 0: {
			strWeightUnit = getResources().getString(R.string.stride_unit_cm);
			strWeightFinal = String.format("%1$s %2$s", strStride, strWeightUnit);
			etStride.setText(strWeightFinal);
			break;
		} case 1: {
			strWeightUnit = getResources().getString(R.string.stride_unit_inch);

			float fltStride = 0f;
			try{
				fltStride = Float.valueOf(strStride);
				fltStride = fltStride * CommonAttributes.CM2INCH;
				strStride = String.valueOf((new BigDecimal(fltStride).setScale(1, BigDecimal.ROUND_HALF_UP)).doubleValue());
			}catch(NumberFormatException e) {
				e.printStackTrace();
				// A stored stride that does not parse is shown as an empty number followed by the
				// inch unit.
				strStride = "";
			}
			strWeightFinal = String.format("%1$s %2$s", strStride, strWeightUnit);
			etStride.setText(strWeightFinal);
			break;
		}
		}

		// The watcher saves the stride on each change unless bInit marks the change as a redraw by
		// the code.
		etStride.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(bInit == false) {
					updateStride();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		// Focus gain strips the unit so only the number is edited. Focus loss saves through
		// updateStride and shows the number with its unit again.
		etStride.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true) {
					String strWeight = "";
					String strWeightUnit = "";
					String strWeightFinal = "";
					int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
					switch(nDistanceUnit) {
					case 0:
						strWeightUnit = getResources().getString(R.string.stride_unit_cm);
						break;
					case 1:
						strWeightUnit = getResources().getString(R.string.stride_unit_inch);
						break;
					}

					String[] strWeights = etStride.getText().toString().split(" ");
					strWeightFinal = strWeights[0];
					etStride.setText(strWeightFinal);
					etStride.setSelection(etStride.getText().length());
				} else {
					String strResult = updateStride();
					etStride.setText(strResult);
				}

			}
		});
	}
	
	/**
	 * Saves the first token of the stride field as centimetres. In inch mode the token is first
	 * divided by CM2INCH and rounded to one decimal. It returns the typed token with the current
	 * unit label.
	 */
	private String updateStride() {
		String strWeightUnit = "";
		String strWeightFinal = "";
		String strWeight = "";

		String[] strWeights = etStride.getText().toString().split(" ");
		int nDistanceUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		float fltWeight = 0f;
		switch(nDistanceUnit) {

		case 0:
			strWeightUnit = getResources().getString(R.string.stride_unit_cm);
			// In metric mode the typed token is saved unchanged as StepStride.
			strWeight = strWeights[0];
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "StepStride", strWeights[0]);
			break;

		case 1:
			strWeightUnit = getResources().getString(R.string.stride_unit_inch);
			try{
				fltWeight = Float.valueOf(strWeights[0]);
				fltWeight = fltWeight / CommonAttributes.CM2INCH;
				strWeight = String.valueOf((new BigDecimal(fltWeight).setScale(1, BigDecimal.ROUND_HALF_UP)).doubleValue());
			}catch(NumberFormatException e) {
				e.printStackTrace();
				// In inch mode a token that does not parse makes StepStride an empty string,
				// unlike weight, which saves 0.
				strWeight = "";
			}
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "StepStride", strWeight);
			break;
		}
		// As with weight, the returned text shows the typed inches, not the converted centimetres
		// that were saved.
		strWeightFinal = String.format("%1$s %2$s", strWeights[0], strWeightUnit);
		return strWeightFinal;
	}
}
