/*
 * Adapts a map from layer name to visibility flag into rows of a label and a switch, checked when
 * the flag is 1. Toggling a switch writes 1 or 0 back into the same map the caller passed in, so
 * the caller sees changes without a callback. Row order follows the map's key set order.
 */
package com.fenvitia.humanAndroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnatomyLayersList extends ArrayAdapter<String> {
	List<String> _layerList;
	LayoutInflater _inflater;
	HashMap<String, Integer> _layerVisibility;
	
	public AnatomyLayersList(Context context, int fieldId, HashMap<String, Integer> layerVisibility) {
		
		super(context, fieldId, new ArrayList<String>());
		// The map is kept by reference, not copied; the switch listener writes into it.
		_layerVisibility = layerVisibility;
		// One row per layer name of the map.
		_layerList = new ArrayList<String>(layerVisibility.keySet());
		addAll(_layerList);
		
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean hasStabeleIds() {
		return true;
	}
	
	@Override public long getItemId(int pos) {
		return pos;
	}
	
	@Override public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = _inflater.inflate(R.layout.row_anatomy_layer_list, null);
		
		TextView tv = (TextView) convertView.findViewById(R.id.anatomyLayerTextView);
		
		// Underscores become spaces for display, so "Skeletal_System" shows as "Skeletal System".
		String label = getItem(pos).replace("_", " ");
		
		tv.setText(label);
		
		Switch _switch = (Switch) convertView.findViewById(R.id.anatomyLayerSwitch);
		
		// The tag is set before setChecked, so a listener left on a recycled row writes to this
		// row's layer, using the value just read.
		_switch.setTag(pos);
		
		// Unboxes the map value; a key removed from the map after construction would throw here.
		if (_layerVisibility.get(_layerList.get(pos)) == 1)
			_switch.setChecked(true);
		else
			_switch.setChecked(false);
		
		_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				int pos = (int) buttonView.getTag();
				_layerVisibility.put(_layerList.get(pos), isChecked ? 1 : 0);
			}
		});
		return convertView;
	}
}
