/*
 * Inflates the fragment_empty layout with no parent and adds no state or behaviour of its own.
 */
package com.cymelio.weather.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymelio.weather.R;

public class EmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate View
		return inflater.inflate(R.layout.fragment_empty, null);
	}
}
